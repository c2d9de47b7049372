/*
 * Keeps the header of the topmost expanded group pinned at the top of the list. The header view is
 * not added as a child: onMeasure measures it, updateHeader fills and lays it out on every layout
 * and scroll, and dispatchDraw paints it over the rows. Only drawing is done, so touches on the
 * header go to the row below.
 */
package com.belroren.spacepar.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * ExpandableListView that keeps the header of the topmost expanded group pinned at its top.
 * The adapter fills the pinned header by implementing OnHeaderUpdateListener; otherwise the
 * header's first TextView shows String.valueOf(getGroup(group)).
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** Fills headerView for the group groupPosition. */
		void updatePinnedHeader(View headerView, int groupPosition);
	}

	private View mHeaderView;
	/**
	 * Reset by every updateHeader and set again only when a header should show.
	 */
	private boolean mHeaderVisible;

	public PinnedHeaderExpandableListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scroll; if a caller sets another scroll listener, the header
		// stops following scrolling and updates only on layout.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		// measureChild needs layout params, so a view without any gets full width and wrapped
		// height.
		if (view != null && view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			// Drawn after the rows, so it covers the top of the list.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader();
	}

	private void updateHeader() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// Cleared first so every early return hides the header.
		mHeaderVisible = false;
		if (mHeaderView == null || adapter == null || getChildCount() == 0) {
			return;
		}
		// When the first visible row is a child, its parent group is the one pinned; a list header
		// row gives a negative group and nothing is pinned.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		// A collapsed group already shows its own row, so no header is pinned.
		if (group < 0 || group >= adapter.getGroupCount() || !isGroupExpanded(group)) {
			return;
		}
		if (adapter instanceof OnHeaderUpdateListener) {
			((OnHeaderUpdateListener) adapter).updatePinnedHeader(mHeaderView, group);
		} else {
			TextView title = firstTextView(mHeaderView);
			if (title != null) {
				title.setText(String.valueOf(adapter.getGroup(group)));
			}
		}
		int height = mHeaderView.getMeasuredHeight();
		int top = 0;
		// the next group's row pushes the pinned header up
		if (group + 1 < adapter.getGroupCount()) {
			int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
			// When the next group's row is not on screen, getChildAt gives null and the header
			// stays at 0.
			View next = getChildAt(nextGroupPos - getFirstVisiblePosition());
			if (next != null && next.getTop() < height) {
				top = next.getTop() - height;
			}
		}
		mHeaderView.layout(0, top, getWidth(), top + height);
		mHeaderVisible = true;
	}

	/**
	 * Depth-first, in child order, so the first TextView found wins.
	 */
	private static TextView firstTextView(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = firstTextView(g.getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
