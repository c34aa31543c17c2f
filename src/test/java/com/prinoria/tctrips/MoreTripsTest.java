/*
 * Tests the More trips screen. Each test starts a new process with MakerServer running, opens trip
 * row 0 through Host.startTrip, then opens the screen from the header button or the more_trips
 * view. The helpers read the list scoped to more_trips_tab. trips renders each row as its name,
 * plus " guide" for guide variants. choose settles, taps a row and OK in the dialog, settles
 * again, and returns the activity the tap started. The tests cover the city spinner, the group
 * filters, store links, and the offline list built from a Cursor.
 */
package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.dto.ComboBoxElementDto;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.server.MakerServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** More trips (A.13): the cities, the trips on sale filtered by group, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class MoreTripsTest {

	/**
	 * The Robolectric application, used here for default preferences and the connectivity service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stop() {
		MakerServer.stop();
	}

	private static ListView list(MainActivity main) {
		// Scoped to more_trips_tab so that this tab's android.R.id.list is the one found.
		return (ListView) main.findViewById(R.id.more_trips_tab).findViewById(android.R.id.list);
	}

	/** The trips listed, as name and variant: "Old Town walk guide". */
	private static List<String> trips(MainActivity main) {
		List<String> shown = new ArrayList<String>();
		ListView list = list(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MoreTripsListItemDto trip = (MoreTripsListItemDto) list.getAdapter().getItem(i);
			// For example, a guide trip named "Old Town walk" gives "Old Town walk guide".
			shown.add(trip.getName() + (trip.isGuide() ? " guide" : ""));
		}
		return shown;
	}

	/** Taps the trip in the given row and OK in the DidChoose dialog; returns what that starts. */
	private static Intent choose(MainActivity main, int row) throws Exception {
		// Settling first lets the list finish loading. Settling after OK lets the chosen action
		// run before the started intent is read.
		Host.settle();
		shadowOf(list(main)).performItemClick(row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void theHeaderButtonListsTheCitiesAndTheOtherTripsAndChoosingOneOpensItInANewMainActivity() throws Exception {
		MainActivity main = Host.startTrip(0);
		main.findViewById(R.id.button_right).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_trips_tab).getVisibility());
		Spinner cities = (Spinner) main.findViewById(R.id.city_spinner);
		assertEquals(2, cities.getCount());
		assertEquals("Cracow", ((ComboBoxElementDto) cities.getItemAtPosition(0)).getName());
		// The selected city has id 1 and is not the one at position 0; selecting position 0 later
		// changes the list to the Cracow trips.
		assertEquals(1L, (long) ((ComboBoxElementDto) cities.getSelectedItem()).getId());
		// the trip in use (Old Town walk, FAMILY) is left out of its own group
		assertEquals(List.of("Royal Route"), trips(main));

		// Row 0 is "Royal Route". Choosing it opens trip 103 in group 6 as FAMILY, stores 103
		// under "trip-id" in the default preferences, and finishes this activity.
		Intent next = choose(main, 0);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(103L, next.getLongExtra("trip-id", 0));
		assertEquals(6L, next.getLongExtra("group-id", 0));
		assertEquals("FAMILY", next.getStringExtra("trip-type"));
		assertEquals(103L, PreferenceManager.getDefaultSharedPreferences(app).getLong("trip-id", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theGroupIconsFilterTheTripsAndTripsOfOtherCitiesOrAllOpenTheStore() throws Exception {
		MainActivity main = Host.startTrip(0);
		main.findViewById(R.id.more_trips).performClick();
		Host.settle();
		main.findViewById(R.id.search_trip_group_single).performClick();
		// the plain Old Town walk gives way to its guide version; the trip in use shows in other groups
		assertEquals(List.of("Old Town walk guide", "Royal Route"), trips(main));
		// a row recycled from the plain trip shows the guide's price again
		View row = list(main).getAdapter().getView(0, list(main).getAdapter().getView(1, null, list(main)), list(main));
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_trips_guide).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_trips_euro2).getVisibility());
		main.findViewById(R.id.search_trip_group_family).performClick();
		// In the family group, the trip in use is left out again.
		assertEquals(List.of("Royal Route"), trips(main));
		main.findViewById(R.id.search_trip_group_couple).performClick();
		Intent next = choose(main, 0);
		// The couple group lists the trip in use, 101, and choosing it opens that trip as COUPLE.
		assertEquals(101L, next.getLongExtra("trip-id", 0));
		assertEquals("COUPLE", next.getStringExtra("trip-type"));

		Spinner cities = (Spinner) main.findViewById(R.id.city_spinner);
		cities.setSelection(0);
		// Selecting position 0 (Cracow) and settling reloads the list for that city.
		Host.settle();
		assertEquals(List.of("Wawel Hill"), trips(main));
		next = choose(main, 0);
		// A trip of another city opens a market link with ACTION_VIEW instead of a MainActivity.
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("market://details?id=com.example.tctrips.wawel", next.getDataString());

		main.findViewById(R.id.search_trip_group_all).performClick();
		// The all-groups icon starts a Play Store publisher search instead of filtering the list.
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://play.google.com/store/search?q=pub:"));
	}

	@Test
	public void withNoNetworkTheTripsOnTheDeviceShowAndOneOpensById() throws Exception {
		MainActivity main = Host.startTrip(0);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the screen is offline. The current info is kept in online to
		// restore later.
		shadowOf(network).setActiveNetworkInfo(null);
		main.findViewById(R.id.more_trips).performClick();
		Host.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// OK on the offline dialog fills the list from a Cursor of the trips on the device, where
		// column 1 holds the name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = list(main);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Old Town walk", ((Cursor) list.getAdapter().getItem(0)).getString(1));
		// back online before the tap: the row is still one of the device's
		shadowOf(network).setActiveNetworkInfo(online);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(101L, next.getLongExtra("trip-id", 0));
		assertEquals(5L, next.getLongExtra("group-id", 0));
	}
}
