/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. Nothing is drawn, so the size and padding in pixels change nothing: bounds
 * centre the camera and keep its zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, Float.NaN);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height,
			int padding) {
		return new CameraUpdate(bounds, Float.NaN);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
