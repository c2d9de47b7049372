// Stand-in for the Baidu Map SDK's Overlay: something added to a BaiduMap, which it can remove itself from.
package com.baidu.mapapi.map;

public abstract class Overlay {
	final BaiduMap mMap;

	Overlay(BaiduMap map) {
		mMap = map;
	}

	public void remove() {
		mMap.removeOverlay(this);
	}
}
