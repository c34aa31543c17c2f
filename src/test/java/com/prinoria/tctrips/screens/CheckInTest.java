/*
 * Drives the check-in form for commercial POIs. Each test opens CheckInFormActivity the way a
 * POI's check-in button does, fills it, presses the post button, and then reads the diary rows and
 * the Flurry event log. It covers a gift restaurant with camera and gallery photos, a gallery
 * source without a file path, and a museum posted through Facebook. It also checks that a
 * destroyed screen stops listening for the location.
 */
package com.prinoria.tctrips.screens;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.CheckInFormActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class CheckInTest extends ScreenTest {

	/**
	 * Kept so a test can drive the screen through pause, stop and destroy.
	 */
	ActivityController<CheckInFormActivity> screen;

	/** As the check-in button of a commercial POI builds it (MainActivity.CheckInPoiListener). */
	CheckInFormActivity checkIn(String poiId) throws Exception {
		download(5);
		Intent i = new Intent(app, CheckInFormActivity.class);
		i.putExtra("poi-id", poiId);
		i.putExtra("trip-type", "SINGLE");
		i.putExtra("trip-id", 101L);
		// setup() takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(CheckInFormActivity.class, i).setup();
		return screen.get();
	}

	static String text(CheckInFormActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Flurry events are read from the log. For example, "event 51_CI ..." yields "51_CI".
	 */
	static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("event "))
				events.add(item.msg.split(" ")[1]);
		return events;
	}

	@After
	public void signOut() {
		// Clearing the token keeps the next test signed out of Facebook.
		FacebookSdk.setTestAccessToken(null);
	}

	@Test
	public void giftRestaurantWithCameraThenGalleryPhoto() throws Exception {
		CheckInFormActivity a = checkIn("51");
		assertEquals("Under the Clock", text(a, R.id.POI_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tctrips_icon_vip).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_poiText).getVisibility());
		// The gift restaurant shows the VIP icon and a text that starts with "Pierogi".
		assertTrue(text(a, R.id.tv_poiText).startsWith("Pierogi"));

		String photo = answerCamera(a);
		assertTrue(photo.startsWith("/sdcard/TcTrips Diary/"));
		assertTrue(showsPhoto(a));
		// The gallery photo replaces the camera photo, and the saved post holds the gallery path.
		photo = answerGallery(a);
		a.findViewById(R.id.addPostButton).performClick();
		assertEquals(asList("Under the Clock, " + photo + ", 101"), diary("location", "img", "trip_id"));
		// Check-in at POI 51 logs "CheckIn" followed by "51_CI".
		assertEquals(asList("CheckIn", "51_CI"), events());
		assertTrue(a.isFinishing());

		// the finished screen is destroyed and listens for the location no more
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(location).getLocationUpdateListeners().contains(a));
		screen.pause().stop().destroy();
		// Destroying the finished screen removes it from the location listeners.
		assertFalse(shadowOf(location).getLocationUpdateListeners().contains(a));
	}

	/** A gallery source that gives no file path: the picture is copied into the diary's folder and saved. */
	@Test
	public void galleryPhotoWithoutAFilePath() throws Exception {
		postsACopyOfAPictureWithoutAFilePath(checkIn("51"));
	}

	/** A museum has no gift: its name is editable; Facebook needs an account; no photo is asked for. */
	@Test
	public void museumThroughFacebookWithoutPhoto() throws Exception {
		CheckInFormActivity a = checkIn("41");
		// A museum shows its name in the editable field, and no VIP icon appears.
		assertEquals("National Museum", text(a, R.id.et_poiname));
		assertEquals(View.GONE, a.findViewById(R.id.tctrips_icon_vip).getVisibility());
		((ToggleButton) a.findViewById(R.id.tb_facebook)).setChecked(true);
		a.findViewById(R.id.addPostButton).performClick();
		// With Facebook on but no account, nothing is saved and the screen stays open.
		assertTrue(diary("_id").isEmpty());
		assertFalse(a.isFinishing());

		FacebookSdk.setTestAccessToken("token");
		a.findViewById(R.id.addPostButton).performClick();
		// Signed in, the post is saved with the museum's name and an empty image.
		assertEquals(asList("National Museum, "), diary("location", "img"));
		assertEquals(asList("CheckIn"), events());
	}
}
