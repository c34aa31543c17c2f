/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps), which needs Google Play
 * services on a device. It keeps the one setting the code changes.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mMapToolbarEnabled = true;

	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mMapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mMapToolbarEnabled;
	}
}
