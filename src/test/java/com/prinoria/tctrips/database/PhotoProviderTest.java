/*
 * Checks the POI photo provider. Rows are stored under ids given by the server, replaced through
 * the item URI, and listed per POI in id order. Each row's thumbnail name is derived from its file
 * name with a "t_" prefix.
 */
package com.prinoria.tctrips.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.prinoria.tctrips.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoProviderTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void storesPoiPhotosByServerIdAndListsThemPerPoi() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // As DownloadPoiService: look the server id up, insert when absent, update when present.
        cr.insert(Photo.CONTENT_URI, photo(21, 5, "b.jpg"));
        // Photo 20 is inserted after 21, so the id sort below has visible work to do.
        cr.insert(Photo.CONTENT_URI, photo(20, 5, "a.jpg"));
        cr.insert(Photo.CONTENT_URI, photo(22, 6, "c.jpg"));
        Uri item = ContentUris.withAppendedId(Photo.CONTENT_URI, 21);
        // The update goes through the item URI with no selection and changes exactly row 21.
        assertEquals(1, cr.update(item, photo(21, 5, "b2.jpg"), null, null));
        Cursor c = cr.query(item, Photo.PROJECTION, null, null, null);
        c.moveToFirst();
        assertEquals("b2.jpg", c.getString(c.getColumnIndexOrThrow("filename_on_server")));
        c.close();

        // As PoiInfoPitchZoomActivity: a POI's photos in "_id ASC" order.
        c = cr.query(Photo.CONTENT_URI, Photo.PROJECTION, "poi_id=?", new String[] { "5" }, "_id ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(20, c.getLong(c.getColumnIndexOrThrow("_id")));
        // The first row is photo 20, whose thumbnail is "t_" plus "a.jpg".
        assertEquals("t_a.jpg", c.getString(c.getColumnIndexOrThrow("thumbnail")));
        c.close();
    }

    /**
     * The name and the server file name are the same, and the thumbnail adds a "t_" prefix.
     */
    private static ContentValues photo(long id, long poiId, String file) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("filename_on_server", file);
        cv.put("name", file);
        cv.put("poi_id", poiId);
        cv.put("thumbnail", "t_" + file);
        return cv;
    }
}
