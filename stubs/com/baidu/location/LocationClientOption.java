// Stand-in for the Baidu location SDK's LocationClientOption: the request settings, kept but not needed by the stand-in client.
package com.baidu.location;

public class LocationClientOption {
	String mCoorType = "gcj02";
	boolean mOpenGps;
	boolean mIsNeedAddress;

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
