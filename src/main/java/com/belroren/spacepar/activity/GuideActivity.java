/*
 * Decides at launch between the guide pages and the main screen from a single boolean in prefs.
 * The guide pages are plain TextViews built in code, and the start button shows only on the last
 * page. Opening from settings skips both the push start and the prefs check, so the guide always
 * shows and only finishes at the end.
 */
package com.belroren.spacepar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;

/**
 * 欢迎引导页（启动页）。首次启动显示引导后进入主界面，并在"GuiFrist"中记下isFrist=false；以后启动直接进入主界面。
 * 从设置打开（extra activity="SettingActivity"）时看完返回设置。每次启动都开始百度推送（绑定结果由推送接收器处理）。
 */
public class GuideActivity extends Activity {
	public static final String PUSH_API_KEY = "YOUR_BAIDU_API_KEY"; // 请修改为您申请的API_KEY
	/**
	 * PAGE_TEXTS and PAGE_COLORS are parallel arrays read by page position. They must keep the
	 * same length, since getCount uses only PAGE_TEXTS.
	 */
	private static final String[] PAGE_TEXTS = { "随时寄件\n上门取件", "全程跟踪\n快件动态", "空间客车\n同城速递" };
	private static final int[] PAGE_COLORS = { R.color.blue_color, R.color.green_color, R.color.purple_color };
	private ViewPager guide_pager;
	private Button guide_start_button;
	private boolean fromSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromSetting = "SettingActivity".equals(getIntent().getStringExtra("activity"));
		if (!fromSetting) {
			// Push starts before the first-launch check, so it also runs when the guide is
			// skipped.
			PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
		}
		// isFrist defaults to true, so a missing pref counts as a first launch.
		if (!fromSetting && !getSharedPreferences("GuiFrist", MODE_PRIVATE).getBoolean("isFrist", true)) {
			startActivity(new Intent(this, MainFragmentTabActivity.class));
			finish();
			// Returning here ends onCreate before setContentView, so no layout is inflated when
			// the guide is skipped.
			return;
		}
		setContentView(R.layout.activity_guide);
		guide_pager = (ViewPager) findViewById(R.id.guide_pager);
		guide_start_button = (Button) findViewById(R.id.guide_start_button);
		guide_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGE_TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the view itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(28);
				page.setTextColor(getResources().getColor(R.color.white));
				page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
				page.setText(PAGE_TEXTS[position]);
				// The pager keeps only the returned object, so the view must be added to the
				// container here and removed in destroyItem.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guide_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages the button shows only at position 2. This is not called for the
				// first page shown, so the starting visibility comes from the layout.
				guide_start_button.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		guide_start_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!fromSetting) {
					SharedPreferences.Editor editor = getSharedPreferences("GuiFrist", MODE_PRIVATE).edit();
					// commit writes the flag synchronously, before the main screen opens.
					editor.putBoolean("isFrist", false).commit();
					startActivity(new Intent(GuideActivity.this, MainFragmentTabActivity.class));
				}
				finish();
			}
		});
	}
}
