/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. A camera update moves the camera to the centre of bounds, or sets the zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLngBounds mBounds;
	private final float mZoom;

	CameraUpdate(LatLngBounds bounds, float zoom) {
		mBounds = bounds;
		mZoom = zoom;
	}

	/** The camera after this update; a NaN zoom keeps the zoom it had. */
	CameraPosition apply(CameraPosition position) {
		return new CameraPosition(mBounds != null ? mBounds.getCenter() : position.target,
				Float.isNaN(mZoom) ? position.zoom : mZoom);
	}
}
