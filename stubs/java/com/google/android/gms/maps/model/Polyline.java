/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. A line on a GoogleMap: a holder of its options.
 */
package com.google.android.gms.maps.model;

public final class Polyline {

	private final PolylineOptions mOptions;

	public Polyline(PolylineOptions options) {
		mOptions = options;
	}

	public PolylineOptions getOptions() {
		return mOptions;
	}
}
