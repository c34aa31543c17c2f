/*
 * Exposes the trip table as a content provider: a UriMatcher sends the table path to whole-table
 * operations and the table path plus a numeric segment to single-row ones, and each operation that
 * takes a URI rejects any other URI with IllegalArgumentException. onCreate fetches the shared
 * DatabaseHelper that the data methods rely on, so it must run before them. Writes call
 * notifyChange on the URI they used, and query registers its URI on the returned cursor, so
 * whoever holds that cursor hears of later writes.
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
import android.util.Log;

public class TripProvider extends ContentProvider {

	// authority is the symbolic name for the provider class
	public static final String AUTHORITY = "com.apricot.tctrips.tripprovider.waw.gift";

	public static final String TAG = "TripProvider";

	// constant to identify the requested operation
	private static final int TRIP = 1;
	private static final int TRIP_ID = 2;
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, Trip.TABLE_NAME, TRIP);
		// The # wildcard matches only a numeric segment: <table>/7 gives TRIP_ID, while
		// <table>/abc gives no match and falls to each switch's default.
		sUriMatcher.addURI(AUTHORITY, Trip.TABLE_NAME + "/#", TRIP_ID);
	}

	private DatabaseHelper mDatabaseHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		// There is no break here. An id URI swaps in an ID filter and then falls into TRIP, so
		// <table>/7 deletes where ID = "7" and the caller's selection is discarded. A TRIP URI
		// keeps the caller's selection.
		case TRIP_ID:
			selection = Trip.ID + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		case TRIP:
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		int result = mDatabaseHelper.getWritableDatabase().delete(
				Trip.TABLE_NAME, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (sUriMatcher.match(uri)) {
			case TRIP:
				type = Trip.CONTENT_TYPE;
				break;
			case TRIP_ID:
				type = Trip.CONTENT_ITEM_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (sUriMatcher.match(uri)) {
		case TRIP:
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		ContentValues newValues;
		if (values != null)
			newValues = new ContentValues(values);
		else
			newValues = new ContentValues();

		long rowId = mDatabaseHelper.getWritableDatabase().insert(
				Trip.TABLE_NAME, null, newValues);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id produces the row URI
		// and a notification. Anything else reaches the SQLException below.
		if (rowId > 0) {
			Uri insertUri = ContentUris.withAppendedId(
					Trip.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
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
		case TRIP_ID:
			selection = Trip.ID + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			break;
		case TRIP:
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		String orderBy;
		if (sortOrder != null) {
			orderBy = sortOrder;
		} else {
			orderBy = Trip.SORT_ORDER;
		}
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query(Trip.TABLE_NAME,
				Trip.PROJECTION, selection, selectionArgs, null,
				null, orderBy);
		// Binding the cursor to the requested URI lets the notifyChange calls made by the write
		// methods reach whoever holds it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		// This uses the same fall-through as delete: an id URI overrides any caller selection with
		// the ID filter.
		case TRIP_ID:
			selection = Trip.ID + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		case TRIP:
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		int ret = mDatabaseHelper.getWritableDatabase().update(
				Trip.TABLE_NAME, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		int result = 0;
		switch (sUriMatcher.match(uri)) {
		case TRIP:
			db.beginTransaction();
			try{
				for(ContentValues cv : values){
					// A failed row is logged and skipped rather than ending the batch, so three
					// values with one failure return 2.
					if(db.insert(Trip.TABLE_NAME, null, cv)<0){
						Log.w(TAG,"Could not insert row: "+cv.toString());
					}else
						result++;
				}
				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
			}catch(Exception ex){
				Log.e(TAG, "Could not bulk insert trips, transaction rollback", ex);
				// If the loop throws before setTransactionSuccessful, endTransaction rolls back
				// the rows inserted so far, and -1 signals that case.
				result = -1;
			}finally{
				// The transaction is opened after the URI check, so an unknown URI opens none.
				db.endTransaction();
			}
			
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return result;
	}
}
