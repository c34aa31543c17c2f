package com.prinoria.tctrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.server.MakerServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The City Map tab (A.17), its list mode, and the way back through the screens (A.21). */
@RunWith(RobolectricTestRunner.class)
public class CityMapTest {

	@Before
	public void start() throws Exception {
		Host.newProcess();
		MakerServer.start();
	}

	@After
	public void stop() {
		MakerServer.stop();
	}

	private static GoogleMap map(MainActivity main) {
		return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Map<String, Marker> markers(MainActivity main) {
		Map<String, Marker> byTitle = new HashMap<String, Marker>();
		for (Marker m : map(main).getMarkers())
			byTitle.put(m.getOptions().getTitle(), m);
		return byTitle;
	}

	/** The gift line of a marker's info window, or null when it is hidden. */
	private static String gift(Marker marker) {
		// The info window is shown first so getInfoWindow has a view to search.
		marker.showInfoWindow();
		TextView gift = (TextView) marker.getInfoWindow().findViewById(R.id.poi_popup_item_gift);
		return gift.getVisibility() == View.VISIBLE ? gift.getText().toString() : null;
	}

	private static MainActivity openCityMap() throws Exception {
		MainActivity main = Host.startTrip(0);
		tab(main, 2);
		return main;
	}

	private static void tab(MainActivity main, int index) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		Host.settle();
	}

	private static void click(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		Host.settle();
	}

	private static int visibility(MainActivity main, int id) {
		return main.findViewById(id).getVisibility();
	}

	private static View listMode(MainActivity main) {
		return main.findViewById(R.id.category_pois_list_tab);
	}

	/** The rows of a city map list, as "name gift". */
	private static List<String> rows(MainActivity main, int id) {
		ListView list = (ListView) listMode(main).findViewById(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView, so its texts come from the adapter's
			// data.
			View row = list.getAdapter().getView(i, null, list);
			TextView gift = (TextView) row.findViewById(R.id.gift_desc);
			rows.add(((TextView) row.findViewById(R.id.trip_name)).getText()
					+ (gift.getVisibility() == View.VISIBLE ? " " + gift.getText() : ""));
		}
		return rows;
	}

	@Test
	public void theCityMapShowsTheCategoriesThatExistTheRestaurantsWithTheirGiftsAndOpensACommercialPoi() throws Exception {
		MainActivity main = openCityMap();
		// categories 1, 2, 3 and 9 exist: buttons 5, 1, 4 and 8, and 0 for all
		for (int id : new int[] { R.id.button0, R.id.button1, R.id.button4, R.id.button5, R.id.button8 })
			assertEquals(View.VISIBLE, visibility(main, id));
		for (int id : new int[] { R.id.button2, R.id.button3, R.id.button6, R.id.button7, R.id.button9 })
			assertEquals(View.GONE, visibility(main, id));

		Map<String, Marker> shown = markers(main);
		assertTrue(shown.containsKey("Castle Square"));
		// Before a category button is pressed, the map shows the restaurants but not the museums.
		assertTrue(!shown.containsKey("National Museum"));
		assertEquals("Gift: Free dessert", gift(shown.get("Under the Clock")));
		assertEquals("Polish,Soups", shown.get("Under the Clock").getOptions().getSnippet());
		// the gift of River Café has expired; Milk Bar has none
		assertEquals(null, gift(shown.get("River Café")));
		assertEquals(null, gift(shown.get("Milk Bar")));

		click(main, R.id.button5);
		shown = markers(main);
		assertTrue(shown.containsKey("National Museum") && shown.containsKey("Science Centre"));
		// button5 shows the museums and hides the restaurants.
		assertTrue(!shown.containsKey("Under the Clock") && !shown.containsKey("Royal Castle"));

		map(main).getOnInfoWindowClickListener().onInfoWindowClick(shown.get("National Museum"));
		Host.settle();
		assertEquals(View.VISIBLE, visibility(main, R.id.commercepoi_information_tab));
		assertEquals("National Museum", ((TextView) main.findViewById(R.id.commercepoi_information_tab)
				.findViewById(R.id.cpoi_name)).getText().toString());
		click(main, R.id.button_left);
		// The header's back from a card opened on the map returns to the map, with the list button
		// shown again.
		assertEquals(View.INVISIBLE, visibility(main, R.id.commercepoi_information_tab));
		assertEquals(View.VISIBLE, visibility(main, R.id.start_map_tab));
		assertEquals(View.VISIBLE, visibility(main, R.id.mapListCityMapButton));
	}

