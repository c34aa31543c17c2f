/*
 * Drives the app's start under Robolectric against MakerServer, which is started before each test
 * and stopped after it. The tests cover the trip choice screen on a first start, where the group
 * icons filter the trip list. They cover confirming a trip, which stores its data and opens the
 * trip home in MainActivity. A later start either forwards straight to the stored trip or
 * downloads the trips again, depending on the stored trip's `last_timestamp`. A start with no
 * active network shows a dialog instead. The `trips` and `icon` helpers read the list's rows and
 * each group icon's drawable resource so assertions can compare them by value.
 */
package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.server.MakerServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The program's first path, from the launcher on the server replacement's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric's application context, used for content resolver queries and default shared
	 * preferences outside any activity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs this before every test in the order shown: `Host.newProcess()`, then the server
	 * start, then `Host.grantPermissions()`.
	 */
	@Before
	public void startServer() throws Exception {
		Host.newProcess();
		MakerServer.start();
		Host.grantPermissions();
	}

	@After
	public void stopServer() {
		// Pairs with the start in `startServer`, so every test runs against a server started for
		// it alone.
		MakerServer.stop();
	}

	/**
	 * Returns the trip names in the adapter's order, so an equality check against a list also
	 * checks the order of the rows.
	 */
	private static List<String> trips(TripChoiceActivity choice) {
		ListView list = (ListView) choice.findViewById(R.id.listoftrips);
		List<String> names = new ArrayList<String>();
		// Each adapter item is cast to a Cursor, and its column 1 is taken as the trip name; on an
		// empty adapter the loop does not run and the list is empty.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
		return names;
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from, read through its
	 * Robolectric shadow, so icons compare as `R.drawable` ids rather than as pixels.
	 */
	private static int icon(TripChoiceActivity choice, int id) {
		return shadowOf(((ImageView) choice.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsTheStepThenTheFamilyTripsAndEachGroupIconFiltersTheList() throws Exception {
		// `setup()` takes the activity through create, start and resume; the step label already
		// reads "1/3" before `Host.settle()` lets the download run.
		TripChoiceActivity choice = Robolectric.buildActivity(TripChoiceActivity.class).setup().get();
		assertEquals("1/3", ((TextView) choice.findViewById(R.id.step)).getText().toString());
		Host.settle();
		assertTrue(((ProgressBar) choice.findViewById(R.id.progress_bar)).getProgress() > 0);
		assertEquals(View.VISIBLE, choice.findViewById(R.id.listoftrips).getVisibility());
		// On a first start the family group is selected, and it lists all three trips in this
		// order.
		assertEquals(List.of("Old Town walk", "Royal Route", "Łazienki Park"), trips(choice));

		// Each group tap swaps two icons: the tapped group gets its `_active` drawable and the
		// previously selected one goes back to `_market`. Traced here: family→friends (1 trip),
		// friends→single (2 trips), single→couple (all 3), couple→family.
		choice.findViewById(R.id.search_trip_group_friends).performClick();
		assertEquals(List.of("Old Town walk"), trips(choice));
		assertEquals(R.drawable.grupy_friends_active, icon(choice, R.id.search_trip_group_friends));
		assertEquals(R.drawable.grupy_family_market, icon(choice, R.id.search_trip_group_family));
		choice.findViewById(R.id.search_trip_group_single).performClick();
		assertEquals(List.of("Old Town walk", "Royal Route"), trips(choice));
		assertEquals(R.drawable.grupy_single_active, icon(choice, R.id.search_trip_group_single));
		assertEquals(R.drawable.grupy_friends_market, icon(choice, R.id.search_trip_group_friends));
		choice.findViewById(R.id.search_trip_group_couple).performClick();
		assertEquals(3, trips(choice).size());
		assertEquals(R.drawable.grupy_couple_active, icon(choice, R.id.search_trip_group_couple));
		assertEquals(R.drawable.grupy_single_market, icon(choice, R.id.search_trip_group_single));
		choice.findViewById(R.id.search_trip_group_family).performClick();
		assertEquals(R.drawable.grupy_family_active, icon(choice, R.id.search_trip_group_family));
		assertEquals(R.drawable.grupy_couple_market, icon(choice, R.id.search_trip_group_couple));
	}

	@Test
	public void choosingATripDownloadsItsDataAndShowsTheTripHome() throws Exception {
		// Row 0 is the family trip "Old Town walk"; the confirmation dialog names the trip and the
		// group type.
		MainActivity main = Host.startTrip(0);
		assertEquals("You chose the trip Old Town walk for FAMILY. Start it?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// MainActivity receives the choice as extras: trip 101, type FAMILY and group 5. The `0`
		// defaults make a missing extra fail the assertion.
		Intent chosen = main.getIntent();
		assertEquals(101L, chosen.getLongExtra("trip-id", 0));
		assertEquals("FAMILY", chosen.getStringExtra("trip-type"));
		assertEquals(5L, chosen.getLongExtra("group-id", 0));

		assertEquals("Warsaw", ((TextView) main.findViewById(R.id.trip_name)).getText().toString());
		assertEquals("Old Town walk", ((TextView) main.findViewById(R.id.trip_description)).getText().toString());
		assertTrue(((ImageView) main.findViewById(R.id.main_image)).getDrawable() != null);
		// POIs stored for group 5 show that confirming the trip downloaded its data.
		Cursor pois = app.getContentResolver().query(Poi.CONTENT_URI, null, "group_id=?", new String[] { "5" }, null);
		assertTrue(pois.getCount() > 0);
		pois.close();
		// the VIP expiry check: the restaurant whose gift has expired is no longer VIP
		Cursor vip = app.getContentResolver().query(CommercialPoi.CONTENT_URI, null, "vip=?", new String[] { "1" }, null);
		// Exactly one commercial POI keeps `vip=1`.
		assertEquals(1, vip.getCount());
		vip.close();
	}

	/** A later start, after a first run of the trip; the stored trip was last updated at the given time. */
	private TripChoiceActivity laterStart(long lastUpdate) throws Exception {
		// The first run stores trip 101, and then its `last_timestamp` is overwritten with the
		// given value in seconds.
		Host.startTrip(0);
		ContentValues v = new ContentValues();
		v.put("last_timestamp", lastUpdate);
		app.getContentResolver().update(Trip.CONTENT_URI, v, "_id=?", new String[] { "101" });
		// A new process followed by a fresh choice screen stands for the user relaunching the app
		// with the stored trip in place.
		Host.newProcess();
		TripChoiceActivity choice = Robolectric.buildActivity(TripChoiceActivity.class).setup().get();
		Host.settle();
		return choice;
	}

	@Test
	public void aLaterStartOpensTheStoredTripWhenNothingChanged() throws Exception {
		// Passing the current time in seconds marks the stored trip as current, so the choice
		// screen starts MainActivity for trip 101 and finishes itself.
		TripChoiceActivity choice = laterStart(System.currentTimeMillis() / 1000);
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101L, next.getLongExtra("trip-id", 0));
		assertTrue(choice.isFinishing());
	}

	@Test
	public void aLaterStartDownloadsTheTripsAgainWhenTheServerHasAnUpdate() throws Exception {
		// 1600000000 seconds is older than the server's trip, so this start takes the update path.
		TripChoiceActivity choice = laterStart(1600000000L);
		// the update cleared the first-start flag and the trips came again, with a new timestamp
		assertTrue(!PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_not_first_start", true));
		Cursor trip = app.getContentResolver().query(Trip.CONTENT_URI, null, "_id=?", new String[] { "101" }, null);
		trip.moveToFirst();
		// The downloaded row replaced the old timestamp with a larger one.
		assertTrue(trip.getLong(trip.getColumnIndexOrThrow("last_timestamp")) > 1600000000L);
		trip.close();
		// then the stored trip opens
		assertEquals(101L, shadowOf(choice).getNextStartedActivity().getLongExtra("trip-id", 0));
	}

	@Test
	public void aStartWithNoNetworkShowsTheNoInternetDialog() throws Exception {
		// A null active network info is how the shadow connectivity manager reports no connection
		// at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(TripChoiceActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's text is compared with the string resource, so the check holds in any locale
		// the resources cover.
		assertEquals(app.getString(R.string.NoInternetConnection), shadowOf(dialog).getMessage().toString());
	}
}
