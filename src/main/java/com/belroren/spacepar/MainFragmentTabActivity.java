/*
 * Hosts four fragment pages in a ViewPager above a row of tab icons and labels, with a login gate.
 * Every tab except the first needs a non-empty "uid" preference. Taps go to MyOnClickListener and
 * swipes to MyOnPageChangeListener; both open LoginActivity when the uid is missing, and the swipe
 * path also snaps back to the first page. Only MyOnPageChangeListener recolors the tab row, using
 * currIndex as the previously selected page. Pressing back twice within two seconds ends the
 * process.
 */
package com.belroren.spacepar;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.fragment.Fragment1;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.fragment.Fragment3;
import com.belroren.spacepar.fragment.Fragment4;
import com.belroren.spacepar.util.PreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentTabActivity extends FragmentActivity {
	private View mHomeLayout;
	private View mHairLayout;
	private View mCheckLayout;
	private View mMyInfoLayout;
	private ImageView mTabHomeImage;
	private ImageView mTabHairImage;
	private ImageView mTabCheckImage;
	private ImageView mTabMyImage;
	private TextView mTabHomeText;
	private TextView mTabHairText;
	private TextView mTabCheckText;
	private TextView mTabMyInfoText;
	public ViewPager mTabPager;
	/**
	 * Holds the page onPageSelected last finished with; that method reads it as the previous tab
	 * before overwriting it at the end.
	 */
	private int currIndex = 0;// 当前选中的标签

	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * Must match the cases in getItem and getPageTitle, which throw or return null past position
	 * 3.
	 */
	private static final int TAB_INDEX_COUNT = 4;
	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	private static final int TAB_INDEX_THREE = 2;
	private static final int TAB_INDEX_FOUR = 3;

	private Fragment1 mFragment1;
	private Fragment2 mFragment2;
	private Fragment3 mFragment3;
	private Fragment4 mFragment4;

	/**
	 * Volatile because the Timer thread clears it while the UI thread reads it in onKeyDown.
	 */
	private volatile Boolean isSencondBackDown = false; // 是否已按过一次返回键

	public MyApp myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);

		// Built once here and handed back by the adapter, so each page keeps the same fragment
		// object.
		mFragment1 = new Fragment1();
		mFragment2 = new Fragment2();
		mFragment3 = new Fragment3();
		mFragment4 = new Fragment4();

		// initView runs first so the tab views exist before the pager and its page listener can
		// touch them.
		initView();
		setUpViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The cast requires the manifest's application class to be MyApp.
		myapp = (MyApp) getApplication();

		String uid = PreferenceUtils
				.getPrefString(getApplicationContext(), "uid", "");
		Intent intent = getIntent();
		// With no stored uid, every resume returns to the first page, so a logged-out user does
		// not come back on a gated tab.
		if (intent != null && uid.equals("")) {
			mTabPager.setCurrentItem(0);
		}
	}

	public void initView() {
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

		// Both the layout and the icon of a tab get a listener with the same index, so tapping
		// either has the same effect.
		mHomeLayout.setOnClickListener(new MyOnClickListener(TAB_INDEX_ONE));
		mHairLayout.setOnClickListener(new MyOnClickListener(TAB_INDEX_TWO));
		mCheckLayout.setOnClickListener(new MyOnClickListener(TAB_INDEX_THREE));
		mMyInfoLayout.setOnClickListener(new MyOnClickListener(TAB_INDEX_FOUR));

		mTabHomeImage.setOnClickListener(new MyOnClickListener(TAB_INDEX_ONE));
		mTabHairImage.setOnClickListener(new MyOnClickListener(TAB_INDEX_TWO));
		mTabCheckImage
				.setOnClickListener(new MyOnClickListener(TAB_INDEX_THREE));
		mTabMyImage.setOnClickListener(new MyOnClickListener(TAB_INDEX_FOUR));
	}

	private void setUpViewPager() {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// ViewPager raises a limit below 1 to its default of 1, so the neighbouring pages are
		// still kept alive.
		mTabPager.setOffscreenPageLimit(0);
		mTabPager.setAdapter(mViewPagerAdapter);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		Intent intent = getIntent();
		if (intent != null) {
			// A caller can open a given page with the "currentItem" extra; without it, page 0 is
			// shown.
			int currentItem = intent.getIntExtra("currentItem", 0);

			mTabPager.setCurrentItem(currentItem);
			Log.d("TAG" + "currentItem=", currentItem + "");
		}
	}

	/*
	 * ViewPager的适配器类，自定义fragment
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return mFragment1;
			case 1:
				return mFragment2;
			case 2:
				return mFragment3;
			case 3:
				return mFragment4;
			}

			throw new IllegalStateException("No fragment at position "
					+ position);
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "a";
			case 1:
				return "b";
			case 2:
				return "c";
			case 3:
				return "d";
			}
			return null;
		}
	}

	/*
	 * 页面切换时更新标签的图标和文字颜色，未登录时跳转登录页
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Read once, when setUpViewPager builds the listener after the activity exists.
		 */
		private Resources res = MainFragmentTabActivity.this.getResources();

		@Override
		public void onPageSelected(int arg0) {
			System.out.println("onPageSelected .. " + arg0);
			// First pass, the gate for pages 1 to 3. Without a uid it opens login and jumps to
			// page 0, which re-enters this method with 0, and the early return leaves currIndex
			// unchanged. Example: from page 0, a swipe to page 2 with no uid highlights page 0
			// again, resets nothing because currIndex is still 0, and leaves currIndex at 0.
			switch (arg0) {
			case TAB_INDEX_TWO:
			case TAB_INDEX_THREE:
			case TAB_INDEX_FOUR:
				String uid = PreferenceUtils.getPrefString(
						MainFragmentTabActivity.this, "uid", "");
				if (uid == null || uid.equals("")) {
					MainFragmentTabActivity.this
							.startActivity(new Intent(getApplicationContext(),
									LoginActivity.class));
					MainFragmentTabActivity.this.mTabPager
							.setCurrentItem(TAB_INDEX_ONE);
					return;
				}

				break;
			}
			// Second pass: the new tab gets its pressed icon and blue text, and only the tab named
			// by currIndex is reset to its normal icon and white text. Moving from page 3 to page
			// 1 sets tab_love_press on tab 1 and tab_exit_normal on tab 3.
			switch (arg0) {
			case TAB_INDEX_ONE:

				mTabHomeImage.setImageDrawable(res
						.getDrawable(R.drawable.tab_music_press));
				mTabHomeText.setTextColor(res.getColor(R.color.blue_color));

				if (currIndex == TAB_INDEX_TWO) {
					mTabHairImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_love_normal));
					mTabHairText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_THREE) {
					mTabCheckImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_consignee_normal));
					mTabCheckText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_FOUR) {
					mTabMyImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_exit_normal));
					mTabMyInfoText.setTextColor(res.getColor(R.color.white));
				}
				break;
			case TAB_INDEX_TWO:

				mTabHairImage.setImageDrawable(res
						.getDrawable(R.drawable.tab_love_press));
				mTabHairText.setTextColor(res.getColor(R.color.blue_color));
				if (currIndex == TAB_INDEX_ONE) {
					mTabHomeImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_music_normal));
					mTabHomeText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_THREE) {
					mTabCheckImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_consignee_normal));
					mTabCheckText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_FOUR) {
					mTabMyImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_exit_normal));
					mTabMyInfoText.setTextColor(res.getColor(R.color.white));
				}
				break;

			case TAB_INDEX_THREE:
				mTabCheckImage.setImageDrawable(res
						.getDrawable(R.drawable.tab_consignee_press));
				mTabCheckText.setTextColor(res.getColor(R.color.blue_color));
				if (currIndex == TAB_INDEX_ONE) {
					mTabHomeImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_music_normal));
					mTabHomeText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_TWO) {
					mTabHairImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_love_normal));
					mTabHairText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_FOUR) {
					mTabMyImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_exit_normal));
					mTabMyInfoText.setTextColor(res.getColor(R.color.white));
				}
				break;
			case TAB_INDEX_FOUR:
				mTabMyImage.setImageDrawable(res
						.getDrawable(R.drawable.tab_exit_press));
				mTabMyInfoText.setTextColor(res.getColor(R.color.blue_color));
				if (currIndex == TAB_INDEX_ONE) {
					mTabHomeImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_music_normal));
					mTabHomeText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_TWO) {
					mTabHairImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_love_normal));
					mTabHairText.setTextColor(res.getColor(R.color.white));
				} else if (currIndex == TAB_INDEX_THREE) {
					mTabCheckImage.setImageDrawable(res
							.getDrawable(R.drawable.tab_consignee_normal));
					mTabCheckText.setTextColor(res.getColor(R.color.white));
				}
				break;
			default:
				break;
			}
			// Recorded last so the switch above still sees the previous page.
			currIndex = arg0;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("onPageScrollStateChanged .. " + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * 标签按钮点击监听器，未登录时除首页外跳转登录页
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			System.out.println("index = " + index);
			String uid = PreferenceUtils.getPrefString(
					MainFragmentTabActivity.this, "uid", "");
			// Moves the pager when the target is the first tab or a uid is stored; otherwise it
			// opens login and leaves the page as it is. Index 2 with uid "" starts LoginActivity.
			if (!(index != TAB_INDEX_ONE && (uid == null || uid.equals("")))) {
				// Changing the page here also runs onPageSelected, which recolors the tabs.
				mTabPager.setCurrentItem(index);
			} else {
				MainFragmentTabActivity.this.startActivity(new Intent(
						getApplicationContext(), LoginActivity.class));
			}
		}
	}

	// 两秒内连按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two-press exit: the first back press shows a hint and opens a two-second window. Any
		// other key clears the flag, so pressing back, then another key, then back does not exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSencondBackDown) {
				isSencondBackDown = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Timer tExit = null;
				// A new Timer is made for each first press; its task clears the flag after 2000
				// ms, so a later press starts over.
				tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isSencondBackDown = false;
					}
				}, 2 * 1000);
				return false;
			} else {
				// finish closes this activity, then System.exit(0) ends the whole process.
				finish();
				System.exit(0);
				return true;
			}
		} else
			isSencondBackDown = false;
		return false;
	}

}
