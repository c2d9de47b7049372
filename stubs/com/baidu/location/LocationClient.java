// Stand-in for the Baidu location SDK's LocationClient: after start() it reports, once, on the main thread, the place that System property spacepar.location ("city,district" of seed.json) names; default the first city's first district.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/**
	 * The option is kept but never read, so a scan interval set here changes nothing, unlike
	 * Baidu's LocationClient, which repeats fixes at that interval.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = current();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private static BDLocation current() {
		String[] names = System.getProperty("spacepar.location", "").split(",");
		PlaceTable.Place city = PlaceTable.city(names[0].trim());
		if (city == null) {
			city = PlaceTable.cities().get(0);
		}
		PlaceTable.Place district = city.districts.get(0);
		for (PlaceTable.Place d : city.districts) {
			if (names.length > 1 && d.name.equals(names[1].trim())) {
				district = d;
			}
		}
		return new BDLocation(district.lat, district.lng, city.name + district.name);
	}
}
