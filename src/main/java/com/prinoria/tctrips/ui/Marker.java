package com.prinoria.tctrips.ui;

import android.location.Location;

/**
 * One point the AR overlay draws: its name and place, and, once placed, its distance in metres
 * and its horizontal position on the screen.
 */
public class Marker {

	public String name;
	public Location location;
	public float distance;
	public float x;

	/**
	 * Only name and place are set here; distance and x stay 0 until the overlay places the marker.
	 */
	public Marker(String name, double latitude, double longitude) {
		this.name = name;
		this.location = new Location("");
		this.location.setLatitude(latitude);
		this.location.setLongitude(longitude);
	}
}
