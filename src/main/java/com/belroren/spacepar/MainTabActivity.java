/*
 * Runs a four-page ViewPager under a bottom tab bar, where each tab's layout and icon share one
 * click listener that moves the pager to that tab's page. A page-change listener then restyles the
 * bar: the newly selected tab gets its pressed drawable and blue text, and only the previously
 * selected tab is reset to its normal drawable and white text. The field currIndex is the state
 * shared between these steps, since it records which tab to reset. initView must run after
 * setContentView, because every lookup reads the inflated activity_tab layout.
 */
package com.belroren.spacepar;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroren.spacepar.activity.HomeActivity;
import com.belroren.spacepar.fragment.Fragment4;
import com.belroren.spacepar.adapter.MainTabPagerAdapter;
import com.belroren.spacepar.fragment.Fragment1;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.fragment.Fragment3;

import java.util.ArrayList;

public class MainTabActivity extends FragmentActivity{

	private HomeActivity home;
	private Fragment4 myInfo;
	private ViewPager mTabPager;
	private ImageView mTabHomeImage, mTabHairImage, mTabCheckImage,
			mTabMyImage;

	private TextView mTabHomeText, mTabHairText, mTabCheckText,
			mTabMyInfoText;

	private View mHomeLayout, mHairLayout,
			mCheckLayout, mMyInfoLayout;

	private Context context = null;
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated here, before initView, or every findViewById call would
		// return null and the listener setup would fail.
		setContentView(R.layout.activity_tab);
		initView();
	}

	/**
	 * Starts at 0 to match the pager's first page; onPageSelected reads it to find which tab to
	 * reset, then overwrites it with the new position.
	 */
	private int currIndex = 0;// 当前页卡编号

	public void initView() {
		context = this;
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mTabHomeImage = (ImageView) findViewById(R.id.img_home);
		mTabHairImage = (ImageView) findViewById(R.id.img_hair);
		mTabCheckImage = (ImageView) findViewById(R.id.img_check);
		mTabMyImage = (ImageView) findViewById(R.id.img_myinfo);
		mTabHomeText = (TextView) findViewById(R.id.tab_home_text);
		mTabHairText = (TextView) findViewById(R.id.tab_hair_text);
		mTabCheckText = (TextView) findViewById(R.id.tab_check_text);
		mTabMyInfoText = (TextView) findViewById(R.id.tab_myinfo_text);
		mHomeLayout = findViewById(R.id.home_layout);
		mHairLayout = findViewById(R.id.hair_layout);
		mCheckLayout = findViewById(R.id.check_layout);
		mMyInfoLayout = findViewById(R.id.myinfo_layout);
		// The numbers 0 to 3 passed here must match the order in which pages are added to the
		// views list below, so that a tab opens its own page.
		mHomeLayout.setOnClickListener(new MyOnClickListener(0));
		mHairLayout.setOnClickListener(new MyOnClickListener(1));
		mCheckLayout.setOnClickListener(new MyOnClickListener(2));
		mMyInfoLayout.setOnClickListener(new MyOnClickListener(3));
		// The icons get their own listeners with the same indices, so tapping either the icon or
		// the surrounding layout selects the same page.
		mTabHomeImage.setOnClickListener(new MyOnClickListener(0));
		mTabHairImage.setOnClickListener(new MyOnClickListener(1));
		mTabCheckImage.setOnClickListener(new MyOnClickListener(2));
		mTabMyImage.setOnClickListener(new MyOnClickListener(3));
		// A view's position in this list becomes its page position in the pager, so this order
		// must stay aligned with the tab indices above.
		ArrayList<View> views = new ArrayList<View>();
		Intent intent = new Intent(context, Fragment1.class);
		views.add(getView("HomeActivity", intent));
		Intent intent2 = new Intent(context, Fragment2.class);
		views.add(getView("HairActivity", intent2));
		Intent intent3 = new Intent(context, Fragment3.class);
		views.add(getView("CheckActivity", intent3));
		Intent intent4= new Intent(context, Fragment3.class);
		views.add(getView("MyInfoActivity", intent4));

		MainTabPagerAdapter mPagerAdapter = new MainTabPagerAdapter(views,context);
		mTabPager.setAdapter(mPagerAdapter);

	}

	/**
	 * Holds one fixed page index per tab; a tap moves the pager there, and the pager's page-change
	 * callback does the restyling.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	}

	private View getView(String id, Intent intent) {
		return null;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// For example, moving from page 1 to page 3 runs case 3: the MyInfo icon becomes
			// tab_exit_press with blue text, the currIndex == 1 branch resets the Hair tab to
			// tab_love_normal and white, and then currIndex becomes 3.
			switch (arg0) {
			case 0:
				mTabHomeImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_music_press));
				mTabHomeText.setTextColor(getResources().getColor(R.color.blue_color));
				// Only the tab recorded in currIndex is reset. If currIndex already equals the
				// selected page, no branch matches, and the highlight is simply applied again.
				if(currIndex == 1) {
					mTabHairImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_love_normal));
					mTabHairText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 2) {
					// The Check and MyInfo tabs both use the tab_exit drawables, so resetting
					// either one uses the same normal image.
					mTabCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_normal));
					mTabCheckText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 3) {
					mTabMyImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_normal));
					mTabMyInfoText.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case 1:
				mTabHairImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_love_press));
				mTabHairText.setTextColor(getResources().getColor(R.color.blue_color));
				if(currIndex == 0) {
					mTabHomeImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_music_normal));
					mTabHomeText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 2) {
					mTabCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_normal));
					mTabCheckText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 3) {
					mTabMyImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_normal));
					mTabMyInfoText.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case 2:
				mTabCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_press));
				mTabCheckText.setTextColor(getResources().getColor(R.color.blue_color));
				if(currIndex == 0) {
					mTabHomeImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_music_normal));
					mTabHomeText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 1) {
					mTabHairImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_love_normal));
					mTabHairText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 3) {
					mTabMyImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_normal));
					mTabMyInfoText.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case 3:
				mTabMyImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_press));
				mTabMyInfoText.setTextColor(getResources().getColor(R.color.blue_color));
				if(currIndex == 0) {
					mTabHomeImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_music_normal));
					mTabHomeText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 1) {
					mTabHairImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_love_normal));
					mTabHairText.setTextColor(getResources().getColor(R.color.white));
				}else if(currIndex == 2) {
					mTabCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.tab_exit_normal));
					mTabCheckText.setTextColor(getResources().getColor(R.color.white));
				}
				break;

			}
			// This must run after the switch, because every branch above reads the old value to
			// decide which tab to reset.
			currIndex = arg0;
		}

		/**
		 * Scroll progress is ignored, so tab styling changes only when a page becomes selected.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * State changes such as dragging or settling are not used either, so the tab bar never
		 * reflects a page that is still in motion.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

}
