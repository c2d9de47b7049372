/*
 * Adds row swiping to the pull-to-refresh list by sending every touch event to a SwipeHelper
 * first. Only events the helper does not take reach the list's own refresh and scroll handling.
 * The helper is built in the constructor and is asked to close its open row after each data
 * change.
 */
package com.belroren.spacepar.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belroren.spacepar.common.RefreshListView;

/**
 * RefreshListView (pull-to-refresh, load-more) whose rows also reveal a right view when swiped
 * to the left, like SwipeListView.
 */
public class SwipeRefreshListView extends RefreshListView {
	private final SwipeHelper mSwipe;

	public SwipeRefreshListView(Context context) {
		this(context, null);
	}

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipe = new SwipeHelper(this);
	}

	public int getRightViewWidth() {
		return mSwipe.getRightViewWidth();
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		mSwipe.closeOpenRow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSwipe.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the helper takes an event, the list still receives a cancelled copy, so it ends any
		// press or scroll it had started; the copy is obtained and recycled here.
		if (mSwipe.onTouch(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