	@Test
	public void theListModeSearchesByNameFiltersBySubCategoryAndOpensAPoi() throws Exception {
		MainActivity main = openCityMap();
		click(main, R.id.mapListCityMapButton);
		assertEquals(View.VISIBLE, listMode(main).getVisibility());
		assertEquals(View.INVISIBLE, visibility(main, R.id.start_map_tab));
		// While the list shows, the same button reads Map and switches back.
		assertEquals(main.getString(R.string.Map), ((Button) main.findViewById(R.id.mapListCityMapButton)).getText());
		assertEquals(List.of("Under the Clock Gift: Free dessert"), rows(main, R.id.cml_listCategoryPoisVip));
		// nearest first
		assertEquals(List.of("Milk Bar", "River Café"), rows(main, R.id.cml_listCategoryPois));

		EditText search = (EditText) listMode(main).findViewById(R.id.cml_search_category_poi_edit);
		// The lower-case "café" still finds "River Café", so matching ignores case.
		search.setText("café");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of(), rows(main, R.id.cml_listCategoryPoisVip));
		assertEquals(List.of("River Café"), rows(main, R.id.cml_listCategoryPois));
		// With no gift restaurant left, the gift heading is gone.
		assertEquals(View.GONE, visibility(main, R.id.cml_restauration_with_gift));

		Spinner sub = (Spinner) listMode(main).findViewById(R.id.sp_subcategory);
		assertEquals(4, sub.getCount());
		assertEquals(main.getString(R.string.AllCategories), sub.getItemAtPosition(0));
		assertEquals("Soups", sub.getItemAtPosition(3));
		sub.setSelection(3);
		Host.settle();
		assertEquals(List.of("Under the Clock Gift: Free dessert"), rows(main, R.id.cml_listCategoryPoisVip));
		assertEquals(List.of(), rows(main, R.id.cml_listCategoryPois));
		assertEquals(View.GONE, visibility(main, R.id.cml_else_restauration));
		sub.setSelection(2);
		Host.settle();
		assertEquals(List.of("Milk Bar"), rows(main, R.id.cml_listCategoryPois));

