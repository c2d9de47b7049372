/*
 * Turns the list's touch events into a row swipe across DOWN, MOVE and UP. mRow is the data row
 * under the finger, mOpenRow the row left open, and onTouch returns true while it owns the
 * gesture; rows open by their own scrollX, up to a fixed 80dp.
 */
package com.belroren.spacepar.weight;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Swipe-to-reveal for the rows of a list: a swipe to the left scrolls the touched row by up to
 * the right-view width, showing the view that the adapter lays out to the right of the row's
 * full-width left part; a swipe to the right (or touching another row) closes it.
 */
class SwipeHelper {
	private final ListView mList;
	private final int mRightWidth;
	private final int mSlop;
	private View mRow;
	private View mOpenRow;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSwiping;

	SwipeHelper(ListView list) {
		mList = list;
		mRightWidth = (int) (80 * list.getResources().getDisplayMetrics().density + 0.5f);
		mSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
	}

	int getRightViewWidth() {
		return mRightWidth;
	}

	/** Closes the open row, e.g. when the data changed and rows get reused. */
	void closeOpenRow() {
		if (mOpenRow != null) {
			hiddenRight(mOpenRow);
		}
	}

	void hiddenRight(View row) {
		if (row != null) {
			row.scrollTo(0, 0);
		}
		if (row == mOpenRow) {
			mOpenRow = null;
		}
	}

	/** True while the event belongs to a horizontal swipe (the list must not handle it). */
	boolean onTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int pos = mList.pointToPosition((int) mDownX, (int) mDownY);
			// Header and footer rows never swipe.
			boolean dataRow = pos != ListView.INVALID_POSITION && pos >= mList.getHeaderViewsCount()
					&& pos < mList.getCount() - mList.getFooterViewsCount();
			mRow = dataRow ? mList.getChildAt(pos - mList.getFirstVisiblePosition()) : null;
			// Touching another row closes the open one; touching the open row keeps it and
			// continues from its current scroll.
			if (mOpenRow != null && mOpenRow != mRow) {
				hiddenRight(mOpenRow);
			}
			mStartScroll = mRow == null ? 0 : mRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mRow == null) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			// A swipe starts once horizontal travel exceeds the touch slop and also beats vertical
			// travel; otherwise the list scrolls.
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
			}
			if (mSwiping) {
				// Clamped to 0 through the right width; e.g. width 240, start 0 and dx -100 scroll
				// to 100, while dx +50 from an open row gives 190.
				mRow.scrollTo((int) Math.max(0, Math.min(mRightWidth, mStartScroll - dx)), 0);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			// Snaps by half the width: with 240, a release at 130 opens fully, at 120 it closes.
			if (mRow.getScrollX() > mRightWidth / 2) {
				mRow.scrollTo(mRightWidth, 0);
				mOpenRow = mRow;
			} else {
				hiddenRight(mRow);
			}
			return true;
		}
		return false;
	}
}
