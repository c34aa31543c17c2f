/*
 * Robolectric tests that drive the city guide the way a user would. Each test starts trip 0
 * through Host, clicks through the about-city list, a category's lists, the commercial POI card
 * and the map, and checks what the adapters draw. Setup and teardown run MakerServer around every
 * test, fix feeds a GPS position through the shadow location manager, and addRestaurants inserts
 * extra commercial POIs before the category is opened so that distance paging can be measured.
 */
package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.Marker;
import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.activity.AR;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.server.MakerServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The city guide: about city, the categories, a category's POIs and a commercial POI's card. */
@RunWith(RobolectricTestRunner.class)
public class CityGuideTest {

	/**
	 * Set at the start of each test by Host.startTrip(0); every view helper reads from it, so none
	 * may run before that.
	 */
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		// Host.newProcess runs before MakerServer.start for every test, and stopServer stops the
		// server after each one, pass or fail.
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stopServer() {
		MakerServer.stop();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** A view of the commercial POI card (the trip POI card has views of the same ids). */
	private View card(int id) {
		// Searching under commercepoi_information_tab rather than main, whose findViewById returns
		// the first view with that id anywhere in the layout.
		return view(R.id.commercepoi_information_tab).findViewById(id);
	}

	/** The rows of a list as its adapter draws them: each row's shown texts joined by "|". */
	private List<String> rows(int listId) {
		ListView list = (ListView) view(listId);
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			rows.add(texts(a.getView(i, null, list)));
		return rows;
	}

	private static String texts(View v) {
		// A TextView that is INVISIBLE or GONE counts as empty, so a row whose gift line is hidden
		// reads like "Milk Bar|Polish|Distance from you: 88 m".
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		StringBuilder sb = new StringBuilder();
		// Views that are neither TextView nor ViewGroup, such as an ImageView, add no text, and
		// empty children are skipped so no "||" appears.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty())
				sb.append(sb.length() > 0 ? "|" : "").append(t);
		}
		return sb.toString();
	}

	/** A fix from the GPS, as the location manager delivers it to the app's listeners. */
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling the main looper runs any work the listeners posted, so the new position is in use
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Trip home → city guide → the category in the given row. */
	private void openCategory(int row) throws Exception {
		view(R.id.about_city_lo).performClick();
		// Row 0 is the About-city entry, so row 2 is Museums and row 4 is Restaurants, as the
		// first test shows.
		shadowOf((ListView) view(R.id.listCategory)).performItemClick(row);
		Host.settle();
	}

	private Intent started() {
		// Each call removes the intent it returns, so consecutive calls see activities in the
		// order they were started.
		return shadowOf(main).getNextStartedActivity();
	}

