/*
 * Checks MainActivity's trip home, its about tab with the 4.0 about and prepare sub-views, and the
 * short about text, each in the mode the trip was chosen for. Each test starts a new process and
 * MakerServer, stopped afterwards. The `text` and `shown` helpers read views from the `main`
 * field, so each test assigns `main` before using them. Further tests reopen the trip after
 * editing its stored preparation text, after a locale change, and after the screen is destroyed.
 * The last test chooses the single group on the choice screen rather than the family default.
 */
package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;
import android.widget.ListView;
import android.widget.TextView;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.server.MakerServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Trip home → about trip, and its 4.0 about and prepare views, in the trip's mode. */
@RunWith(RobolectricTestRunner.class)
public class TripHomeTest {

	/**
	 * Set by each test, usually from `Host.startTrip`, and read by both helpers; it is reassigned
	 * whenever a test rebuilds the activity.
	 */
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stopServer() {
		MakerServer.stop();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * `isShown()` is true only when the view and every ancestor are visible and attached, so a
	 * hidden parent tab makes it false.
	 */
	private boolean shown(int id) {
		return main.findViewById(id).isShown();
	}

	@Test
	public void aboutTripShowsTheTextsOfTheTripsModeIn40AboutAndPrepare() throws Exception {
		// Row 0 opens the trip in family mode, so the family texts are expected throughout.
		main = Host.startTrip(0); // the family mode
		// The about button replaces the trip tab with the about tab, whose header names the trip.
		main.findViewById(R.id.about_trip).performClick();
		assertTrue(shown(R.id.about_trip_tab));
		assertFalse(shown(R.id.trip_tab));
		assertEquals("Old Town walk", text(R.id.header_text));
		// the first three lines of the preparation text
		assertEquals("Walk of about 2 km, with children.\nComfortable shoes.\nCafés on the Market Square.\n",
				text(R.id.about_trip_text));

		// The 4.0 about view opens over the about tab, and the device back returns to the about
		// tab, not to the trip home.
		main.findViewById(R.id.new40About).performClick();
		assertTrue(shown(R.id.about40_trip_tab));
		assertEquals("The Old Town with children.\n\nStart at the Castle Square and end at the Barbican walls.",
				text(R.id.about40_text));
		main.onBackPressed();
		assertTrue(shown(R.id.about_trip_tab));

		// The prepare view shows the same three lines as the short about text, but without the
		// trailing newline.
		main.findViewById(R.id.new40Prepare).performClick();
		assertTrue(shown(R.id.prepare40_trip_tab));
		assertEquals("Walk of about 2 km, with children.\nComfortable shoes.\nCafés on the Market Square.",
				text(R.id.prepare40_text));
		// The header's left button from the prepare view goes straight to the trip home.
		main.findViewById(R.id.button_left).performClick();
		assertTrue(shown(R.id.trip_tab));

	}

	/** Opened again, a trip whose preparation text is one line shows that line as its short about text. */
	@Test
	public void aOneLinePreparationTextIsTheWholeShortAboutText() throws Exception {
		// After a first start, the family text of trip 101 is replaced by a single line, and
		// MainActivity is rebuilt with the same intent so it reads the edited row.
		main = Host.startTrip(0);
		ContentValues one = new ContentValues();
		one.put(Trip.FAMILY, "Walk of about 2 km, with children.");
		// The row is addressed through its id appended to the URI, so the selection arguments are
		// null.
		main.getContentResolver().update(ContentUris.withAppendedId(Trip.CONTENT_URI, 101), one, null, null);
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		Host.settle();
		// The one line comes back with a newline, the same line ending as each of the three lines
		// in the family-mode case.
		assertEquals("Walk of about 2 km, with children.\n", text(R.id.about_trip_text));
	}

	/** Opened again after the device's language changed, the trip gets its POIs in the new language. */
	@Test
	public void aLanguageChangeDownloadsThePoisAgainInTheNewLanguage() throws Exception {
		main = Host.startTrip(0);
		// `Locale.setDefault` is JVM-wide, so the `finally` restores English and later tests are
		// not run in Polish.
		Locale.setDefault(new Locale("pl"));
		try {
			main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
			Host.settle();
			assertTrue(shown(R.id.trip_tab));
			main.findViewById(R.id.start_trip_button).performClick();
			Host.settle();
			ListView slider = (ListView) main.findViewById(R.id.slider_list);
			// After the trip is started in Polish, the slider still has the trip's three POIs, and
			// the first carries its Polish name.
			assertEquals(3, slider.getAdapter().getCount());
			assertEquals("Plac Zamkowy", ((TextView) slider.getAdapter().getView(0, null, slider).findViewById(R.id.poi_name)).getText().toString());
		} finally {
			Locale.setDefault(Locale.ENGLISH);
		}
	}

	/** A destroyed screen hears no more download progress. */
	@Test
	public void aDestroyedScreenNoLongerFollowsTheDownloadProgress() throws Exception {
		// Records the bar's progress, destroys the activity, and then sends both progress
		// broadcasts; the bar must keep the recorded value.
		main = Host.startTrip(0);
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progress_bar);
		int progress = bar.getProgress();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ProgressBarIntentTag").setFlags(4));
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ProgressBarUpdateIntentTag"));
		// LocalBroadcastManager delivers through the main looper, so idling it runs any receivers
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(progress, bar.getProgress());
	}

	@Test
	public void theTripChosenForOneShowsTheSingleModesTexts() throws Exception {
		// This test builds the choice flow by hand instead of using `Host.startTrip`, so it can
		// select the single group before picking row 0.
		Host.grantPermissions();
		TripChoiceActivity choice = Robolectric.buildActivity(TripChoiceActivity.class).setup().get();
		Host.settle();
		choice.findViewById(R.id.search_trip_group_single).performClick();
		Host.settle();
		shadowOf((ListView) choice.findViewById(R.id.listoftrips)).performItemClick(0);
		// The positive button confirms the trip; idling the looper lets the resulting activity
		// start be recorded so it can be read from the shadow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
		Host.settle();
		// The about button and then the 4.0 about view; the prepare text is read from the same
		// screen without opening it.
		main.findViewById(R.id.about_trip).performClick();
		main.findViewById(R.id.new40About).performClick();
		assertEquals("The Old Town on your own.\n\nStart at the Castle Square and end at the Barbican walls.",
				text(R.id.about40_text));
		assertEquals("Walk of about 2 km, on your own.\nComfortable shoes.\nCafés on the Market Square.",
				text(R.id.prepare40_text));
	}
}
