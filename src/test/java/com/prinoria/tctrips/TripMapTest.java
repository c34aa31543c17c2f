/*
 * Exercises the trip map in MainActivity. It covers the POI and VIP restaurant markers, the area
 * polygon, the camera, the slider and the info windows. It covers the POI information with its
 * photos, dots, swipe, info dialog, zoom and nearby VIP list, and the next-POI sequence through to
 * the rating. It also covers the route options with their distance limits, and the return from AR
 * for a result. Native graphics mode is required because `states` reads pixels from the marker
 * icons. The private `map` field is reached by reflection. `click` and `fix` settle the host after
 * each step, so every assertion sees the result of that step. `startAtFirstPoi` brings a test to
 * the first POI's information with earlier intents drained.
 */
package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.activity.AR;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.server.MakerServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The trip map, its POI information, next POI, the route options and the trip rating (A.8, A.9, A.15). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripMapTest {

	/**
	 * Each test begins in a new process with MakerServer running and stops the server afterwards.
	 */
	@Before
	public void startServer() throws Exception {
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stopServer() {
		MakerServer.stop();
	}

	/**
	 * Reads MainActivity's private `map` field by reflection; renaming that field makes every test
	 * here fail with `NoSuchFieldException`.
	 */
	private static GoogleMap map(MainActivity main) throws Exception {
		Field f = MainActivity.class.getDeclaredField("map");
		f.setAccessible(true);
		return (GoogleMap) f.get(main);
	}

	/**
	 * Settling after each click lets posted work and server replies finish before the caller
	 * asserts.
	 */
	private static void click(View root, int id) throws Exception {
		root.findViewById(id).performClick();
		Host.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The state each POI marker shows, read from its icon's colour: past, next or present. */
	private static String states(GoogleMap map, int count) {
		// Only the first `count` markers are read, because the VIP restaurant marker follows the
		// POIs. The pixel at (2, 2) decides the state: red above 200 is "next"; otherwise green
		// more than 40 above red is "present"; anything else is "past". For example, red 60 and
		// green 150 gives "present" (150 > 100), while red 60 and green 90 gives "past".
		List<String> states = new ArrayList<String>();
		for (Marker m : map.getMarkers().subList(0, count)) {
			int c = m.getOptions().getIcon().getBitmap().getPixel(2, 2);
			states.add(Color.red(c) > 200 ? "next" : Color.green(c) > Color.red(c) + 40 ? "present" : "past");
		}
		return String.join(",", states);
	}

	/**
	 * The tolerance of 1e-6 degrees is roughly a tenth of a metre, so only the exact camera target
	 * passes.
	 */
	private static void assertCamera(GoogleMap map, double lat, double lng) {
		LatLng target = map.getCameraPosition().target;
		assertEquals(lat, target.latitude, 1e-6);
		assertEquals(lng, target.longitude, 1e-6);
	}

	/** The host gives the app a location fix, as the location providers do. */
	private static void fix(double lat, double lng) throws Exception {
		// The fix is stamped with the current time and delivered through the shadow location
		// manager, then the host is settled so the app's listener has run.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		Host.settle();
	}

	/** A finger swipe across the photo's gesture overlay, from x0 to x1. */
	private static void swipe(View overlay, float x0, float x1) {
		// A down event, then 20 moves 10 ms apart and evenly spaced from x0 to x1, then the up
		// event at 220 ms. From 400 to 50, each move goes 17.5 px left, and y alternates between
		// 300 and 301. Two seconds of main looper time let the flip finish.
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		for (int i = 1; i <= 20; i++)
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, 300 + i % 2, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The trip chosen in the given row, started from its home, with the first POI's popup tapped. */
	private static MainActivity startAtFirstPoi(int row) throws Exception {
		// `Host.startTrip(row)` returns with the trip home open and the trip confirmed.
		MainActivity main = Host.startTrip(row);
		while (shadowOf(main).getNextStartedActivity() != null);
		// Starting the trip centres the camera on the first marker at zoom 15 with its popup open;
		// calling the info window listener directly then opens that POI's information.
		click(main.findViewById(R.id.trip_tab), R.id.start_trip_button);
		Marker first = map(main).getMarkers().get(0);
		// the camera is on the first POI and its popup is open
		assertCamera(map(main), first.getPosition().latitude, first.getPosition().longitude);
		assertEquals(15.0f, map(main).getCameraPosition().zoom, 0);
		assertNotNull(first.getInfoWindow());
		map(main).getOnInfoWindowClickListener().onInfoWindowClick(first);
		Host.settle();
		return main;
	}

	private static View poiInfo(MainActivity main) {
		return main.findViewById(R.id.poi_information_tab);
	}

	private static View mapView(MainActivity main) {
		return main.findViewById(R.id.start_map_tab);
	}

	@Test
	public void tripMapShowsNumberedPoiMarkersTheAreaTheSliderAndInfoWindows() throws Exception {
		// Row 0 is the family trip 101.
		MainActivity main = Host.startTrip(0);
		// a gift of a restaurant the guide does not list adds no marker
		ContentValues gift = new ContentValues();
		// The gift row carries trip 101 but names no restaurant the guide lists, so the marker
		// list must stay at three POIs plus one restaurant.
		gift.put("_id", 999);
		gift.put("trip_id", 101);
		gift.put("gift_name", "Free tea");
		main.getContentResolver().insert(RestaurationDetails.CONTENT_URI, gift);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		// Settles after the second tab of the tab host, the map, is selected.
		Host.settle();
		GoogleMap map = map(main);
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			titles.add(m.getOptions().getTitle());
		// the trip's POIs in order, then its VIP restaurant
		assertEquals(List.of("Castle Square", "Old Town Market Square", "Barbican", "Under the Clock"), titles);
		// Before anything is picked, the first POI is present and the other two are next.
		assertEquals("present,next,next", states(map, 3));
		// the area is the triangle of the three POIs, closed
		List<LatLng> area = map.getPolygons().get(0).getOptions().getPoints();
		// Four points with the last repeating the first close the triangle; only the latitudes are
		// compared.
		assertEquals(4, area.size());
		assertEquals(area.get(0).latitude, area.get(3).latitude, 0);
		// Sorting makes the corner check independent of the order in which the polygon lists its
		// points.
		List<Double> corners = new ArrayList<Double>();
		for (LatLng p : area.subList(0, 3))
			corners.add(p.latitude);
		corners.sort(null);
		assertEquals(List.of(52.2479, 52.2497, 52.2518), corners);
		// the camera fits the POIs
		assertCamera(map, (52.2479 + 52.2518) / 2, (21.0084 + 21.0136) / 2);
		// The camera target is the midpoint of the POIs' latitude and longitude extremes, and the
		// slider holds one row per POI.
		ListView slider = (ListView) main.findViewById(R.id.slider_list);
		assertEquals(3, slider.getAdapter().getCount());

		// The popup of marker 1 uses the POI's name as its title and its route hint as its
		// snippet.
		Marker market = map.getMarkers().get(1);
		market.showInfoWindow();
		assertEquals("Old Town Market Square", text(market.getInfoWindow(), R.id.poi_popup_item_title));
		assertEquals("Walk up Świętojańska street.", text(market.getInfoWindow(), R.id.poi_popup_item_snippet));

		// a POI picked in the slider becomes the present one, the one left is past
		shadowOf(slider).performItemClick(2);
		// Picking row 2 makes the third POI present and the first past, while the middle one stays
		// next, so skipped POIs are not marked visited. The camera moves to the third POI at
		// 52.2518, 21.0084.
		Host.settle();
		assertEquals("past,next,present", states(map(main), 3));
		assertCamera(map, 52.2518, 21.0084);

		// the restaurant's window tells its gift and opens its information, logged as seen on the trip map
		Marker restaurant = map.getMarkers().get(3);
		// Marker 3 is the VIP restaurant; its popup shows the gift's name after "Gift: ".
		restaurant.showInfoWindow();
		assertEquals("Gift: Free dessert", text(restaurant.getInfoWindow(), R.id.poi_popup_item_gift));
		map.getOnInfoWindowClickListener().onInfoWindowClick(restaurant);
		Host.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.commercepoi_information_tab).getVisibility());
		// The analytics event is looked for in the Robolectric log under its agent's tag, so only
		// the prefix is matched.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.startsWith("event 51_TM")));
		// the header's back returns to the trip map, as the device's back does
		click(main.getWindow().getDecorView(), R.id.button_left);
		assertTrue(mapView(main).isShown() && main.findViewById(R.id.slider).isShown());
		assertTrue(!main.findViewById(R.id.commercepoi_information_tab).isShown() && !main.findViewById(R.id.mapListCityMapButton).isShown());

		// the info window opens the POI's information
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
		// Tapping a POI's info window opens its information tab, named after that POI.
		Host.settle();
		assertEquals(View.VISIBLE, poiInfo(main).getVisibility());
		assertEquals("Old Town Market Square", text(poiInfo(main), R.id.poi_name));
	}

	@Test
	public void poiInformationShowsTheModeTextsPhotosWithDotsAndGesturesInfoZoomAndNearbyVipRestaurants() throws Exception {
		// Row 1 is the second trip, whose marker 1 is Holy Cross Church.
		MainActivity main = Host.startTrip(1);
		click(main.findViewById(R.id.trip_tab), R.id.start_trip_button);
		GoogleMap map = map(main);
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
		Host.settle();
		View info = poiInfo(main);
		assertEquals("Holy Cross Church", text(info, R.id.poi_name));
		assertEquals("1", text(info, R.id.poi_position));
		assertEquals("Chopin's heart", text(info, R.id.poi_address));
		assertEquals("The church that keeps Chopin's heart.\n\nTip: look up.", text(info, R.id.poi_description));

		// The flipper holds one child per photo, and there is one dot per child; the dot of the
		// shown photo is white and the others gray.
		ViewFlipper flipper = (ViewFlipper) info.findViewById(R.id.view_flipper);
		LinearLayout dots = (LinearLayout) info.findViewById(R.id.image_count);
		assertEquals(2, flipper.getChildCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(Color.WHITE, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
		GestureOverlayView overlay = (GestureOverlayView) info.findViewById(R.id.gesture_view);
		// A right-to-left swipe advances the flipper from child 0 to child 1, and the white dot
		// moves with it.
		swipe(overlay, 400, 50);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(Color.GRAY, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) dots.getChildAt(1)).getCurrentTextColor());

		// The info button opens a custom dialog view with the shown photo's title and text.
		click(info, R.id.info);
		View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("The nave", text(dialog, R.id.title));
		assertEquals("Where the heart rests", text(dialog, R.id.text));
		// The dialog is dismissed here so that the later check, which reads the same latest
		// dialog, can tell that no new one was shown.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The zoom button starts the pinch-zoom screen with the photo's file path and the POI's id
		// 22.
		click(info, R.id.zoom);
		Intent zoom = shadowOf(main).getNextStartedActivity();
		assertEquals(PoiInfoPitchZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringExtra("path").endsWith("/6/22/poi_23.jpg"));
		assertEquals(22L, zoom.getLongExtra("poi-id", 0));

		// The nearby VIP list is shown with the one restaurant of this trip.
		ListView vip = (ListView) info.findViewById(R.id.commercial_lv);
		assertEquals(View.VISIBLE, vip.getVisibility());
		assertEquals(1, vip.getAdapter().getCount());

		// a POI without photos: its info icon has no photo to tell of
		main.getContentResolver().delete(Photo.CONTENT_URI, "poi_id=?", new String[] { "21" });
		// With the photos of POI 21 deleted, marker 0 opens with an empty flipper. The info button
		// then opens no dialog, so the latest dialog is still the dismissed one.
		map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));
		Host.settle();
		assertEquals(0, flipper.getChildCount());
		click(info, R.id.info);
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The first tap on directions, before any fix reached the app, starts from the device's last known fix. */
	@Test
	public void theFirstDirectionsBeforeAnyFixStartFromTheLastKnownOne() throws Exception {
		// The choice flow is run by hand instead of through `startAtFirstPoi`, so the directions
		// are asked for before any earlier location handling.
		Host.grantPermissions();
		TripChoiceActivity choice = Robolectric.buildActivity(TripChoiceActivity.class).setup().get();
		Host.settle();
		shadowOf((ListView) choice.findViewById(R.id.listoftrips)).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
		Host.settle();
		click(main.findViewById(R.id.trip_tab), R.id.start_trip_button);
		map(main).getOnInfoWindowClickListener().onInfoWindowClick(map(main).getMarkers().get(0));
		Host.settle();
		// The position given through `Host.locate` must become the directions' source latitude
		// even though no fix has reached the app.
		Host.locate(52.2297, 21.0122);
		click(poiInfo(main), R.id.route_to_poi_information);
		click(poiInfo(main), R.id.googleDir);
		Intent dir = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleDirectionsActivity.class.getName(), dir.getComponent().getClassName());
		// The source latitude travels as a double extra, compared here to 1e-9.
		assertEquals(52.2297, dir.getDoubleExtra("src-point-lan", 0), 1e-9);
	}

	@Test
	public void nextPoiMarksTheCurrentOneVisitedAndMovesOnUntilTheRatingWhoseYesOpensTheStoreAndNoGoesHome() throws Exception {
		// The sequence alternates between two screens. `next_poi` on the POI information marks the
		// present POI visited and returns to the map centred on the next one with its popup open.
		// `next_poi` on the map bar opens the present POI's information.
		MainActivity main = startAtFirstPoi(0);
		GoogleMap map = map(main);
		assertEquals("Castle Square", text(poiInfo(main), R.id.poi_name));
		click(poiInfo(main), R.id.next_poi);
		assertEquals(View.VISIBLE, mapView(main).getVisibility());
		assertEquals("past,present,next", states(map, 3));
		assertCamera(map, 52.2497, 21.0122);
		assertNotNull(map.getMarkers().get(1).getInfoWindow());

		click(mapView(main), R.id.next_poi);
		assertEquals("Old Town Market Square", text(poiInfo(main), R.id.poi_name));
		click(poiInfo(main), R.id.next_poi);
		assertEquals("past,past,present", states(map, 3));
		// On the last POI, the information's next button reads Finish, and tapping it shows the
		// rating header.
		click(mapView(main), R.id.next_poi);
		assertEquals(main.getString(R.string.Finish), text(poiInfo(main), R.id.next_poi));
		click(poiInfo(main), R.id.next_poi);
		assertEquals(View.VISIBLE, poiInfo(main).findViewById(R.id.rateTripHeader).getVisibility());

		// "Yes" opens the app's own store page as a VIEW intent built from the package name.
		click(poiInfo(main), R.id.rateTripYes);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

		// Finishing again shows the rating once more; "No" switches the tab host to tab 0 and
		// shows the trip home.
		click(poiInfo(main), R.id.next_poi);
		click(poiInfo(main), R.id.rateTripNo);
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(View.VISIBLE, main.findViewById(R.id.trip_tab).getVisibility());
	}

	@Test
	public void routeOptionsOfferDirectionsAndArAndArsResultReturnsToThePoi() throws Exception {
		// Near the first POI, the route options show both directions and AR.
		MainActivity main = startAtFirstPoi(0);
		View info = poiInfo(main);
		click(info, R.id.route_to_poi_information);
		assertEquals(View.VISIBLE, info.findViewById(R.id.googleDir).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.arDir).getVisibility());

		// The directions intent carries the source as a double and the destination as strings,
		// plus group 5.
		click(info, R.id.googleDir);
		Intent dir = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleDirectionsActivity.class.getName(), dir.getComponent().getClassName());
		assertEquals(52.2297, dir.getDoubleExtra("src-point-lan", 0), 1e-9);
		assertEquals("52.2479", dir.getStringExtra("dest-point-lan"));
		assertEquals("21.0136", dir.getStringExtra("dest-point-long"));
		assertEquals(5L, dir.getLongExtra("group-id", 0));

		// AR gets the trip path 11 as a serializable Long and mode 1 for a trip POI.
		click(info, R.id.route_to_poi_information);
		click(info, R.id.arDir);
		Intent ar = shadowOf(main).getNextStartedActivity();
		assertEquals(AR.class.getName(), ar.getComponent().getClassName());
		assertEquals(11L, ar.getSerializableExtra("path"));
		assertEquals(1, ar.getIntExtra("ar-mode", 0));

		// a nearby VIP restaurant, its way to, and AR for a result: back in AR returns to the POI
		shadowOf((ListView) info.findViewById(R.id.commercial_lv)).performItemClick(0);
		// Settles after the first nearby restaurant is picked, which opens the commerce
		// information tab.
		Host.settle();
		View commerce = main.findViewById(R.id.commercepoi_information_tab);
		click(commerce, R.id.croute_to_poi_information);
		// AR from the restaurant's way-to panel is started for a result with request code 100. The
		// AR screen is then built from that intent and backed out of, and its result is fed back
		// to MainActivity, which must return to the POI it came from.
		click(commerce.findViewById(R.id.rl_way_to), R.id.arDir);
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, forResult.requestCode);
		ActivityController<AR> arScreen = Robolectric.buildActivity(AR.class, forResult.intent).setup();
		arScreen.get().onBackPressed();
		shadowOf(main).receiveResult(forResult.intent, shadowOf(arScreen.get()).getResultCode(), shadowOf(arScreen.get()).getResultIntent());
		Host.settle();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("Castle Square", text(info, R.id.poi_name));
	}

	@Test
	public void directionsAreOfferedWithin500KmAndArWithin10Km() throws Exception {
		// Moves to the second POI first, so the map bar's AR and directions refer to a POI 2 km
		// away.
		MainActivity main = startAtFirstPoi(0);
		click(poiInfo(main), R.id.next_poi);
		View bar = mapView(main);
		// AR from the map: 2 km from the next POI
		click(bar, R.id.route_to_poi);
		click(bar, R.id.arDir);
		assertEquals(AR.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// a fix 20 km away, heard when the directions ask for one: too far for AR
		click(bar, R.id.route_to_poi);
		// The directions tap is what makes the app listen for a fix, so each new fix below is
		// preceded by one. Its started intent is drained so the later null check sees only the AR
		// attempt.
		click(bar, R.id.googleDir);
		shadowOf(main).getNextStartedActivity();
		fix(52.41, 21.0136);
		click(bar, R.id.route_to_poi);
		// Too far for AR: a dialog shows the distance text and no activity is started.
		click(bar, R.id.arDir);
		assertEquals(main.getString(R.string.ARDistance),
				text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), R.id.text));
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// 400 km away, the POI information still offers directions; 600 km away it does not
		click(bar, R.id.next_poi);
		// One degree of latitude is about 111.2 km, so an offset of 3.6° is about 400 km and 5.4°
		// about 600 km. The directions option is visible at the first distance and gone at the
		// second.
		View info = poiInfo(main);
		click(info, R.id.route_to_poi_information);
		click(info, R.id.googleDir);
		shadowOf(main).getNextStartedActivity();
		fix(52.2479 - 3.6, 21.0136);
		click(info, R.id.route_to_poi_information);
		assertEquals(View.VISIBLE, info.findViewById(R.id.googleDir).getVisibility());
		click(info, R.id.googleDir);
		shadowOf(main).getNextStartedActivity();
		fix(52.2479 - 5.4, 21.0136);
		click(info, R.id.route_to_poi_information);
		assertEquals(View.GONE, info.findViewById(R.id.googleDir).getVisibility());
	}
}
