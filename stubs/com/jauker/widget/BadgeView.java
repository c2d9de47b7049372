// Stand-in for Stefan Jauker's BadgeView: a small count drawn over the top right corner of a target view (in its parent's overlay, so the parent's layout is untouched).
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {
	private View mTarget;

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(pad * 3);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	public void setTargetView(View target) {
		mTarget = target;
		((ViewGroup) target.getParent()).getOverlay().add(this);
		target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				place();
			}
		});
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		// Shown even for 0 here; the library's badge hides itself on 0 by default.
		setVisibility(View.VISIBLE);
		place();
	}

	private void place() {
		if (mTarget == null) {
			return;
		}
		measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = Math.max(getMeasuredWidth(), getMeasuredHeight());
		layout(mTarget.getRight() - width, mTarget.getTop(), mTarget.getRight(), mTarget.getTop() + getMeasuredHeight());
	}
}
