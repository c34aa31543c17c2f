/*
 * Serves restaurationdetails rows through content URIs, with the table URI for all rows and a
 * numeric suffix for one row, and adds a transactional bulk insert. Delete, query and update turn
 * a row URI into an _id filter and fall through to the table case, and insert accepts only the
 * table URI. Every data call uses the helper stored by onCreate. Writes notify the content
 * resolver, and query cursors watch the request URI. bulkInsert runs all its inserts in one
 * transaction, skipping rows that fail; if an exception escapes the loop it returns -1 and rolls
 * back.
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

public class RestaurationDetailsProvider extends ContentProvider{

	/**
	 * RestaurationDetails.CONTENT_URI is built from this value, so the URIs it produces always
	 * match the patterns registered here.
	 */
	public static final String AUTHORITY = "com.apricot.tctrips.restaurationdetailsprovider.waw.gift";
	/**
	 * Log tag for bulkInsert warnings and errors.
	 */
	public static final String TAG = "RestaurationDetailsProvider";

	private static final int RESTAURATIONDETAILS = 1;
	private static final int RESTAURATIONDETAILS_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
	    sUriMatcher.addURI(AUTHORITY, RestaurationDetails.TABLE_NAME, RESTAURATIONDETAILS);
	    // The table name alone gives RESTAURATIONDETAILS; followed by a digits-only segment, such
	    // as restaurationdetails/3, it gives RESTAURATIONDETAILS_ID.
	    sUriMatcher.addURI(AUTHORITY, RestaurationDetails.TABLE_NAME + "/#", RESTAURATIONDETAILS_ID);
	  }
	
	private DatabaseHelper mDatabaseHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

	    switch (sUriMatcher.match(uri)) {

	      // A row URI replaces the caller's selection with _id=? bound to the last segment, then
	      // falls through to the same delete as the table case.
	      case RESTAURATIONDETAILS_ID:
	        selection = RestaurationDetails.ID + "=?";
	        selectionArgs = new String[] {uri.getLastPathSegment()};

	      case RESTAURATIONDETAILS:

	        int deletedCount = mDatabaseHelper.getWritableDatabase().delete(
	        		RestaurationDetails.TABLE_NAME,
	                selection,
	                selectionArgs);

	        // Notifies the request URI even when nothing was deleted. With the table URI and a
	        // null selection, every row is removed.
	        getContext().getContentResolver().notifyChange(uri, null);
	        return deletedCount;

	      default:
	        throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public String getType(Uri uri) {
	    switch (sUriMatcher.match(uri)) {
	      case RESTAURATIONDETAILS:
	        // Types come from RestaurationDetails and are built on ContentResolver's directory and
	        // item base types.
	        return RestaurationDetails.CONTENT_TYPE;
	      case RESTAURATIONDETAILS_ID:
	        return RestaurationDetails.CONTENT_ITEM_TYPE;
	      default:
	          throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		switch (sUriMatcher.match(uri)) {
			// Single-row URIs have no insert case and throw IllegalArgumentException.
			case RESTAURATIONDETAILS:
				
			    // Copy provided values into new container
				ContentValues values;
			    if (initialValues != null) {
			      values = new ContentValues(initialValues);
			    } else {
			      values = new ContentValues();
			    }
			    // Insert row into restaurationdetails table.
			    long insertId = mDatabaseHelper.getWritableDatabase().insert(
			    		RestaurationDetails.TABLE_NAME,
			        null,
			        values);

			    // Ensure insert succeeded.
			    if (insertId <= 0) {
			      // insert returns -1 on failure, for example a duplicate _id, since _id is the
			      // primary key, and that becomes SQLException here.
			      throw new SQLException("Failed to insert row into " + uri);
			    }
			    
			    // Create new URI with new row appended.
			    Uri returnUri = ContentUris.withAppendedId(RestaurationDetails.CONTENT_URI, insertId);

			    // Notify observers of change in data.
			    getContext().getContentResolver().notifyChange(returnUri, null);
			      
			    // RestaurationDetails.CONTENT_URI plus the new id, so 12 yields
			    // .../restaurationdetails/12.
			    return returnUri;

			      
		    default:
		    	throw new IllegalArgumentException("Unknown uri: " + uri);
		}

	}

	@Override
	public boolean onCreate() {
		// Keeps the helper for every later call; returning true tells the framework startup
		// succeeded.
		mDatabaseHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		switch (sUriMatcher.match(uri)) {
		      case RESTAURATIONDETAILS_ID:
		        selection = RestaurationDetails.ID + "=?";
		        selectionArgs = new String[] {uri.getLastPathSegment()};
		        // Fall through to return the row if query is for a single id.
		      case RESTAURATIONDETAILS:
		    	  
		    	  // The default order is RestaurationDetails.SORT_ORDER, trip_id ascending as
		    	  // text.
		    	  sortOrder = (sortOrder == null) ? RestaurationDetails.SORT_ORDER : sortOrder;
		    	  
		    	  // Reads use the readable database, while delete, insert and update ask for the
		    	  // writable one.
		    	  SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		        Cursor c = db.query(RestaurationDetails.TABLE_NAME, RestaurationDetails.PROJECTION, selection, selectionArgs, null, null, sortOrder);
		       
		        // The cursor listens on the request URI for notifyChange calls.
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
			      // Modify selection if querying for a specific row ID.
			      case RESTAURATIONDETAILS_ID:
			        // A row URI limits the update to that _id and ignores any caller selection.
			        // The table URI uses the caller's selection, with null meaning every row.
			        selection = RestaurationDetails.ID + "=?";
			        selectionArgs = new String[] {uri.getLastPathSegment()};
			        // Fall through to update the row.
			      case RESTAURATIONDETAILS:

			    	int updateCount = mDatabaseHelper.getWritableDatabase().update(
			    			RestaurationDetails.TABLE_NAME,
			                values,
			                selection,
			                selectionArgs);

			        // Notify change to observers.
			        getContext().getContentResolver().notifyChange(uri, null);

			        // Count of changed rows, returned after observers on the request URI were
			        // notified.
			        return updateCount;

			      default:
			        throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}
	
	/**
	 * Returns how many rows were inserted, or -1 when an exception aborted the batch. For example,
	 * three value sets where the second repeats an existing _id give one logged warning, two
	 * committed rows and a result of 2.
	 */
	@Override
	public int bulkInsert (Uri uri, ContentValues[] values) {
		// One handle carries the transaction and every insert, so they commit or roll back
		// together.
		SQLiteDatabase mDb = mDatabaseHelper.getReadableDatabase();
		int numInserted = 0;
		
		// The transaction begins only once the URI is known; an unknown URI throws with no
		// transaction open.
		switch (sUriMatcher.match(uri)) {
			case RESTAURATIONDETAILS:
				mDb.beginTransaction();
				try {
					// A null array throws inside the try and is caught, returning -1. An empty
					// array inserts nothing, still notifies, and returns 0.
					for (ContentValues cv : values) {
						long newID = mDb.insert(RestaurationDetails.TABLE_NAME, null, cv);
						// insert reports a failed row by returning -1 rather than throwing, so one
						// bad row is logged and skipped while the rest of the batch goes on and is
						// still committed.
						if (newID < 0) {
			            	Log.w(TAG, "Could not insert row: " + cv.toString());
						} else {
							numInserted++;
						}
					}
					
					// if everything went smoothly then mark this as a successful transaction
					mDb.setTransactionSuccessful();

					// notify listeners on the requesting URI that we have added values
					getContext().getContentResolver().notifyChange(uri, null);
				} catch (Exception ex) {
					// Reached when something throws. If that happens before the transaction is
					// marked successful, endTransaction in finally rolls back the whole batch; -1
					// is returned instead of a count.
					Log.e(TAG, "Could not bulk insert restaurationdetails, transaction rollback", ex);
					return -1;
				} finally {
					// Runs on every path out of the try: it commits if setTransactionSuccessful
					// ran and rolls back otherwise. The notifyChange above happens before this
					// commit.
					mDb.endTransaction();
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown uri: " + uri);
		}

		// Only the table URI gets here; the count leaves out rows whose insert returned -1.
		return numInserted;
		
	}
	
}
