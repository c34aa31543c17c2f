/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. An area on a GoogleMap: a holder of its options.
 */
package com.google.android.gms.maps.model;

public final class Polygon {

	private final PolygonOptions mOptions;

	public Polygon(PolygonOptions options) {
		mOptions = options;
	}

	public PolygonOptions getOptions() {
		return mOptions;
	}
}
