/*
 * Serves the diary table through the shared DatabaseHelper. A UriMatcher sends the table URI and
 * numeric row URIs to each operation; the row case sets an _id selection and then falls through
 * into the table case, which does the work. query adds GROUP BY trip_id when it is given
 * Diary.PROJECTION_GROUP, and this gives the events list one summary row per trip. Every write
 * notifies observers, and each query cursor watches the URI it was opened with.
 */
package com.prinoria.tctrips.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

/**
 * Content provider for the diary table; it accepts only Diary.TABLE_NAME and
 * Diary.TABLE_NAME/# under AUTHORITY. Queries return the caller's projection.
 */
public class DiaryProvider extends ContentProvider {

	/**
	 * URIs under any other authority reach the default branches and throw
	 * IllegalArgumentException.
	 */
	public static final String AUTHORITY = "com.apricot.tctrips.diaryprovider.waw.gift";

	private static final int DIARY = 1;
	private static final int DIARY_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
	    sUriMatcher.addURI(AUTHORITY, Diary.TABLE_NAME, DIARY);
	    sUriMatcher.addURI(AUTHORITY, Diary.TABLE_NAME + "/#", DIARY_ID);
	  }

	private DatabaseHelper mDatabaseHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

	    switch (sUriMatcher.match(uri)) {
	      // There is no break here: after the caller's selection is replaced by the row id,
	      // control falls into the DIARY case, so diary/12 deletes only _id=12.
	      case DIARY_ID:
	        selection = Diary.ID + "=?";

	        selectionArgs = new String[] {uri.getLastPathSegment()};

	      // For the table URI the caller's selection is used as given; a null selection deletes
	      // all rows.
	      case DIARY:

	        int deletedCount = mDatabaseHelper.getWritableDatabase().delete(
	                Diary.TABLE_NAME,
	                selection,
	                selectionArgs);

	        // Observers are notified even when nothing was deleted.
	        getContext().getContentResolver().notifyChange(uri, null);
	        return deletedCount;

	      default:
	        throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public String getType(Uri uri) {
	    switch (sUriMatcher.match(uri)) {
	      case DIARY:
	        return Diary.CONTENT_TYPE;
	      case DIARY_ID:
	        return Diary.CONTENT_ITEM_TYPE;
	      default:
	          throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		switch (sUriMatcher.match(uri)) {
			// Only the table URI accepts inserts; diary/# goes to the default branch and throws.
			case DIARY:

				ContentValues values;
			    if (initialValues != null) {
			      values = new ContentValues(initialValues);
			    } else {
			      values = new ContentValues();
			    }
			    long insertId = mDatabaseHelper.getWritableDatabase().insert(
			        Diary.TABLE_NAME,
			        null,
			        values);

			    // insert returns -1 when the row cannot be written.
			    if (insertId <= 0) {
			      throw new SQLException("Failed to insert row into " + uri);
			    }

			    Uri returnUri = ContentUris.withAppendedId(
			        Diary.CONTENT_URI,
			        insertId);

			    // A cursor opened on the table URI also hears of the new row URI, because
			    // notification URIs cover descendants.
			    getContext().getContentResolver().notifyChange(returnUri, null);

			    return returnUri;


		    default:
		    	throw new IllegalArgumentException("Unknown uri: " + uri);
		}

	}

	@Override
	public boolean onCreate() {
		mDatabaseHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		switch (sUriMatcher.match(uri)) {
		      case DIARY_ID:
		        selection = Diary.ID + "=?";
		        selectionArgs = new String[] {uri.getLastPathSegment()};
		      case DIARY:

		    	  // In a grouped query without an explicit order, "_id DESC" names the trip_id
		    	  // alias of PROJECTION_GROUP, so trips come newest id first.
		    	  sortOrder = (sortOrder == null) ? Diary.SORT_ORDER : sortOrder;

		    	  SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		        // Diary.PROJECTION_GROUP sums the entries up per trip.
		        String groupBy = Arrays.equals(projection, Diary.PROJECTION_GROUP) ? Diary.TRIP_ID : null;
		        // groupBy is set only when the projection equals PROJECTION_GROUP element by
		        // element, so an equal copy groups as well. A null projection, or any other
		        // projection such as Diary.PROJECTION, gives one row per entry.
		        Cursor c = db.query(Diary.TABLE_NAME, projection, selection, selectionArgs,
		        		groupBy, null, sortOrder);

		        // Cursors watch the queried URI and its descendants, so inserts, updates and
		        // deletes under it reach them.
		        c.setNotificationUri(getContext().getContentResolver(), uri);

		        return c;
			default:
		    	throw new IllegalArgumentException("Unknown uri: " + uri);

		    }
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		switch (sUriMatcher.match(uri)) {
			      // Falls through just as in delete, so diary/12 updates only _id=12, whatever
			      // selection the caller passed.
			      case DIARY_ID:
			        selection = Diary.ID + "=?";
			        selectionArgs = new String[] {uri.getLastPathSegment()};
			      case DIARY:

			    	int updateCount = mDatabaseHelper.getWritableDatabase().update(
			    			Diary.TABLE_NAME,
			                values,
			                selection,
			                selectionArgs);

			        // Observers are notified whether or not any row matched.
			        getContext().getContentResolver().notifyChange(uri, null);

			        return updateCount;

			      default:
			        throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}
}
