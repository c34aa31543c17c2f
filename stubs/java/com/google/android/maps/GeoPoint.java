/*
 * Stand-in for GeoPoint of the Google Maps v1 add-on (com.google.android.maps, maps.jar), which
 * only a device image with the Google APIs has and no registry serves. A point in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
