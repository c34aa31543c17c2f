/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. A line through points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth;
	private int mColor;
	private boolean mGeodesic;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
