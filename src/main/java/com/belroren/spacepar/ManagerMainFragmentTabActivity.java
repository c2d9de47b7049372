/*
 * Runs a four-page ViewPager of manager fragments under a bottom tab bar. A tap on a tab's area or
 * icon moves the pager. Each page change swaps the icon and text colour of the new and the
 * previous tab, using currIndex to find the previous one. A scan button opens
 * MipcaActivityCapture. The second tab's button is hidden when no "stationid" preference is
 * stored. Pressing back twice within two seconds ends the process.
 */
package com.belroren.spacepar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.fragment.ManagerFragment1;
import com.belroren.spacepar.fragment.ManagerFragment2;
import com.belroren.spacepar.fragment.ManagerFragment3;
import com.belroren.spacepar.fragment.ManagerFragment4;
import com.belroren.spacepar.util.PreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ManagerMainFragmentTabActivity extends FragmentActivity {
	/**
	 *　Fragment_one
	 */
	private ManagerFragment1 mManagerFragment1 = new ManagerFragment1();

	/**
	 *　Fragment_two
	 */
	private ManagerFragment2 mManagerFragment2 = new ManagerFragment2();

	/**
	 *　Fragment_three
	 */
	private ManagerFragment3 mManagerFragment3 = new ManagerFragment3();

	/**
	 *　Fragment_four
	 */
	private ManagerFragment4 mManagerFragment4 = new ManagerFragment4();

	private ImageView mTabHomeImage;
	private ImageView mTabHairImage;
	private ImageView mTabCheckImage;
	private ImageView mTabMyImage;
	private TextView mTabHomeText;
	private TextView mTabHairText;
	private TextView mTabCheckText;
	private TextView mTabMyInfoText;
	private ImageView mTabScanimage;
	/**
	 * mHairLayout is looked up with the same id as hair_layout, so both fields refer to one view.
	 */
	private View mHomeLayout;
	private View mHairLayout;
	private View mCheckLayout;
	private View mMyInfoLayout;

	private LinearLayout scan_layout;
	private LinearLayout hair_layout;

	/**
	 * getCount returns this, so the pager only asks for positions 0 to 3, matching the TAB_INDEX_*
	 * cases in getItem.
	 */
	private static final int TAB_INDEX_COUNT = 4;
	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	private static final int TAB_INDEX_THREE = 2;
	private static final int TAB_INDEX_FOUR = 3;
	private ViewPagerAdapter mViewPagerAdapter;
	private ViewPager mTabPager;
	/**
	 * Holds the previously selected page, so onPageSelected knows which tab to reset to its normal
	 * look; it starts at 0, the pager's first page.
	 */
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Written from the Timer thread in onKeyDown as well as the UI thread, hence volatile.
	 */
	private volatile Boolean isSencondBackDown = false;

	public MyApp myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_tab);
		myapp = (MyApp) this.getApplication();

		initView();
		setUpViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myapp = (MyApp) this.getApplication();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		scan_layout = (LinearLayout) findViewById(R.id.scan_layout);
		hair_layout = (LinearLayout) findViewById(R.id.hair_layout);
		// An empty or absent "stationid" hides only the tab button; the adapter still serves four
		// pages, so page 1 stays in the pager.
		if (PreferenceUtils.getPrefString(ManagerMainFragmentTabActivity.this,
				"stationid", "").equals("")) {
			hair_layout.setVisibility(View.GONE);
		} else {
			hair_layout.setVisibility(View.VISIBLE);
		}

		mTabHomeImage = (ImageView) findViewById(R.id.img_home);
		mTabHairImage = (ImageView) findViewById(R.id.img_hair);
		mTabCheckImage = (ImageView) findViewById(R.id.img_check);
		mTabMyImage = (ImageView) findViewById(R.id.img_myinfo);
		mTabScanimage = (ImageView) findViewById(R.id.scan_image);
		mTabHomeText = (TextView) findViewById(R.id.tab_home_text);
		mTabHairText = (TextView) findViewById(R.id.tab_hair_text);
		mTabCheckText = (TextView) findViewById(R.id.tab_check_text);
		mTabMyInfoText = (TextView) findViewById(R.id.tab_myinfo_text);

		mHomeLayout = findViewById(R.id.home_layout);
		mHairLayout = findViewById(R.id.hair_layout);
		mCheckLayout = findViewById(R.id.check_layout);
		mMyInfoLayout = findViewById(R.id.myinfo_layout);

		// Each listener's index equals the pager position of its tab, and area and icon share an
		// index so both tap targets act the same.
		mHomeLayout.setOnClickListener(new MyOnClickListener(0));
		mHairLayout.setOnClickListener(new MyOnClickListener(1));
		mCheckLayout.setOnClickListener(new MyOnClickListener(2));
		mMyInfoLayout.setOnClickListener(new MyOnClickListener(3));

		mTabHomeImage.setOnClickListener(new MyOnClickListener(0));
		mTabHairImage.setOnClickListener(new MyOnClickListener(1));
		mTabCheckImage.setOnClickListener(new MyOnClickListener(2));
		mTabMyImage.setOnClickListener(new MyOnClickListener(3));

		scan_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startMipcaActivity();
			}
		});

		mTabScanimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startMipcaActivity();
			}
		});
	}

	/**
	 * 扫一扫
	 */
	private void startMipcaActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MipcaActivityCapture.class);
		// Tags the launch with this class's simple name under "intentTemp" for the capture screen
		// to read.
		intent.putExtra("intentTemp", "ManagerMainFragmentTabActivity");
		startActivity(intent);
	}

	private void setUpViewPager() {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// ViewPager treats limits below 1 as 1, so neighbouring pages are still kept alive.
		mTabPager.setOffscreenPageLimit(0);
		mTabPager.setAdapter(mViewPagerAdapter);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The page listener is attached first, so selecting page 2 here also runs onPageSelected
		// and highlights the third tab. This only happens when the launching intent sets
		// "currentItem" to true.
		Intent intent = getIntent();
		if (intent != null) {
			boolean isCheck = intent.getBooleanExtra("currentItem", false);
			if (isCheck) {
				mTabPager.setCurrentItem(2);
			}
		}
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Each case highlights the new tab and resets the one named by currIndex. For example,
			// moving from page 3 to page 1 runs case 1: it lights the second tab, then the
			// currIndex == 3 branch restores the fourth tab's normal icon and white text. If arg0
			// equals currIndex, no branch matches and nothing is reset.
			switch (arg0) {
			case 0:
				mTabHomeImage
						.setImageDrawable(getResources().getDrawable(
								R.drawable.join_icon_image_highighted));
				mTabHomeText.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == 1) {
					mTabHairImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.transport_icon_image_normal));
					mTabHairText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 2) {
					mTabCheckImage.setImageDrawable(getResources().getDrawable(
							R.drawable.send_icon_image_normal));
					mTabCheckText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 3) {
					mTabMyImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.manager_icon_normal));
					mTabMyInfoText.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			case 1:
				mTabHairImage
						.setImageDrawable(getResources().getDrawable(
								R.drawable.transport_icon_image_highted));
				mTabHairText.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == 0) {
					mTabHomeImage.setImageDrawable(getResources().getDrawable(
							R.drawable.join_icon_image_normal));
					mTabHomeText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 2) {
					mTabCheckImage.setImageDrawable(getResources().getDrawable(
							R.drawable.send_icon_image_normal));
					mTabCheckText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 3) {
					mTabMyImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.manager_icon_normal));
					mTabMyInfoText.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			case 2:
				mTabCheckImage
						.setImageDrawable(getResources().getDrawable(
								R.drawable.send_icon_image_highted));
				mTabCheckText.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == 0) {
					mTabHomeImage.setImageDrawable(getResources().getDrawable(
							R.drawable.join_icon_image_normal));
					mTabHomeText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 1) {
					mTabHairImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.transport_icon_image_normal));
					mTabHairText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 3) {
					mTabMyImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.manager_icon_normal));
					mTabMyInfoText.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			case 3:
				mTabMyImage.setImageDrawable(getResources().getDrawable(
						R.drawable.manager_icon_image_highted));
				mTabMyInfoText.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == 0) {
					mTabHomeImage.setImageDrawable(getResources().getDrawable(
							R.drawable.join_icon_image_normal));
					mTabHomeText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 1) {
					mTabHairImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.transport_icon_image_normal));
					mTabHairText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == 2) {
					mTabCheckImage.setImageDrawable(getResources().getDrawable(
							R.drawable.send_icon_image_normal));
					mTabCheckText.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			}
			// Must come after the switch, because the branches above read the old value to find
			// the tab to reset.
			currIndex = arg0;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Only logs the scroll state; the tab look is driven solely by onPageSelected.
			System.out.println("onPageScrollStateChanged .. " + arg0);
		}
	};

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions 0 to 3 map to single-letter titles; any other position returns null.
			String tabLabel = null;
			switch (position) {
			case 0:
				tabLabel = "a";
				break;
			case 1:
				tabLabel = "b";
				break;
			case 2:
				tabLabel = "c";
				break;
			case 3:
				tabLabel = "d";
				break;
			default:
				break;
			}
			return tabLabel;
		}

		@Override
		public Fragment getItem(int position) {
			// The default case throws for any position outside 0 to 3. getCount keeps the pager
			// inside that range.
			System.out.println(" Fragment position=" + position);
			Fragment fragment = null;
			switch (position) {
			case TAB_INDEX_ONE:
				fragment = mManagerFragment1;
				break;
			case TAB_INDEX_TWO:
				fragment = mManagerFragment2;
				break;
			case TAB_INDEX_THREE:
				fragment = mManagerFragment3;
				break;
			case TAB_INDEX_FOUR:
				fragment = mManagerFragment4;
				break;
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
			return fragment;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets the flag, shows a toast and starts a 2000 ms timer that clears
		// the flag. A second back press before the timer fires finishes the activity and calls
		// System.exit(0). Any other key clears the flag at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSencondBackDown) {
				isSencondBackDown = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// A new Timer is made on each first press, and its task runs on the timer's own
				// thread, not the UI thread.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isSencondBackDown = false;
					}
				}, 2000);
			} else {
				finish();
				System.exit(0);
				return true;
			}
		} else {
			isSencondBackDown = false;
		}
		// Returns false after the first back press and for every non-back key, so those events are
		// not reported as consumed here.
		return false;
	}
}
