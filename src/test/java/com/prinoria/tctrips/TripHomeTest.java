package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.server.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Trip home → about trip, and its 4.0 about and prepare views, in the trip's mode. */
@RunWith(RobolectricTestRunner.class)
public class TripHomeTest {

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

	private boolean shown(int id) {
		return main.findViewById(id).isShown();
	}

	@Test
	public void aboutTripShowsTheTextsOfTheTripsModeIn40AboutAndPrepare() throws Exception {
		main = Host.startTrip(0); // the family mode
		main.findViewById(R.id.about_trip).performClick();
		assertTrue(shown(R.id.about_trip_tab));
		assertFalse(shown(R.id.trip_tab));
		assertEquals("Old Town walk", text(R.id.header_text));
		// the first three lines of the preparation text
		assertEquals("Walk of about 2 km, with children.\nComfortable shoes.\nCafés on the Market Square.\n",
				text(R.id.about_trip_text));

		main.findViewById(R.id.new40About).performClick();
		assertTrue(shown(R.id.about40_trip_tab));
		assertEquals("The Old Town with children.\n\nStart at the Castle Square and end at the Barbican walls.",
				text(R.id.about40_text));
		main.onBackPressed();
		assertTrue(shown(R.id.about_trip_tab));

		main.findViewById(R.id.new40Prepare).performClick();
		assertTrue(shown(R.id.prepare40_trip_tab));
		assertEquals("Walk of about 2 km, with children.\nComfortable shoes.\nCafés on the Market Square.",
				text(R.id.prepare40_text));
		main.findViewById(R.id.button_left).performClick();
		assertTrue(shown(R.id.trip_tab));

	}

	@Test
	public void theTripChosenForOneShowsTheSingleModesTexts() throws Exception {
		Host.grantPermissions();
		TripChoiceActivity choice = Robolectric.buildActivity(TripChoiceActivity.class).setup().get();
		Host.settle();
		choice.findViewById(R.id.search_trip_group_single).performClick();
		Host.settle();
		shadowOf((ListView) choice.findViewById(R.id.listoftrips)).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
		Host.settle();
		main.findViewById(R.id.about_trip).performClick();
		main.findViewById(R.id.new40About).performClick();
		assertEquals("The Old Town on your own.\n\nStart at the Castle Square and end at the Barbican walls.",
				text(R.id.about40_text));
		assertEquals("Walk of about 2 km, on your own.\nComfortable shoes.\nCafés on the Market Square.",
				text(R.id.prepare40_text));
	}
}
