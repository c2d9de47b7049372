// Stand-in for the Baidu Map SDK's LatLngBounds: the box around the points included, with its centre.
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	public static final class Builder {
		private double mMinLat = Double.MAX_VALUE, mMinLng = Double.MAX_VALUE;
		private double mMaxLat = -Double.MAX_VALUE, mMaxLng = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			mMinLat = Math.min(mMinLat, point.latitude);
			mMinLng = Math.min(mMinLng, point.longitude);
			mMaxLat = Math.max(mMaxLat, point.latitude);
			mMaxLng = Math.max(mMaxLng, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mMinLat, mMinLng), new LatLng(mMaxLat, mMaxLng));
		}
	}
}
