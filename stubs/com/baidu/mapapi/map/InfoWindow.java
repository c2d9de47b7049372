// Stand-in for the Baidu Map SDK's InfoWindow: a popup (a view as BitmapDescriptor) above a point, with its click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final BitmapDescriptor mBitmapDescriptor;
	private final LatLng mPosition;
	private final int mYOffset;
	private final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmapDescriptor = bitmapDescriptor;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return mBitmapDescriptor;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public int getYOffset() {
		return mYOffset;
	}

	/** What a tap on the shown window does on a device: calls the listener. */
	public void performClick() {
		if (mListener != null) {
			mListener.onInfoWindowClick();
		}
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
