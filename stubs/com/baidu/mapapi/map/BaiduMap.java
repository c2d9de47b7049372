// Stand-in for the Baidu Map SDK's BaiduMap: keeps the overlays, the shown info window and the centre; taps come in through performMarkerClick/performMapClick.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private LatLng mCenter;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap() {
	}

	/** The stand-in has one look, so the type is not kept. */
	public void setMapType(int mapType) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** The overlays now on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	/** The info window now shown, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mCenter = update.mTarget;
	}

	/** The centre set by the last setMapStatus, or null. */
	public LatLng getCenter() {
		return mCenter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** A tap on a marker that is on the map, as a touch would deliver it; returns the listener's answer. */
	public boolean performMarkerClick(Marker marker) {
		return mOverlays.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map away from any marker. */
	public void performMapClick(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}
