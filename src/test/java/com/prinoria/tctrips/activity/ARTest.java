/*
 * Tests the AR screen under Robolectric with a fixed device position and fake sensors. Setup gives
 * the AR screen location and camera permissions, a last known GPS fix at `LAT`/`LNG`, and an
 * accelerometer and magnetometer. `insert` writes a POI or commercial POI row with coordinates
 * stored as strings. `startFacingNorth` builds AR and then sends one reading from each sensor, so
 * orientation exists only after setup. The two tests check that a commercial POI is placed right
 * of centre and that back returns the POI number, and that a trip POI beyond the AR range is kept
 * in `mMarkers` but not shown.
 */
package com.prinoria.tctrips.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.ui.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class ARTest {

	/**
	 * The user's position, used as the last known GPS fix; inserted points are offsets from it.
	 */
	private static final double LAT = 52.2297, LNG = 21.0122;

	private Application app;
	private ShadowSensorManager sensors;
	/**
	 * Both sensors are shadow instances, added to the sensor manager in setup so that AR finds and
	 * registers for them.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	@Before
	public void hostGivesLocationAndSensors() throws Exception {
		Host.newProcess();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetic);
	}

	/**
	 * The coordinates are stored with `String.valueOf` in the `orient_map_lat` and
	 * `orient_map_lng` columns; the same helper serves both content URIs.
	 */
	private void insert(Uri uri, long id, String name, double lat, double lng) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("name", name);
		v.put("orient_map_lat", String.valueOf(lat));
		v.put("orient_map_lng", String.valueOf(lng));
		app.getContentResolver().insert(uri, v);
	}

	/** Starts AR with the phone held upright, its camera facing north. */
	private AR startFacingNorth(Intent i) {
		AR ar = Robolectric.buildActivity(AR.class, i).setup().get();
		// Gravity of 9.81 along the device's y axis means the phone is upright. Each event goes to
		// the listeners AR registered during `setup()`.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.81f, 0 }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { 0, -40, -20 }).build());
		return ar;
	}

	@Test
	public void commercePoiIsPlacedRightOfCentreAndBackReturnsPoiNumber() {
		// ~1000 m north and ~300 m east of the user
		insert(CommercialPoi.CONTENT_URI, 7, "Cafe", LAT + 0.009, LNG + 0.0044);
		// as the commerce "way to" panel builds it (MainActivity.6.java:387-398)
		Intent i = new Intent(app, AR.class);
		// `poi-number` 3 is what back must return as `poi-post-direction`, and `_id` 7 matches the
		// inserted commercial POI.
		i.putExtra("poi-number", 3);
		i.putExtra("path", (Serializable) Long.valueOf(12));
		i.putExtra("group-id", 2L);
		i.putExtra("ar-mode", 2);
		i.putExtra("_id", 7);
		AR ar = startFacingNorth(i);

		// Distance check: 0.009° of latitude is about 1001 m and 0.0044° of longitude at 52.23° is
		// about 300 m, giving a distance of sqrt(1001² + 300²) ≈ 1045 m, checked to within 10 m.
		assertEquals(1, ar.mShown.size());
		Marker m = ar.mShown.get(0);
		assertEquals("Cafe", m.name);
		assertEquals(1045, m.distance, 10);
		int width = ar.getWindow().getDecorView().getWidth();
		// East of north with the camera facing north puts the marker between the screen's centre
		// and its right edge.
		assertTrue(m.x > width / 2f && m.x < width);

		// Back finishes AR with RESULT_OK and returns the POI number from the intent, so the
		// caller can reopen that POI.
		ar.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(ar).getResultCode());
		assertEquals(3, shadowOf(ar).getResultIntent().getExtras().getInt("poi-post-direction", 0));
	}

	@Test
	public void tripPoiBeyondArDistanceIsLeftOut() {
		// ~11 km north
		insert(Poi.CONTENT_URI, 12, "Far", LAT + 0.1, LNG);
		// as the map bar builds it (MainActivity.10.java:265-271)
		Intent i = new Intent(app, AR.class);
		// Mode 1 with no `_id` extra is the trip POI case. The POI is 0.1° north, about 11.1 km
		// away, so it is loaded into `mMarkers` but left out of `mShown`.
		i.putExtra("poi-number", 0);
		i.putExtra("path", Long.valueOf(12));
		i.putExtra("group-id", 2L);
		i.putExtra("ar-mode", 1);
		AR ar = startFacingNorth(i);

		assertEquals(1, ar.mMarkers.size());
		assertTrue(ar.mShown.isEmpty());
	}
}
