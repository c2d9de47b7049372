// Stand-in for the Baidu Map SDK's BitmapDescriptor: an icon given as a drawable resource id or as a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private int mResourceId;
	private View mView;

	BitmapDescriptor(int resourceId, View view) {
		mResourceId = resourceId;
		mView = view;
	}

	public int getResourceId() {
		return mResourceId;
	}

	/** The view an info window shows (fromView), so a test can read or click it; null otherwise. */
	public View getView() {
		return mView;
	}

	/**
	 * Clears the fields here; the SDK's frees its bitmap.
	 */
	public void recycle() {
		mResourceId = 0;
		mView = null;
	}
}
