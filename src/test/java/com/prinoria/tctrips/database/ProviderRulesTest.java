/*
 * Checks rules shared by all ten content providers. An insert with row id 0 throws SQLException.
 * Inserts and bulk inserts on an item URI, and queries on an unknown sub-path, throw
 * IllegalArgumentException. After each provider's checks, the shared database has no transaction
 * left open.
 */
package com.prinoria.tctrips.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;

import com.prinoria.tctrips.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /**
     * One table URI for each provider, checked in turn.
     */
    private static final Uri[] URIS = { Trip.CONTENT_URI, City.CONTENT_URI, Category.CONTENT_URI,
            CategoryPhoto.CONTENT_URI, Poi.CONTENT_URI, Question.CONTENT_URI, RestaurationDetails.CONTENT_URI,
            CommercialPoi.CONTENT_URI, Photo.CONTENT_URI, Diary.CONTENT_URI };

    @Test
    public void refusesRowIdZeroAndUnknownUris() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues zero = new ContentValues();
        zero.put("_id", 0);
        for (Uri uri : URIS) {
            // Row id 0 is refused on every table.
            assertThrows(SQLException.class, () -> cr.insert(uri, zero));
            // Inserts go to the table URI only; other paths are unknown.
            assertThrows(IllegalArgumentException.class,
                    () -> cr.insert(ContentUris.withAppendedId(uri, 1), new ContentValues()));
            // A sub-path such as "/x" is not a known URI.
            assertThrows(IllegalArgumentException.class,
                    () -> cr.query(Uri.withAppendedPath(uri, "x"), null, null, null, null));
            assertThrows(IllegalArgumentException.class,
                    () -> cr.bulkInsert(ContentUris.withAppendedId(uri, 1), new ContentValues[] { new ContentValues() }));
            // The failed bulk insert must not leave a transaction open on the shared writable
            // database.
            assertFalse(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().inTransaction());
        }
    }
}