		ListView others = (ListView) listMode(main).findViewById(R.id.cml_listCategoryPois);
		// performItemClick needs the row view, its position and an id.
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		Host.settle();
		assertEquals("Milk Bar", ((TextView) main.findViewById(R.id.commercepoi_information_tab)
				.findViewById(R.id.cpoi_name)).getText().toString());
		// the header's back returns to the list, the device's back from the list to the map
		click(main, R.id.button_left);
		assertEquals(View.VISIBLE, listMode(main).getVisibility());
		assertEquals(View.INVISIBLE, visibility(main, R.id.commercepoi_information_tab));
		main.onBackPressed();
		assertEquals(View.VISIBLE, visibility(main, R.id.start_map_tab));
		assertEquals(View.INVISIBLE, listMode(main).getVisibility());
	}

	/** All categories list the gift restaurants too; a Polish gift name is cut by its letters, not its bytes. */
	@Test
	public void theListOfAllCategoriesShowsAGiftNameInPolish() throws Exception {
		MainActivity main = openCityMap();
		ContentValues gift = new ContentValues();
		// This name has 39 letters but 44 UTF-8 bytes, and the row must show it whole.
		gift.put("gift_name", "Żółty żurek z grzybami gratis dla gości");
		// _id 51 is Under the Clock.
		main.getContentResolver().update(RestaurationDetails.CONTENT_URI, gift, "_id=?", new String[] { "51" });
		// button0 shows all categories, so the gift restaurant also appears in the list of other
		// POIs.
		click(main, R.id.button0);
		click(main, R.id.mapListCityMapButton);
		assertTrue(rows(main, R.id.cml_listCategoryPois).contains("Under the Clock Gift: Żółty żurek z grzybami gratis dla gości"));
	}

	@Test
	public void theListGrowsByDistanceEachTimeItIsScrolledToItsEndThenShowsAll() throws Exception {
		// twenty more restaurants 2.6 km away: with 20 rows or more, the list pages by distance
		for (int i = 0; i < 20; i++) {
			ContentValues v = new ContentValues();
			v.put("_id", 900 + i);
			v.put("ac_id", "9");
			v.put("name", "Far " + i);
			// 52.2531 is 0.0234 degrees, about 2603 m, north of the user's latitude.
			v.put("orient_map_lat", "52.2531");
			v.put("orient_map_lng", "21.0122");
			v.put("sub_categories", "Polish");
			v.put("lang", "en");
			v.put("vip", "0");
			RuntimeEnvironment.getApplication().getContentResolver().insert(CommercialPoi.CONTENT_URI, v);
		}
		MainActivity main = openCityMap();
		click(main, R.id.mapListCityMapButton);
		ScrollView scroll = (ScrollView) listMode(main).findViewById(R.id.scrollv);
		// the host tells the scroll listeners at each frame; Robolectric draws none
		Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		scrolled.setAccessible(true);
		List<Integer> sizes = new ArrayList<Integer>();
		sizes.add(rows(main, R.id.cml_listCategoryPois).size());
		for (int i = 0; i < 5; i++) {
			scroll.fullScroll(View.FOCUS_DOWN);
			scrolled.invoke(scroll.getViewTreeObserver());
			Host.settle();
			sizes.add(rows(main, R.id.cml_listCategoryPois).size());
		}
		// a page is drawn before the radius widens: 750 m, 750, 1500, 2250, then all; no more after that
		assertEquals(List.of(1, 1, 2, 2, 22, 22), sizes);
	}

	@Test
	public void theBackButtonsGoBackOneScreenForEachPlaceTheCodeMarks() throws Exception {
		MainActivity main = Host.startTrip(0);
		// 1: the about-trip pages go back to about trip; the header goes back to the trip home
		click(main, R.id.about_trip);
		click(main, R.id.new40About);
		main.onBackPressed();
		assertEquals(View.VISIBLE, visibility(main, R.id.about_trip_tab));
		click(main, R.id.button_left);
		assertEquals(View.VISIBLE, visibility(main, R.id.trip_tab));

		// 2: a category's places go back to the categories; 3: its map goes back to its places
		click(main, R.id.about_city_lo);
		ListView categories = (ListView) main.findViewById(R.id.listCategory);
		// Row 1 is the first category after the about-city row.
		categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 0);
		assertEquals(View.VISIBLE, visibility(main, R.id.category_pois_tab));
		main.onBackPressed();
		assertEquals(View.VISIBLE, visibility(main, R.id.categories_tab));
		categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 0);
		click(main, R.id.categoryListToMap);
		assertEquals(View.VISIBLE, visibility(main, R.id.start_map_tab));
		main.onBackPressed();
		assertEquals(View.VISIBLE, visibility(main, R.id.category_pois_tab));

		// 3 also for a card opened from its places, by the header's back as by the device's; the
		// header then goes back to the categories and the trip home, with no City Map list over them
		ListView places = (ListView) main.findViewById(R.id.listCategoryPois);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		click(main, R.id.button_left);
		assertTrue(main.findViewById(R.id.category_pois_tab).isShown() && !listMode(main).isShown());
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		main.onBackPressed();
		click(main, R.id.button_left);
		assertTrue(main.findViewById(R.id.categories_tab).isShown() && !listMode(main).isShown());
		click(main, R.id.button_left);
		assertTrue(main.findViewById(R.id.trip_tab).isShown() && !listMode(main).isShown());

		// 7: a commercial POI opened on the city map goes back to the map
		tab(main, 2);
		map(main).getOnInfoWindowClickListener().onInfoWindowClick(markers(main).get("Under the Clock"));
		main.onBackPressed();
		assertEquals(View.INVISIBLE, visibility(main, R.id.commercepoi_information_tab));
		assertEquals(View.VISIBLE, visibility(main, R.id.start_map_tab));

		// 0: another tab goes back to the trip home, the trip home closes the screen
		main.onBackPressed();
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(View.VISIBLE, visibility(main, R.id.trip_tab));
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
