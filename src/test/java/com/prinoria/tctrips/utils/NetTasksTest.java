/*
 * Runs the utils AsyncTasks that fetch from the server as the screens do, and checks what their
 * listeners receive. Every helper wires a listener that appends the data, or "failed", to got,
 * executes the task and calls finish. finish blocks on the result and then idles the main looper
 * so the listener runs. The tests cover the trips on sale per city, the city list by device
 * language, an empty answer, user trips, and thumbnails whose row has moved on.
 */
package com.prinoria.tctrips.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.prinoria.tctrips.dto.ComboBoxElementDto;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.api.ServerTest;
import com.prinoria.tctrips.server.MakerServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AsyncTasks in utils/ that talk to the server replacement, run as the screens run them. */
@RunWith(RobolectricTestRunner.class)
public class NetTasksTest {
	Activity activity;
	/**
	 * Shared by every call within one test, so a test clears it when it checks calls separately.
	 */
	final List<Object> got = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		MakerServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		MakerServer.stop();
	}

	static <T> void finish(AsyncTask<?, ?, T> task) throws Exception {
		task.get();
		// get only waits for doInBackground; the result is posted to the main looper, and idling
		// delivers it to the listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	MoreTripsAsyncHttpPostUtils moreTrips(long city) throws Exception {
		MoreTripsAsyncHttpPostUtils async = new MoreTripsAsyncHttpPostUtils();
		async.setProgressDialog(new ProgressDialog(activity));
		async.setCityId(city);
		async.setMoreTripsDataDownloadListener(new MoreTripsAsyncHttpPostUtils.MoreTripsDataDownloadListener() {
			public void dataDownloadedSuccessfully(Object data) {
				got.addAll((ArrayList<?>) data);
			}

			public void dataDownloadFailed() {
				got.add("failed");
			}
		});
		async.execute("3");
		finish(async);
		return async;
	}

	@Test
	public void moreTripsListsEachVariantOnSale() throws Exception {
		moreTrips(1L);
		assertEquals(3, got.size());
		// For city 1 the second of three items is the guide Old Town walk, trip 101, type 3.
		MoreTripsListItemDto guide = (MoreTripsListItemDto) got.get(1);
		assertEquals("Old Town walk", guide.getName());
		assertEquals("101", guide.getTripId());
		assertTrue(guide.isGuide());
		assertEquals(3, guide.getTripType());
		got.clear();
		moreTrips(9L);
		// City 9 yields no items and no failure either.
		assertEquals(0, got.size());
	}

	void cities() throws Exception {
		DownloadCitiesAsyncTask async = new DownloadCitiesAsyncTask();
		async.setDialog(new ProgressDialog(activity));
		async.setDdl(new DownloadCitiesAsyncTask.DownloadCitiesDataDownloadListener() {
			public void dataDownloadedSuccessfully(Object result) {
				for (ComboBoxElementDto city : (ArrayList<ComboBoxElementDto>) result)
					got.add(city.getId() + " " + city.getName());
			}

			public void dataDownloadFailed() {
				got.add("failed");
			}
		});
		async.execute();
		finish(async);
		// The progress dialog must be dismissed once the task ends, whether the server answers or
		// has been stopped.
		assertFalse(async.getDialog().isShowing());
	}

	@Test
	public void citiesComeInTheDevicesLanguage() throws Exception {
		Locale.setDefault(new Locale("pl"));
		try {
			cities();
		} finally {
			// The default locale is JVM-wide; restoring it in finally keeps later tests on
			// Locale.US even if the call fails.
			Locale.setDefault(Locale.US);
		}
		MakerServer.stop();
		cities();
		// After both calls, the second with the server stopped, got holds just the two cities
		// under their Polish names.
		assertEquals(asList((Object) "1 Warszawa", "2 Kraków"), got);
	}

	@Test
	public void anEmptyAnswerIsNoList() throws Exception {
		HttpServer server = ServerTest.answer(-1, new byte[0]);
		try {
			cities();
			moreTrips(1L);
			post("http://tctrips.example/api/getusertrips", "1", false);
		} finally {
			server.stop(0);
		}
		// Across all three tasks given an empty body, a single "failed" is recorded and no data.
		assertEquals(asList((Object) "failed"), got);
	}

	AsyncHttpPostUtils post(String url, String city, boolean sending) throws Exception {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("email", "user@example.com");
		data.put("city_id", city);
		data.put("trip_idapp", ".waw.gift");
		AsyncHttpPostUtils async = new AsyncHttpPostUtils(data);
		async.setSendingData(sending);
		async.setDataDownloadListener(new AsyncHttpPostUtils.DataDownloadListener() {
			public void dataDownloadedSuccessfully(Object data) {
				got.add(data);
			}

			public void dataDownloadFailed() {
				got.add("failed");
			}
		});
		async.execute(url);
		finish(async);
		return async;
	}

	@Test
	public void userTripsAreAddedAndReadOverTls() throws Exception {
		post("https://tctrips.example/api/addusertrip", "1", true);
		post("https://tctrips.example/api/getusertrips", "1", false);
		post("https://tctrips.example/api/getusertrips", "9", false);
		// Three calls leave two entries: first the JSON whose trips array holds the app id sent as
		// trip_idapp, then one failure.
		assertEquals(2, got.size());
		assertEquals(".waw.gift", ((JSONObject) got.get(0)).getJSONArray("trips").getString(0));
		assertEquals("failed", got.get(1));
	}

	@Test
	public void thumbnailIsShownOnlyWhileTheRowStillWantsIt() throws Exception {
		ImageView kept = new ImageView(activity);
		kept.setTag("http://travel-guide.example/usrimg/trips/mode_family.jpg");
		ImageView reused = new ImageView(activity);
		reused.setTag("http://travel-guide.example/usrimg/trips/mode_single.jpg");
		DownloadImageTask first = new DownloadImageTask();
		first.execute(kept);
		DownloadImageTask second = new DownloadImageTask();
		second.execute(reused);
		first.get();
		second.get();
		// Both downloads are done but not yet delivered; changing the tag now makes reused's
		// result arrive for a URL it no longer wants, so only kept gets a drawable.
		reused.setTag("http://travel-guide.example/usrimg/trips/mode_couple.jpg");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(kept.getDrawable());
		assertNull(reused.getDrawable());
	}
}
