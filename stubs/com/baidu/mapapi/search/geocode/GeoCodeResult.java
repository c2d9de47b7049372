// Stand-in for the Baidu Map SDK's GeoCodeResult: the place found for an address, or an error.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final LatLng mLocation;

	GeoCodeResult(ERRORNO error, LatLng location) {
		super(error);
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
