/*
 * Wraps a Baidu LocationClient that is configured once in the constructor, and hands a single text
 * result to a LocationInterface callback.
 */
package com.belroren.spacepar.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belroren.spacepar.interfaces.LocationInterface;

/**
 * One location fix through the Baidu location client. The caller calls InitLocation, then
 * mLocationClient.start(); the fix arrives as "latitude,longitude,address" and the client stops.
 */
public class BaiDuLocation {
	public LocationClient mLocationClient;

	public BaiDuLocation(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu's own latitude and longitude coordinates, and setIsNeedAddress
		// lets getAddrStr return a street address.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * This only registers the listener; nothing is requested until mLocationClient.start() is
	 * called.
	 */
	public void InitLocation(final LocationInterface callback) {
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first fix makes this a one-shot lookup. A null fix produces no
				// callback at all.
				mLocationClient.stop();
				if (location != null) {
					callback.LocationCallBack(location.getLatitude() + "," + location.getLongitude() + ","
							+ location.getAddrStr());
				}
			}
		});
	}
}
