/*
 * Tests the update checks made on later starts. Each check helper call starts one service, runs it
 * and reads the single boolean broadcast back. CheckUpdateService compares a trip's stored
 * timestamp with the one given. CheckRestaurationUpdateService stores the restaurants that changed
 * since the given time and moves the "timestamp" preference forward. It leaves the preference as
 * it was when nothing changed or the request fails.
 */
package com.prinoria.tctrips.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.server.MakerServer;
import com.prinoria.tctrips.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The checks made on later starts: has the trip changed, and have the restaurants. */
public class UpdateCheckTest extends ServerTest {
	/**
	 * Current time in seconds, taken once when the class loads.
	 */
	static final long NOW = System.currentTimeMillis() / 1000;

	/**
	 * Passes "trip-id" and "timestamp", expects exactly one broadcast, and returns its "message"
	 * extra, or false if the extra is absent.
	 */
	static boolean check(Class<?> service, String action, long tripId, long timestamp) throws Exception {
		List<Intent> heard = Host.listen(action);
		Bundle extras = new Bundle();
		extras.putLong("trip-id", tripId);
		extras.putLong("timestamp", timestamp);
		start(service, extras);
		Host.runServices();
		assertEquals(1, heard.size());
		return heard.get(0).getBooleanExtra("message", false);
	}

	@Test
	public void tripUpdateComparesTheTripsTimestamp() throws Exception {
		List<Boolean> answers = new ArrayList<Boolean>();
		// An old stamp and Long.MIN_VALUE both report an update. The current time and unknown trip
		// 999 both report none.
		for (long[] trip : new long[][] {{101, 1600000000L}, {102, Long.MIN_VALUE}, {101, NOW}, {999, 0}})
			answers.add(check(CheckUpdateService.class, "CheckUpdateService", trip[0], trip[1]));
		assertEquals(asList(true, true, false, false), answers);
		// a later trip of the same run with no update keeps the earlier one's
		Bundle first = new Bundle();
		first.putLong("trip-id", 101);
		first.putLong("timestamp", 1600000000L);
		// This start is queued without being run, so the check below runs both intents. It still
		// hears one answer, and that answer is true.
		start(CheckUpdateService.class, first);
		assertTrue(check(CheckUpdateService.class, "CheckUpdateService", 101, NOW));
	}

	@Test
	public void restaurantUpdateStoresWhatChanged() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Since 1750000000, only POI 53 of category 9 changed.
		assertTrue(check(CheckRestaurationUpdateService.class, "CheckRestaurationUpdate", 0, 1750000000L));
		assertEquals(asList("53, 9, 0"), rows(CommercialPoi.CONTENT_URI, null, null, "_id", "ac_id", "vip"));
		assertTrue(prefs.getLong("timestamp", 0) >= NOW);
		// From 1400000000, all three restaurants come, along with gift details and a photo for POI
		// 51.
		assertTrue(check(CheckRestaurationUpdateService.class, "CheckRestaurationUpdate", 0, 1400000000L));
		assertEquals(asList("51, 1", "52, 0", "53, 0"), rows(CommercialPoi.CONTENT_URI, null, null, "_id", "vip"));
		assertEquals(asList("51"), rows(RestaurationDetails.CONTENT_URI, null, null, "_id"));
		assertArrayEquals(image("rest_51.jpg"), file(Utils.getPoiPhotoPath(12, 12, "rest_51.jpg")));
		prefs.edit().putLong("timestamp", 7).commit();
		// Nothing has changed since now, so the answer is false and the marker 7 stays.
		assertEquals(false, check(CheckRestaurationUpdateService.class, "CheckRestaurationUpdate", 0, NOW));
		assertEquals(7, prefs.getLong("timestamp", 0));
	}

	@Test
	public void aFailedRestaurantCheckKeepsTheTimestamp() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The service is built directly, and onHandleIntent runs synchronously without
		// Host.runServices.
		CheckRestaurationUpdateService service = Robolectric.buildService(CheckRestaurationUpdateService.class).create().get();
		Intent check = new Intent().putExtra("timestamp", 1400000000L);
		service.onHandleIntent(check);
		prefs.edit().putLong("timestamp", 7).commit();
		// Once the server is down, the second identical check fails and must keep the marker.
		MakerServer.stop();
		service.onHandleIntent(check);
		assertEquals(7, prefs.getLong("timestamp", 0));
	}
}
