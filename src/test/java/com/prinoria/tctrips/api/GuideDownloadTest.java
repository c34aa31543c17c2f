/*
 * Checks the city guide download chain. Starting DownloadCategoryService stores the categories and
 * a category icon, and it announces the two category image services. Starting
 * DownloadCommercePoiService for category 1 then stores the commercial POIs of every category,
 * restaurant gift details and photo rows, and saves their images. It also writes a "timestamp"
 * preference, which is left untouched when the connection is lost. Each test begins on a fresh
 * process with MakerServer running, set up by ServerTest.
 */
package com.prinoria.tctrips.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.database.Category;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.server.MakerServer;
import com.prinoria.tctrips.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The city guide downloads: categories, then the commercial POIs and restaurants of each. */
public class GuideDownloadTest extends ServerTest {

	@Test
	public void categoriesThenTheirPoisAndRestaurants() throws Exception {
		// Listening starts before the services run, so the announcements are collected in the
		// order they are sent.
		List<Intent> heard = Host.listen("DownloadImageCategoryService", "DownloadImageCategoryPoiService");
		start(DownloadCategoryService.class, null);
		Host.runServices();
		assertEquals(asList("1, Museums, en", "2, Monuments, en", "3, Parks, en", "9, Restaurants, en"),
				rows(Category.CONTENT_URI, null, null, "_id", "acn_name", "lang"));
		// The icon of category 3 goes to the trip photo path with a first argument of 0 and the
		// file name "photo.jpg".
		assertArrayEquals(image("cat_3.png"), file(Utils.getTripPhotoPath(0, 3, "photo.jpg")));

		Bundle extras = new Bundle();
		extras.putLong("cat-id", 1L);
		start(DownloadCommercePoiService.class, extras);
		Host.runServices();
		// POIs of categories 2, 3 and 9 are stored too, although only "cat-id" 1 was asked for.
		assertEquals(asList("41, 1, 0, National Museum", "42, 1, 0, Science Centre", "43, 2, 0, Royal Castle",
				"44, 3, 0, Saxon Garden", "51, 9, 1, Under the Clock", "52, 9, 0, River Café", "53, 9, 0, Milk Bar"),
				rows(CommercialPoi.CONTENT_URI, null, null, "_id", "ac_id", "vip", "name"));
		assertEquals(asList("Polish$Soups"), rows(CommercialPoi.CONTENT_URI, "_id=?", new String[] {"51"}, "sub_categories"));
		assertEquals(asList("51, Free dessert, 2099-12-31 23:59"),
				rows(RestaurationDetails.CONTENT_URI, null, null, "_id", "gift_name", "expiration_date"));
		assertEquals(asList("gift_51.jpg", "rest_51.jpg"), rows(CategoryPhoto.CONTENT_URI, "poi_id=?", new String[] {"51"}, "miniature"));
		// POI 52 has no gift and no photo rows, so no "rest_52.jpg" file may exist on disk either.
		assertTrue(rows(CategoryPhoto.CONTENT_URI, "poi_id=?", new String[] {"52"}, "miniature").isEmpty());
		assertArrayEquals(image("gift_51.jpg"), file(Utils.getPoiPhotoPath(12, 12, "gift_51.jpg")));
		assertArrayEquals(image("ac_41_2.jpg"), file(Utils.getPoiPhotoPath(12, 12, "ac_41_2.jpg")));
		assertFalse(new File(Utils.getPoiPhotoPath(12, 12, "rest_52.jpg")).exists());
		// The stamp is stored in seconds. A value in milliseconds would differ from now/1000 by
		// far more than 600.
		long stamp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("timestamp", 0);
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stamp) < 600);
		// The category image service reports message 1 and the category POI image service reports
		// 2, in that order.
		assertEquals(asList(1, 2), asList(heard.get(0).getIntExtra("message", 0), heard.get(1).getIntExtra("message", 0)));
	}

	@Test
	public void noCategoriesInTheLanguageStopsTheChain() throws Exception {
		List<Intent> heard = Host.listen("DownloadCategoryService", "DownloadImageCategoryService");
		// No categories exist for German. The default locale is restored in the finally block, so
		// later tests in the same JVM still run in US English.
		Locale.setDefault(new Locale("de"));
		try {
			start(DownloadCategoryService.class, null);
			Host.runServices();
		} finally {
			Locale.setDefault(Locale.US);
		}
		assertTrue(rows(Category.CONTENT_URI, null, null, "_id").isEmpty());
		// Only the category service's own broadcast is heard. The image service is never reached.
		assertEquals(1, heard.size());
		assertEquals("DownloadCategoryService", heard.get(0).getAction());
	}

	@Test
	public void aLostConnectionKeepsTheRestaurantsTimestamp() throws Exception {
		start(DownloadCategoryService.class, null);
		Host.runServices();
		// The 7 is a marker that a failed download must leave in place.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("timestamp", 7).commit();
		// Stopping the server before the POI download makes every request fail.
		MakerServer.stop();
		Bundle extras = new Bundle();
		extras.putLong("cat-id", 1L);
		start(DownloadCommercePoiService.class, extras);
		Host.runServices();
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("timestamp", 0));
	}
}
