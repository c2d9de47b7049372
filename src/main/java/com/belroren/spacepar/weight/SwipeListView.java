/*
 * Hooks SwipeHelper into the list's touch handling and closes an open row whenever the data
 * changes, since recycled row views would otherwise keep their scroll.
 */
package com.belroren.spacepar.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows reveal a right view (width getRightViewWidth()) when swiped to the left.
 */
public class SwipeListView extends ListView {
	private final SwipeHelper mSwipe;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipe = new SwipeHelper(this);
	}

	public int getRightViewWidth() {
		return mSwipe.getRightViewWidth();
	}

	/** Closes the row (scrolls its right view out again). */
	public void hiddenRight(View row) {
		mSwipe.hiddenRight(row);
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		mSwipe.closeOpenRow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a swipe runs the list intercepts, so child views such as buttons stop receiving
		// the gesture.
		return mSwipe.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSwipe.onTouch(ev)) {
			// A cancel copy lets the list drop its own press, click and scroll state during the
			// swipe; the copy is recycled afterwards.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
