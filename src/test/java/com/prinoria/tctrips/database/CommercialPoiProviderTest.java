/*
 * Checks the commercial POI provider the way its callers use it. Rows are inserted with ids chosen
 * by the server, then selected by category and VIP flag sorted by name. The VIP flag is updated
 * through the table URI with an "_id" selection and read back through the item URI, and columns
 * not in the update keep their values.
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
public class CommercialPoiProviderTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void keepsServerIdsAndUpdatesVip() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // As DownloadCommercePoiService: insert with the server's id.
        assertEquals(ContentUris.withAppendedId(CommercialPoi.CONTENT_URI, 12),
                cr.insert(CommercialPoi.CONTENT_URI, poi(12, "Zlota", "1")));
        // Ids are out of order on purpose, so the name sort decides which row comes first.
        cr.insert(CommercialPoi.CONTENT_URI, poi(7, "Amber", "1"));
        cr.insert(CommercialPoi.CONTENT_URI, poi(30, "Bistro", "0"));

        // As MainActivity.14: "ac_id=? and vip=?" sorted by name.
        Cursor c = cr.query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION, "ac_id=? and vip=?",
                new String[] { "9", "1" }, "name ASC");
        // POIs 12 and 7 match: category 9 with VIP "1". POI 30 does not.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // "Amber" sorts before "Zlota", so POI 7 comes first.
        assertEquals(7, c.getLong(c.getColumnIndexOrThrow("_id")));
        c.close();

        // As CheckVipChange: update on the table URI by "_id=?"; then read the row by its item URI.
        ContentValues vip = new ContentValues();
        vip.put("vip", "0");
        assertEquals(1, cr.update(CommercialPoi.CONTENT_URI, vip, "_id=?", new String[] { "12" }));
        Uri item = ContentUris.withAppendedId(CommercialPoi.CONTENT_URI, 12);
        c = cr.query(item, CommercialPoi.PROJECTION, null, null, null);
        c.moveToFirst();
        assertEquals("0", c.getString(c.getColumnIndexOrThrow("vip")));
        // The partial update kept the latitude that was inserted earlier.
        assertEquals("52.23", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
        c.close();
    }

    /**
     * All rows share category "9" and the same latitude. Only the id, name and VIP flag differ.
     */
    private static ContentValues poi(long id, String name, String vip) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("name", name);
        cv.put("ac_id", "9");
        cv.put("vip", vip);
        cv.put("orient_map_lat", "52.23");
        return cv;
    }
}
