/*
 * Main screen with three tabs whose fragments are pages of a ViewPager, plus a press-back-twice
 * rule for leaving the app. onCreate inflates the layout, wires tab clicks in initView and then
 * builds the pager in setUpViewPager; the adapter hands out three fragment instances created with
 * the activity. Tab clicks move the pager, and the page-change listener recolors icons and labels
 * using currIndex. A second back press within two seconds of the first finishes the activity and
 * ends the process.
 */
package com.belroren.spacepar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroren.spacepar.fragment.SpaceparFragment1;
import com.belroren.spacepar.fragment.SpaceparFragment2;
import com.belroren.spacepar.fragment.SpaceparFragment3;

import java.util.Timer;
import java.util.TimerTask;

public class SpaceparFragmentTabActivity extends FragmentActivity {
	/**
	 * Set from the Application object on every onResume, so it is null before the first resume.
	 */
	public MyApp myapp;
	/**
	 * Page count and positions 0 to 2, shared by the adapter, the click listeners and the
	 * page-change listener.
	 */
	private static final int TAB_INDEX_COUNT = 3;
	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	private static final int TAB_INDEX_THREE = 2;
	
	private View mTabView1;
	private View mTabView2;
	private View mTabView3;

	public ViewPager mTabPager;
	private ImageView mTabImage1;
	private ImageView mTabImage2;
	private ImageView mTabImage3;
	
	private TextView mTabText1;
	private TextView mTabText2;
	private TextView mTabText3;
	
	/**
	 * Last selected page, so onPageSelected knows which tab to return to its normal look.
	 */
	private int currIndex = 0;
	
	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * One fragment instance per page, created with the activity and returned by getItem each time
	 * it is asked.
	 */
	private SpaceparFragment1 mFragment1 = new SpaceparFragment1();
	private SpaceparFragment2 mFragment2 = new SpaceparFragment2();
	private SpaceparFragment3 mFragment3 = new SpaceparFragment3();
	/**
	 * Set by the first back press and cleared two seconds later from a Timer thread, which is why
	 * it is volatile.
	 */
	private volatile Boolean isSencondBackDown = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_spacepar_main);
		this.initView();
		this.setUpViewPager();

	}
	
	protected void onResume() {
		super.onResume();
		myapp = (MyApp) getApplication();
	}
	
	public void initView() {
		mTabImage1 = (ImageView) this.findViewById(R.id.img_home);
		mTabImage2 = (ImageView) this.findViewById(R.id.img_hair);
		mTabImage3 = (ImageView) this.findViewById(R.id.img_myinfo);
		mTabText1=(TextView) this.findViewById(R.id.tab_home_text);
		mTabText2=(TextView) this.findViewById(R.id.tab_hair_text);
		mTabText3=(TextView) this.findViewById(R.id.tab_myinfo_text);
		mTabView1 = this.findViewById(R.id.home_layout);
		mTabView2 = this.findViewById(R.id.hair_layout);
		mTabView3 = this.findViewById(R.id.myinfo_layout);

		mTabView1.setOnClickListener(new MyOnClickListener(TAB_INDEX_ONE));
		mTabView2.setOnClickListener(new MyOnClickListener(TAB_INDEX_TWO));
		mTabView3.setOnClickListener(new MyOnClickListener(TAB_INDEX_THREE));
		mTabImage1.setOnClickListener(new MyOnClickListener(TAB_INDEX_ONE));
		mTabImage2.setOnClickListener(new MyOnClickListener(TAB_INDEX_TWO));
		mTabImage3.setOnClickListener(new MyOnClickListener(TAB_INDEX_THREE));

	}

	private void setUpViewPager() {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mTabPager = (ViewPager) this.findViewById(R.id.tabpager);
		// ViewPager raises any limit below 1 to 1, so the neighbouring pages stay created.
		mTabPager.setOffscreenPageLimit(0);
		mTabPager.setAdapter(mViewPagerAdapter);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Maps a position to its prebuilt fragment, and any position outside 0 to 2 throws
		 * IllegalStateException. FragmentPagerAdapter calls this only when its FragmentManager
		 * holds no fragment for that position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			System.out.println(" Fragment position=" + position);
			Fragment fragment = null;
			switch (position) {
			case TAB_INDEX_ONE:
				fragment = mFragment1;
				break;
			case TAB_INDEX_TWO:
				fragment = mFragment2;
				break;
			case TAB_INDEX_THREE:
				fragment = mFragment3;
				break;
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}

		/**
		 * Labels are fixed single letters; any other position returns null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String tabLabel = null;
			switch (position) {
			case TAB_INDEX_ONE:
				tabLabel = "a";
				break;
			case TAB_INDEX_TWO:
				tabLabel = "b";
				break;
			case TAB_INDEX_THREE:
				tabLabel = "c";
				break;

			}
			return tabLabel;
		}
	}

	/**
	 * Clicking only sets the pager page; the highlight follows through onPageSelected.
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
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Gives the new tab its highlighted icon and blue text and returns only the previous tab,
		 * from currIndex, to its normal icon and white text. Example: from page 2 to page 0, tab 1
		 * turns blue, tab 3 turns white, then currIndex becomes 0.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case TAB_INDEX_ONE:
				
				mTabImage1.setImageDrawable(getResources().getDrawable(
						R.drawable.transport_icon_image_highted));
				mTabText1.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == TAB_INDEX_TWO) {
					mTabImage2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_love_normal));
					mTabText2.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == TAB_INDEX_THREE) {					
					mTabImage3.setImageDrawable(getResources().getDrawable(
							R.drawable.manager_icon_normal));
					mTabText3.setTextColor(getResources().getColor(
							R.color.white));
				}
				

				break;
			case TAB_INDEX_TWO:
				
				mTabImage2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_love_press));
				mTabText2.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == TAB_INDEX_ONE) {
					mTabImage1.setImageDrawable(getResources().getDrawable(
							R.drawable.transport_icon_image_normal));
					mTabText1.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == TAB_INDEX_THREE) {
					mTabImage3.setImageDrawable(getResources().getDrawable(
							R.drawable.manager_icon_normal));
					mTabText3.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			case TAB_INDEX_THREE:
				
				mTabImage3.setImageDrawable(getResources().getDrawable(
						R.drawable.manager_icon_image_highted));
				mTabText3.setTextColor(getResources().getColor(
						R.color.blue_color));
				if (currIndex == TAB_INDEX_ONE) {
					mTabImage1.setImageDrawable(getResources().getDrawable(
							R.drawable.transport_icon_image_normal));
					mTabText1.setTextColor(getResources().getColor(
							R.color.white));
				} else if (currIndex == TAB_INDEX_TWO) {
					mTabImage2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_love_normal));
					mTabText2.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;

			default:
				break;
			}
			currIndex = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * The first back press shows a toast, sets the flag and schedules its reset after 2000 ms; a
	 * second press while the flag is set finishes the activity and calls System.exit(0), ending
	 * the whole process. Any other key clears the flag at once, so the two back presses must come
	 * one right after the other.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSencondBackDown) {
				isSencondBackDown = true;
				Toast.makeText(SpaceparFragmentTabActivity.this,
						"再按一次退出程序", Toast.LENGTH_SHORT).show();
				// Each first press starts a new Timer, whose task runs on its own background
				// thread.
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

		// Returned for the first back press and for every other key, reporting the event as not
		// consumed; only the exiting press returns true.
		return false;
	}

}
