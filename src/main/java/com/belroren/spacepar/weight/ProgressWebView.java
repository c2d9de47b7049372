/*
 * Adds a 3dp horizontal ProgressBar as a child of the WebView and drives it from a WebChromeClient
 * installed in the constructor, showing it below 100 percent. onScrollChanged moves the bar to the
 * scroll offset so it stays at the visible top edge.
 */
package com.belroren.spacepar.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads (the bar follows the
 * built-in WebChromeClient; a screen that sets its own client keeps the bar hidden).
 */
public class ProgressWebView extends WebView {
	private ProgressBar mProgressBar;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		// WebView's own absolute LayoutParams, placing the bar at x 0, y 0 of the content.
		mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Content coordinates scroll, so the bar is moved by the same offset to stay on screen.
		LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
