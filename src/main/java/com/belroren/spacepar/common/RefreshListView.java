/*
 * Runs a header state machine driven by touch, from DONE to PULL to RELEASE to REFRESHING and back
 * to DONE. A negative top padding equal to the measured height hides the header, and the padding
 * shrinks as the finger moves to reveal it. A separate mLoadingMore flag drives the footer. Each
 * path refuses to start while the other is active, so at most one request is pending.
 */
package com.belroren.spacepar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (pull the header down and release) and load-more (stop scrolling
 * on the last row). The owner answers both with onRefreshFinish(); setisonLoadMoring(false) turns
 * load-more off until it is set true again (callers pass "rows held != total count").
 * Item click positions are data positions: the header row is not counted.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private View mFooterContent;
	/**
	 * Measured once in the constructor; using -mHeaderHeight as the top padding hides the header
	 * fully.
	 */
	private int mHeaderHeight;
	private int mState = DONE;
	/**
	 * -1 means no gesture is being tracked; it is set on a down event and cleared on up or cancel.
	 */
	private float mDownY = -1;
	private boolean isonLoadMoring = true;
	private boolean mLoadingMore;
	private OnRefreshListener mListener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(pad, pad, pad, pad);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderProgress);
		mHeaderView.addView(mHeaderText);
		// measure(0, 0) passes UNSPECIFIED specs, so the height is the header's natural size
		// before any layout pass.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		// Added as a non-selectable header, so adapter rows start at position 1, which the click
		// wrapper below corrects.
		addHeaderView(mHeaderView, null, false);

		LinearLayout footer = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerText = new TextView(context);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setText("正在加载...");
		content.addView(footerText);
		// Only the inner content is hidden. The footer row itself stays in the list, so getCount()
		// always includes it.
		content.setVisibility(View.GONE);
		footer.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterContent = content;
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Whether scrolling to the last row asks for the next page. */
	public void setisonLoadMoring(boolean loadMore) {
		isonLoadMoring = loadMore;
	}

	/** Ends a refresh or a load-more: hides the header and the footer. */
	public void onRefreshFinish() {
		// Only a refresh in progress is collapsed; a PULL or RELEASE header from a live gesture is
		// left alone.
		if (mState == REFRESHING) {
			setState(DONE);
		}
		mLoadingMore = false;
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts by the header count, so with one header the first data row reports 0
				// instead of 1.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() counts the header and the footer, so getLastVisiblePosition() == getCount() -
		// 1 means the footer row is on screen.
		if (scrollState == SCROLL_STATE_IDLE && isonLoadMoring && !mLoadingMore && mState != REFRESHING
				&& mListener != null && getLastVisiblePosition() == getCount() - 1) {
			mLoadingMore = true;
			mFooterContent.setVisibility(View.VISIBLE);
			setSelection(getCount() - 1);
			mListener.onLoadMoring();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down event was seen, this move becomes the start point and dy begins at 0.
			if (mDownY < 0) {
				mDownY = ev.getY();
			}
			float dy = ev.getY() - mDownY;
			if (mListener != null && mState != REFRESHING && !mLoadingMore && getFirstVisiblePosition() == 0 && dy > 0) {
				// The cancel is sent only on the first pulling move, while the state is still
				// DONE.
				if (mState == DONE) {
					// the list stops tracking this gesture (no item click or long press)
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// The header follows half the finger distance. With a 60 px header, a 100 px drag
				// gives a top padding of 50 - 60 = -10 (PULL), and a 140 px drag gives 70 - 60 =
				// 10 (RELEASE).
				int top = (int) (dy / 2) - mHeaderHeight;
				mHeaderView.setPadding(0, top, 0, 0);
				setState(top > 0 ? RELEASE : PULL);
				// Returning true without calling super stops the list from scrolling while the
				// header is being pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			// mListener is non-null here because PULL and RELEASE are entered only when it is set.
			// A CANCEL while in RELEASE drops back to DONE instead of refreshing.
			if (mState == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				mListener.onRefresh();
			} else if (mState == PULL || mState == RELEASE) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == DONE) {
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			mHeaderText.setText("下拉刷新");
		} else if (state == PULL) {
			mHeaderText.setText("下拉刷新");
		} else if (state == RELEASE) {
			mHeaderText.setText("松开刷新");
		} else {
			// REFRESHING pins the header at zero padding, so it shows at its natural height until
			// onRefreshFinish is called.
			mHeaderView.setPadding(0, 0, 0, 0);
			mHeaderText.setText("正在刷新...");
		}
	}
}
