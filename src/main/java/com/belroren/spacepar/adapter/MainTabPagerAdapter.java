/*
 * Serves prebuilt page views to the main ViewPager. instantiateItem adds the view at a position to
 * the pager and returns that same view as the page key, isViewFromObject matches on identity, and
 * destroyItem removes the view again. Views are never created or discarded here, only attached and
 * detached.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 主界面 ViewPager 的页面适配器，每页是一个已建好的 View
 */
public class MainTabPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public MainTabPagerAdapter(List<View> views, Context context) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViews.get(position));
		return mViews.get(position);
	}
}