	/** A finger drawing a horizontal stroke on the photo's gesture overlay. */
	private void swipe(float fromX, float toX) {
		GestureOverlayView overlay = (GestureOverlayView) card(R.id.cgesture_view);
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		// Twenty moves over 200 ms, then the lift at 220 ms; swipe(400, 60) steps x by -17 each
		// time (383, 366, … 60), with y alternating between 301 and 300.
		for (int i = 1; i <= 20; i++)
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 20, 300 + (i % 2), 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 300, 0));
		// Advances the main looper's clock by two seconds so that work the gesture posts with a
		// delay runs before the dots are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private int dotColor(int i) {
		// The dot of the shown photo is white and the others gray, as the swipe checks expect.
		return ((TextView) ((ViewGroup) card(R.id.cimage_count)).getChildAt(i)).getCurrentTextColor();
	}

	@Test
	public void theGuideListsTheCategoriesWithTheirCountAndIconAndTheCityText() throws Exception {
		main = Host.startTrip(0);
		view(R.id.about_city_lo).performClick();
		assertTrue(view(R.id.listCategory).isShown());
		assertEquals("GUIDE Warsaw", text(R.id.header_text));
		// The About row has no count; each category row is its name and its POI count, joined by
		// "|".
		assertEquals(List.of("About Warsaw", "Monuments|(1)", "Museums|(2)", "Parks|(1)", "Restaurants|(3)"),
				rows(R.id.listCategory));
		ListView list = (ListView) view(R.id.listCategory);
		ImageView about = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.trip_icon);
		// The About row uses the info1 resource; category icons are only checked to exist.
		assertEquals(R.drawable.info1, shadowOf(about.getDrawable()).getCreatedFromResId());
		ImageView museums = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.trip_icon);
		assertNotNull(museums.getDrawable());

		shadowOf(list).performItemClick(0);
		assertTrue(view(R.id.about_city_tab).isShown());
		assertEquals("Warsaw, the capital of Poland, rebuilt after 1945; its Old Town is on the UNESCO list.",
				text(R.id.about_city_text));

		// a category other than the restaurants: its POIs and logo, no gift list or sub-categories
		openCategory(2);
		assertEquals("Museums", text(R.id.category_title));
		assertNotNull(((ImageView) view(R.id.categoryLogo)).getDrawable());
		assertEquals(List.of("National Museum", "Science Centre"), rows(R.id.listCategoryPois));
		// Only the restaurants (row 4) show the gift list and the sub-category spinner.
		assertFalse(view(R.id.listCategoryPoisVip).isShown());
		assertFalse(view(R.id.sp_subcategory).isShown());
		view(R.id.categoryListToMap).performClick();
		Host.settle();
		assertEquals(List.of("National Museum", "Science Centre"), commercialMarkers());
		// Back from the map returns to the category's POI list, not to the categories.
		main.onBackPressed();
		assertTrue(view(R.id.category_pois_tab).isShown());
	}

	/** The titles of the map's markers other than the trip's POIs. */
	private List<String> commercialMarkers() {
		List<String> titles = new ArrayList<String>();
		for (Marker m : main.map.getMarkers())
			titles.add(m.getOptions().getTitle());
		// These are the trip's own POIs, drawn on the map alongside; removing them leaves the
		// commercial markers.
		titles.removeAll(List.of("Castle Square", "Old Town Market Square", "Barbican"));
		return titles;
	}

	@Test
	public void theRestaurantsShowTheGiftOnesThenTheOthersByDistanceFilteredBySubCategoryAndName() throws Exception {
		main = Host.startTrip(0);
		// Every distance in these tests is measured from this point; addRestaurants places its
		// POIs due north of it.
		fix(52.2297, 21.0122);
		openCategory(4);
		assertTrue(view(R.id.category_pois_tab).isShown());
		assertEquals("Restaurants", text(R.id.category_title));
		// Under the Clock is 2147 m away yet sits in the gift list, while the two others follow
		// nearest first: 88 m, then 773 m.
		assertEquals(List.of("Under the Clock|Gift: Free dessert|Polish,Soups|Distance from you: 2147 m"),
				rows(R.id.listCategoryPoisVip));
		assertEquals(List.of("Milk Bar|Polish|Distance from you: 88 m", "River Café|Café|Distance from you: 773 m"),
				rows(R.id.listCategoryPois));
		assertTrue(view(R.id.restauration_with_gift).isShown());

		view(R.id.categoryInfoButton).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's texts read title, message and button, in that order.
		assertEquals("Introduction|Where to eat; some give a gift.|OK", texts(info.getWindow().getDecorView()));
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Spinner spinner = (Spinner) view(R.id.sp_subcategory);
		// Position 0 shows every sub-category, as selecting it later restores both rows; Café is
		// at position 1.
		assertEquals(4, spinner.getCount());
		assertEquals("Café", spinner.getItemAtPosition(1));
		spinner.setSelection(1);
		Host.settle();
		assertEquals(0, rows(R.id.listCategoryPoisVip).size());
		assertEquals(List.of("River Café|Café|Distance from you: 773 m"), rows(R.id.listCategoryPois));
		// with no gift restaurant left, neither heading shows
		assertFalse(view(R.id.restauration_with_gift).isShown());
		assertFalse(view(R.id.else_restauration).isShown());
		spinner.setSelection(3);
		Host.settle();
		assertEquals(1, rows(R.id.listCategoryPoisVip).size());
		assertEquals(0, rows(R.id.listCategoryPois).size());
		spinner.setSelection(0);
		Host.settle();
		assertEquals(2, rows(R.id.listCategoryPois).size());

		EditText search = (EditText) view(R.id.search_category_poi_edit);
		search.setText("RIVER");
		// The search ignores case: "RIVER" finds River Café and leaves the gift list empty.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
		assertEquals(0, rows(R.id.listCategoryPoisVip).size());
		assertEquals(List.of("River Café|Café|Distance from you: 773 m"), rows(R.id.listCategoryPois));

		// the map button opens the city map with this category's markers only
		view(R.id.categoryListToMap).performClick();
		Host.settle();
		// Tab 2 is the City Map, and the categories bar shows there.
		assertEquals(2, ((TabHost) view(android.R.id.tabhost)).getCurrentTab());
		assertTrue(view(R.id.categories_bar).isShown());
		assertEquals(List.of("Milk Bar", "River Café", "Under the Clock"), commercialMarkers());
	}

	@Test
	public void aGiftRestaurantsCardShowsItsTextsGiftPhotosZoomCheckInAndTheWayTo() throws Exception {
		main = Host.startTrip(0);
		fix(52.2297, 21.0122);
		openCategory(4);
		shadowOf((ListView) view(R.id.listCategoryPoisVip)).performItemClick(0);
		Host.settle();
		assertTrue(view(R.id.commercepoi_information_tab).isShown());
		assertEquals("Under the Clock", text(R.id.cpoi_name));
		assertEquals("Rynek 12", text(R.id.cpoi_address));
		assertEquals("Pierogi and soups in a vaulted cellar.", text(R.id.cpoi_description));
		assertEquals("A dessert with any main course.", text(R.id.cgift_name));
		assertTrue(card(R.id.ccheck).isShown());

		// two photos, one dot each; a swipe to the left shows the next, to the right the previous
		ViewFlipper flipper = (ViewFlipper) card(R.id.cview_flipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals(Color.WHITE, dotColor(0));
		assertEquals(Color.GRAY, dotColor(1));
		swipe(400, 60);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(Color.GRAY, dotColor(0));
		assertEquals(Color.WHITE, dotColor(1));
		swipe(60, 400);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(Color.WHITE, dotColor(0));

		card(R.id.czoom).performClick();
		Intent zoom = started();
		assertEquals(PoiInfoPitchZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getBooleanExtra("commerce-flag", false));
		assertFalse(zoom.getBooleanExtra("gallery_flag", true));
		assertEquals(51, zoom.getIntExtra("poi-id", 0));
		// The zoom screen gets the gift photo's file path, ending in gift_51.jpg for POI 51.
		assertTrue(zoom.getStringExtra("path").endsWith("/12/12/gift_51.jpg"));

		// check-in: 2 km away the distance check refuses; at the door the form opens
		card(R.id.ccheck).performClick();
		// From the fix at 52.2297 the restaurant at 52.2490 is 0.0193° × about 111250 m ≈ 2147 m
		// away, so check-in is refused with a message ending in its name.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" Under the Clock"));
		// Host.locate puts the user at the restaurant, after which the same button starts the
		// check-in form.
		Host.locate(52.2490, 21.0125);
		card(R.id.ccheck).performClick();
		Intent checkIn = started();
		assertEquals(CheckInFormActivity.class.getName(), checkIn.getComponent().getClassName());
		assertEquals("51", checkIn.getStringExtra("poi-id"));
		// Here the POI id arrives as a String but the trip id as a long.
		assertEquals(101L, checkIn.getLongExtra("trip-id", 0));

		card(R.id.croute_to_poi_information).performClick();
		assertTrue(card(R.id.rl_way_to).isShown());
		card(R.id.googleDir).performClick();
		Intent way = started();
		assertEquals(GoogleDirectionsActivity.class.getName(), way.getComponent().getClassName());
		// Equals the latitude given to Host.locate for the restaurant, 52.2490.
		assertEquals("52.2490", way.getStringExtra("dest-point-lan"));
		assertTrue(way.getBooleanExtra("commerce-flag", false));
		// Choosing a way closes the way-to panel, so it must be opened again before the AR button.
		assertFalse(card(R.id.rl_way_to).isShown());
		card(R.id.croute_to_poi_information).performClick();
		card(R.id.arDir).performClick();
		Intent ar = started();
		assertEquals(AR.class.getName(), ar.getComponent().getClassName());
		assertEquals(2, ar.getIntExtra("ar-mode", 0));
		assertEquals(51, ar.getIntExtra("_id", 0));

		main.onBackPressed();
		Host.settle();
		assertTrue(view(R.id.category_pois_tab).isShown());
		assertFalse(view(R.id.commercepoi_information_tab).isShown());
	}

	/** Adds restaurants without a gift, each at the given distance north of the user, in metres. */
	private static void addRestaurants(int... metres) {
		for (int i = 0; i < metres.length; i++) {
			ContentValues v = new ContentValues();
			// Ids from 900 up and names R900, R901, … set these rows apart from the others and let
			// the tests find them by index.
			v.put("_id", 900 + i);
			v.put("ac_id", "9");
			v.put("city_id", "1");
			v.put("name", "R" + (900 + i));
			// At 111250 m per degree of latitude, metres north become degrees; 155 m gives 52.2297
			// + 0.00139.
			v.put("orient_map_lat", String.valueOf(52.2297 + metres[i] / 111250.0));
			v.put("orient_map_lng", "21.0122");
			v.put("sub_categories", "Polish");
			v.put("lang", "en");
			// vip 0 puts each in the list without a gift; ac_id 9 is the category these rows join,
			// the one the restaurants list shows.
			v.put("vip", "0");
			RuntimeEnvironment.getApplication().getContentResolver().insert(CommercialPoi.CONTENT_URI, v);
		}
	}

	/** Scrolls the category's POIs to the end; returns how many other POIs the list then shows. */
	private int scrollToEnd() throws Exception {
		ScrollView scroll = (ScrollView) view(R.id.scrollv);
		// 100000 is past any content height; ScrollView clamps it to the bottom.
		scroll.scrollTo(0, 100000);
		// what the view root does on its next frame after a scroll
		Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		// dispatchOnScrollChanged is not public, hence reflection to make the scroll listeners
		// run.
		dispatch.setAccessible(true);
		dispatch.invoke(scroll.getViewTreeObserver());
		return rows(R.id.listCategoryPois).size();
	}

	@Test
	public void withALocationTheListGrowsByRadiusOnScrollNearestFirst() throws Exception {
		main = Host.startTrip(0);
		int[] metres = new int[24];
		for (int i = 0; i < 24; i++)
			metres[i] = 3030 - 125 * i; // 3030 m down to 155 m, clear of each radius
		addRestaurants(metres);
		fix(52.2297, 21.0122);
		openCategory(4);
		// within 750 m: the 5 added ones from 155 to 655 m and the Milk Bar
		List<String> rows = rows(R.id.listCategoryPois);
		assertEquals(6, rows.size());
		// Milk Bar at 88 m comes before the nearest added one at 155 m.
		assertTrue(rows.get(0).startsWith("Milk Bar"));
		assertTrue(rows.get(1).startsWith("R923|"));
		assertTrue(rows.get(5).startsWith("R919|"));
		int[] sizes = new int[5];
		for (int i = 0; i < 5; i++)
			sizes[i] = scrollToEnd();
		// 750 m again, then 1500 m, 2250 m, and then everything; then no more
		assertEquals("[6, 13, 19, 26, 26]", java.util.Arrays.toString(sizes));
		// R900, 3030 m away, is the farthest and comes last.
		assertTrue(rows(R.id.listCategoryPois).get(25).startsWith("R900|"));

		// with a sub-category chosen, scrolling loads no more
		openCategory(4);
		((Spinner) view(R.id.sp_subcategory)).setSelection(1);
		Host.settle();
		// Only River Café is in Café, and the list stays at 1 after scrolling.
		assertEquals(1, scrollToEnd());
	}

	@Test
	public void aPoiFarAwayTurnsTheListToPagesOf20InStoredOrder() throws Exception {
		main = Host.startTrip(0);
		int[] metres = new int[24];
		for (int i = 0; i < 24; i++)
			metres[i] = 100 * i;
		// One POI 200 km away; the others run from 0 to 2200 m in steps of 100.
		metres[23] = 200000;
		addRestaurants(metres);
		fix(52.2297, 21.0122);
		openCategory(4);
		List<String> rows = rows(R.id.listCategoryPois);
		// The rows come as one page of 20, in the order the provider returns them without a sort
		// order, checked against the same query.
		assertEquals(20, rows.size());
		Cursor stored = main.getContentResolver().query(CommercialPoi.CONTENT_URI, null, "ac_id=? and vip=?",
				new String[] { "9", "0" }, null);
		for (int i = 0; i < 20 && stored.moveToNext(); i++)
			assertEquals(stored.getString(stored.getColumnIndexOrThrow("name")), rows.get(i).split("\\|")[0]);
		stored.close();
		scrollToEnd();
		// After two scrolls all 26 show: the 24 added plus Milk Bar and River Café.
		assertEquals(26, scrollToEnd());
	}
}
