/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. A marker on a GoogleMap, made from its options. showInfoWindow() builds the
 * window from the map's InfoWindowAdapter, as the device does, and keeps the view it gets.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private final MarkerOptions mOptions;
	private View mInfoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
		if (adapter != null) {
			mInfoWindow = adapter.getInfoWindow(this);
			if (mInfoWindow == null) {
				mInfoWindow = adapter.getInfoContents(this);
			}
		}
	}

	/** The view the adapter gave at the last showInfoWindow(), or null. */
	public View getInfoWindow() {
		return mInfoWindow;
	}
}
