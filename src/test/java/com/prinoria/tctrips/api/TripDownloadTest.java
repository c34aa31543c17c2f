/*
 * Covers the first-start downloads. DownloadTripsService stores a city's trips in the requested
 * language and saves their five images each. DownloadPoiService stores a trip group's POIs in
 * order, with their photo rows and image files. An unknown city, an unknown group or a language
 * without data stores nothing, and in most of those cases no image download is announced.
 */
package com.prinoria.tctrips.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.utils.Utils;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** The start-up downloads of a city's trips and of a trip group's POIs, with their images. */
public class TripDownloadTest extends ServerTest {

	/**
	 * Extras for DownloadTripsService: "city-id" and "lang".
	 */
	static Bundle trips(long city, String lang) {
		Bundle b = new Bundle();
		b.putLong("city-id", city);
		b.putString("lang", lang);
		return b;
	}

	/**
	 * Extras for DownloadPoiService. The language is always "en".
	 */
	static Bundle group(long group) {
		Bundle b = new Bundle();
		b.putLong("group-id", group);
		b.putString("lang", "en");
		return b;
	}

	@Test
	public void tripsAreStoredWithTheirFiveImages() throws Exception {
		List<Intent> heard = Host.listen("ProgressBarIntentTag", "DownloadImageService");
		start(DownloadTripsService.class, trips(1, "en"));
		Host.runServices();
		assertEquals(asList("101, Old Town walk, 5, 1, en", "103, Royal Route, 6, 0, en", "105, Łazienki Park, 7, 0, en"),
				rows(Trip.CONTENT_URI, null, null, "_id", "name", "group_id", "friend_active", "lang"));
		// The "family" text of trip 101 holds three lines.
		String prepare = rows(Trip.CONTENT_URI, "_id=?", new String[] {"101"}, "family").get(0);
		assertEquals(3, prepare.split("\n").length);
		assertEquals(15, heard.get(0).getFlags());
		for (String name : new String[] {"photo", "photo_single", "photo_couple", "photo_friends", "photo_family"})
			assertTrue(name, new File(Utils.getTripPhotoPath(6, 103, name + ".jpg")).exists());
		assertArrayEquals(image("trip_7.jpg"), file(Utils.getTripPhotoPath(7, 105, "photo.jpg")));
		// The last broadcast heard carries message 3.
		assertEquals(3, heard.get(heard.size() - 1).getIntExtra("message", 0));
	}

	@Test
	public void tripErrorsStoreNothing() throws Exception {
		List<Intent> heard = Host.listen("DownloadImageService");
		// City 9 is unknown, so no image download is announced.
		start(DownloadTripsService.class, trips(9, "en"));
		Host.runServices();
		assertTrue(heard.isEmpty());
		// City 1 in German is announced once, yet no trip rows are stored.
		start(DownloadTripsService.class, trips(1, "de"));
		Host.runServices();
		assertEquals(1, heard.size());
		assertTrue(rows(Trip.CONTENT_URI, null, null, "_id").isEmpty());
	}

	@Test
	public void poisAreStoredInOrderWithPhotos() throws Exception {
		List<Intent> heard = Host.listen("ProgressBarIntentTag", "DownloadImageService");
		start(DownloadPoiService.class, group(5));
		Host.runServices();
		// The "pos" column follows the POIs' order: 0, 1 and 2 for POIs 11, 12 and 13.
		assertEquals(asList("11, 0, Castle Square, 5, en", "12, 1, Old Town Market Square, 5, en", "13, 2, Barbican, 5, en"),
				rows(Poi.CONTENT_URI, null, null, "_id", "pos", "name", "group_id", "lang"));
		assertEquals(asList("121, 12, poi_12.jpg, poi_12.jpg"),
				rows(Photo.CONTENT_URI, "poi_id=?", new String[] {"12"}, "_id", "poi_id", "filename_on_server", "thumbnail"));
		assertArrayEquals(image("poi_13.jpg"), file(Utils.getPoiPhotoPath(5, 13, "poi_13.jpg")));
		assertEquals(6, heard.get(0).getFlags());
		assertEquals(3, heard.get(heard.size() - 1).getIntExtra("message", 0));
	}

	@Test
	public void poisOfAnUnknownGroupStoreNothing() throws Exception {
		List<Intent> heard = Host.listen("DownloadImageService");
		start(DownloadPoiService.class, group(8));
		Host.runServices();
		assertTrue(heard.isEmpty());
		// For unknown group 8, not even a POI folder is created.
		assertFalse(new File(Utils.getPoiPath(8, 11)).exists());
		assertTrue(rows(Poi.CONTENT_URI, null, null, "_id").isEmpty());
	}
}
