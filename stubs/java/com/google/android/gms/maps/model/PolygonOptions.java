/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. An area inside points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mStrokeColor;
	private int mFillColor;
	private boolean mVisible = true;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
