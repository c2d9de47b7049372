// Stand-in for the Baidu Map SDK's GeoCoder: finds an address in the seed.json place table (PlaceTable) and answers later on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * The city must be a known city (or, when empty, the address must start with one); a district of
	 * it named in the address gives that district's point, else the city's. Anything else answers
	 * RESULT_NOT_FOUND. Returns true: the request was sent.
	 */
	public boolean geocode(GeoCodeOption option) {
		String address = option.mAddress == null ? "" : option.mAddress;
		PlaceTable.Place city = PlaceTable.city(option.mCity);
		if (city == null && (option.mCity == null || option.mCity.isEmpty())) {
			for (PlaceTable.Place c : PlaceTable.cities()) {
				// Every city the address starts with is tried, so the last such city in seed.json
				// order wins.
				if (address.startsWith(c.name)) {
					city = c;
				}
			}
		}
		PlaceTable.Place place = city;
		if (city != null && city.districts != null) {
			for (PlaceTable.Place d : city.districts) {
				// A later district named in the address replaces an earlier one.
				if (address.contains(d.name)) {
					place = d;
				}
			}
		}
		final GeoCodeResult result = place == null
				? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, new LatLng(place.lat, place.lng));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** No answer arrives after this. */
	public void destroy() {
		mListener = null;
	}
}
