// Stand-in for the Baidu location SDK's BDLocation: a reported position with its address.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** City and district names run together, e.g. "上海市黄浦区". */
	public String getAddrStr() {
		return mAddrStr;
	}
}
