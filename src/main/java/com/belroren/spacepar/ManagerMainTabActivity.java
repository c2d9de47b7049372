/*
 * Hosts four embedded activities as swipeable pages of a ViewPager, with four bottom tabs that
 * select a page and whose icons follow the selected one. initView creates a LocalActivityManager,
 * starts each page activity through getView and keeps its window's root view in a list; the
 * anonymous adapter attaches and detaches those views. Tab clicks move the pager, and the
 * page-change listener swaps icons using currIndex, the last selected page. The lifecycle
 * overrides call the manager, so initView must have run before onResume, onPause or onDestroy.
 */
package com.belroren.spacepar;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belroren.spacepar.activity.BaseActivity;
import com.belroren.spacepar.activity.HomeActivity;
import com.belroren.spacepar.activity.ManagerDespatchPersonActivity;
import com.belroren.spacepar.activity.ManagerManagerCenterActivity;
import com.belroren.spacepar.activity.ManagerReceiveActivity;
import com.belroren.spacepar.activity.ManagerTransportActivity;
import com.belroren.spacepar.fragment.Fragment4;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ManagerMainTabActivity extends BaseActivity {
	private Context context = null;
	/**
	 * Created in initView and owns the embedded page activities; the constructor flag true keeps
	 * at most one of them resumed at a time.
	 */
	private LocalActivityManager manager = null;

	private View mHomeLayout;// 收件
	private View mHairLayout;// 转运
	private View mCheckLayout;// 点派
	private View mMyInfoLayout;// 我的

	private ViewPager mTabPager;
	
	private HomeActivity home;
	private Fragment4 myInfo;
	private ImageView mTabHomeImage;
	private ImageView mTabHairImage;
	private ImageView mTabCheckImage;
	private ImageView mTabMyImage;
	/**
	 * Index of the page whose tab icon is shown pressed; starts at 0 and is overwritten at the end
	 * of each onPageSelected.
	 */
	private int currIndex = 0;
	/**
	 * Kept from onCreate so initView can hand it to the manager's dispatchCreate.
	 */
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	/**
	 * The embedded activities follow the host: resumed, paused and destroyed with it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	/**
	 * isFinishing tells the manager whether the embedded activities are being finished along with
	 * the host or only paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	@Override
	public void setView() {
		this.setContentView(R.layout.manager_activity_tab);
	}

	@Override
	public void initView() {
		context = ManagerMainTabActivity.this;
		// The manager has to be created and dispatched before any getView call below, because each
		// page comes from its startActivity.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTabHomeImage = (ImageView) findViewById(R.id.img_home);
		mTabHairImage = (ImageView) findViewById(R.id.img_hair);
		mTabCheckImage = (ImageView) findViewById(R.id.img_check);
		mTabMyImage = (ImageView) findViewById(R.id.img_myinfo);

		mHomeLayout = findViewById(R.id.home_layout);
		mHairLayout = findViewById(R.id.hair_layout);
		mCheckLayout = findViewById(R.id.check_layout);
		mMyInfoLayout = findViewById(R.id.myinfo_layout);

		// Each tab reacts to clicks on both its layout and its icon, and both listeners carry the
		// same page index, 0 to 3, matching the order in which the pages are added below.
		mHomeLayout.setOnClickListener(new MyOnClickListener(0));
		mHairLayout.setOnClickListener(new MyOnClickListener(1));
		mCheckLayout.setOnClickListener(new MyOnClickListener(2));
		mMyInfoLayout.setOnClickListener(new MyOnClickListener(3));
		mTabHomeImage.setOnClickListener(new MyOnClickListener(0));
		mTabHairImage.setOnClickListener(new MyOnClickListener(1));
		mTabCheckImage.setOnClickListener(new MyOnClickListener(2));
		mTabMyImage.setOnClickListener(new MyOnClickListener(3));
		// A view's position in this list is its pager position: receive 0, transport 1, despatch
		// person 2, manager center 3.
		final ArrayList<View> views = new ArrayList<View>();
		Intent intent = null;
		
		intent = new Intent(context, ManagerReceiveActivity.class);
		views.add(getView("ManagerReceiveActivity", intent));
		
		intent = new Intent(context, ManagerTransportActivity.class);
		views.add(getView("ManagerTransportActivity", intent));
		
		intent = new Intent(context, ManagerDespatchPersonActivity.class);
		views.add(getView("ManagerDespatchActivity", intent));
		
		intent = new Intent(context, ManagerManagerCenterActivity.class);
		views.add(getView("ManagerManagerCenterActivity", intent));
				// The adapter only serves the prebuilt views: instantiateItem attaches the list's
				// view and returns that same view as the page key, so isViewFromObject can compare
				// by identity. destroyItem only detaches it, and the list still holds it for when
				// the page comes back.
				PagerAdapter mPagerAdapter = new PagerAdapter() {

					@Override
					public boolean isViewFromObject(final View arg0,
							final Object arg1) {
						return arg0 == arg1;
					}

					@Override
					public int getCount() {
						return views.size();
					}

					@Override
					public void destroyItem(final View container,
							final int position, final Object object) {
						((ViewPager) container).removeView(views.get(position));
					}

					@Override
					public Object instantiateItem(final View container,
							final int position) {
						((ViewPager) container).addView(views.get(position));
						return views.get(position);
					}
				};

				mTabPager.setAdapter(mPagerAdapter);
	}

	

	/**
	 * Starts the embedded activity under the given id through the manager and returns the root
	 * view of its window, which becomes one pager page.
	 */
	private View getView(final String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Clicking moves the pager to a fixed page; the icon change then comes from
	 * MyOnPageChangeListener, not from here.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(final int i) {
			index = i;
		}

		@Override
		public void onClick(final View v) {

			mTabPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener
			implements android.support.v4.view.ViewPager.OnPageChangeListener {

		/**
		 * Sets the new page's icon to its pressed drawable and resets only the previous tab, found
		 * from currIndex, to its normal drawable. Example: going from page 2 to page 0 sets the
		 * home icon pressed and the check icon normal, then currIndex becomes 0. Reselecting the
		 * current page resets nothing.
		 */
		@Override
		public void onPageSelected(final int arg0) {
			System.out.println("position = " + arg0);
			switch (arg0) {
				case 0 :
					mTabHomeImage.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_music_press));
					if (currIndex == 1) {
						mTabHairImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_love_normal));
					} else if (currIndex == 2) {
						mTabCheckImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_exit_normal));
					} else if (currIndex == 3) {
						mTabMyImage.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.indicator_finance_normal));
					}

					break;
				case 1 :
					mTabHairImage.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_love_press));
					if (currIndex == 0) {
						mTabHomeImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_music_normal));
					} else if (currIndex == 2) {
						mTabCheckImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_exit_normal));
					} else if (currIndex == 3) {
						mTabMyImage.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.indicator_finance_normal));
					}
					break;
				case 2 :
					mTabCheckImage.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_exit_press));
					if (currIndex == 0) {
						mTabHomeImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_music_normal));
					} else if (currIndex == 1) {
						mTabHairImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_love_normal));
					} else if (currIndex == 3) {
						mTabMyImage.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.indicator_finance_normal));
					}
					break;
				case 3 :
					mTabMyImage.setImageDrawable(getResources().getDrawable(
							R.drawable.indicator_finance_press));
					if (currIndex == 0) {
						mTabHomeImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_music_normal));
					} else if (currIndex == 1) {
						mTabHairImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_love_normal));
					} else if (currIndex == 2) {
						mTabCheckImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.tab_exit_normal));
					}
					break;
				default :
					break;
			}
			currIndex = arg0;
		}

		/**
		 * Scroll progress is ignored; icons change only once a page is selected.
		 */
		@Override
		public void onPageScrolled(final int arg0, final float arg1,
				final int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(final int arg0) {
		}
	}

	@Override
	public void setListener() {
	}
}
