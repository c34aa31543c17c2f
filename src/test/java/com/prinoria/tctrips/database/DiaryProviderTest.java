/*
 * Checks the diary provider. A post inserted without an id gets one, and the returned URI's last
 * segment is used to update, read and delete it. The grouped projection merges posts per trip and
 * joins the trip's name from the Trip provider. Each test runs on a fresh process with an empty
 * database.
 */
package com.prinoria.tctrips.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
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
public class DiaryProviderTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void addsEditsAndDeletesPosts() {
        // As AddPhotoPostActivity: insert without _id, then read, update and delete by "_id=?".
        Uri uri = cr.insert(Diary.CONTENT_URI, post("3", "Old Town", "10-May-2024 10:00"));
        // The new row's id is the last path segment of the URI the insert returns.
        String[] id = { uri.getLastPathSegment() };
        ContentValues edit = post("3", "Old Town", "11-May-2024 10:00");
        edit.put("facebook", "1");
        // The update replaces the date and adds the "facebook" flag. Exactly one row matches.
        assertEquals(1, cr.update(Diary.CONTENT_URI, edit, "_id=?", id));
        Cursor c = cr.query(Diary.CONTENT_URI, Diary.PROJECTION, "_id=?", id, null);
        c.moveToFirst();
        assertEquals("1", c.getString(c.getColumnIndexOrThrow("facebook")));
        assertEquals("a walk", c.getString(c.getColumnIndexOrThrow("desc")));
        c.close();
        assertEquals(1, cr.delete(Diary.CONTENT_URI, "_id=?", id));
        c = cr.query(Diary.CONTENT_URI, Diary.PROJECTION, null, null, null);
        // After the delete, the table is empty.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void groupProjectionGivesOneRowPerTrip() {
        ContentValues trip = new ContentValues();
        trip.put("_id", 3);
        trip.put("name", "Royal Route");
        // Only trip 3 gets a Trip row. Trip 4's post has no trip to join.
        cr.insert(Trip.CONTENT_URI, trip);
        cr.insert(Diary.CONTENT_URI, post("3", "Old Town", "10-May-2024 10:00"));
        cr.insert(Diary.CONTENT_URI, post("3", "Castle", "12-May-2024 10:00"));
        // Trip 3 ends up with two posts and trip 4 with one, so there are two groups.
        cr.insert(Diary.CONTENT_URI, post("4", "Park", "11-May-2024 10:00"));

        // As NicePlacesFragment: PROJECTION_GROUP with no selection or order.
        Cursor c = cr.query(Diary.CONTENT_URI, Diary.PROJECTION_GROUP, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToLast();
        // The last row of the result belongs to trip 3.
        assertEquals(3, c.getLong(c.getColumnIndexOrThrow("_id")));
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("count")));
        // The group date equals the Castle post's date, which is both the later date and the last
        // post inserted.
        assertEquals("12-May-2024 10:00", c.getString(c.getColumnIndexOrThrow("date")));
        // The name comes from the Trip row, not from the diary post.
        assertEquals("Royal Route", c.getString(c.getColumnIndexOrThrow("name")));
        c.close();
    }

    /**
     * Every post shares the description, image path and a date format like "10-May-2024 10:00".
     */
    private static ContentValues post(String tripId, String location, String date) {
        ContentValues cv = new ContentValues();
        cv.put("date", date);
        cv.put("desc", "a walk");
        cv.put("location", location);
        cv.put("img", "/sdcard/TcTrips Diary/1.jpg");
        cv.put("trip_id", tripId);
        return cv;
    }
}
