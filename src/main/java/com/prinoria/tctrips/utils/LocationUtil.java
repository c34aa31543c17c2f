/*
 * Obtains one device location asynchronously and reports it through a LocationResult callback.
 * getLocation registers listeners for each enabled provider, either GPS or network, and starts a
 * 20-second timer. Whichever comes first wins: a provider fix cancels the timer and removes both
 * listeners, while a timer expiry removes the listeners and falls back to the newest last-known
 * location, or null. The fields are shared between the call and these callbacks, so getLocation
 * must run before any of them fire.
 */
package com.prinoria.tctrips.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationUtil {
	
	Timer timer1;
	LocationManager lm;
	LocationResult locationResult;

	boolean gps_enabled = false;
	boolean network_enabled = false;
	
	/**
	 * Returns false, with no callback ever made, when neither provider is enabled; otherwise it
	 * returns true and the result arrives later.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		
		// LocationResult callback passes the Location value back to the caller.
		locationResult = result;
		
		// The LocationManager is looked up once and reused by later calls.
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		
		// exceptions will be thrown if provider is not permitted.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			return false;
		}

		if (gps_enabled) {
			// A minimum time and distance of 0 means the first fix from this provider triggers the
			// listener.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}

		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}
		
		// A new Timer is created on every call, and the listeners cancel the one that is current
		// at that moment.
		timer1 = new Timer();
		
		// 20 seconds to wait for request
		timer1.schedule(new GetLastLocation(), 20000);
		
		return true;
	}

	/**
	 * The first fix stops the timer, reports the location, and unregisters both listeners, so the
	 * other provider cannot report a second result.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}

		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Runs on the Timer's background thread, so gotLocation is called off the listener thread in
	 * this path. When both last-known fixes exist, the one with the later time wins: GPS at 1000
	 * ms and network at 2000 ms reports the network fix, and equal times also report the network
	 * fix.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null;
			Location gps_loc = null;
			if (gps_enabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (network_enabled) {
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			//if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				if (gps_loc.getTime() > net_loc.getTime()) {
					locationResult.gotLocation(gps_loc);
				} else {
					locationResult.gotLocation(net_loc);	
				}
			} else if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
			} else if (net_loc != null) {
				locationResult.gotLocation(net_loc);
			} else
				locationResult.gotLocation(null);
		}
	}

	/**
	 * The caller subclasses this to receive the location; a null location means no provider
	 * produced a fix within 20 seconds and none had a last-known location.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
