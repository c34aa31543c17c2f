/*
 * Exposes the POI table through content URIs: the table URI addresses all rows, and the table URI
 * followed by a numeric id addresses one row. Each call first asks the static matcher which case
 * applies. Delete, query and update turn a single-row URI into an id filter and fall through to
 * the table case, while insert accepts only the table URI. All SQL runs on the database from the
 * helper stored in onCreate, writes notify the content resolver, and query cursors watch the
 * requested URI. URIs matching neither pattern throw IllegalArgumentException.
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

public class PoiProvider extends ContentProvider{
		
	/**
	 * Log tag, used when an insert fails.
	 */
	public static final String TAG = "PoiProvider";
	
	/**
	 * The matcher is keyed on this authority, so a URI with any other authority matches nothing
	 * and is rejected.
	 */
	public static final String AUTHORITY = "com.apricot.tctrips.poiprovider.waw.gift";
	
	/**
	 * Codes returned by the matcher: POI for the table path, POI_ID for the table path plus one id
	 * segment.
	 */
	private static final int POI = 1;
	private static final int POI_ID = 2;
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
	    sUriMatcher.addURI(AUTHORITY, Poi.TABLE_NAME, POI);
	    // '#' matches digits only, so <table>/12 gives POI_ID, while <table>/abc or a deeper path
	    // gives NO_MATCH and reaches the default branch.
	    sUriMatcher.addURI(AUTHORITY, Poi.TABLE_NAME + "/#", POI_ID);
	  }
	
	/**
	 * Set in onCreate and used by delete, insert, query and update to reach the database.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

	    // For a row URI the caller's selection and arguments are replaced, not combined, so a
	    // delete on .../<table>/7 removes only row 7 whatever selection was passed. For the table
	    // URI the caller's selection is used as given, and a null selection deletes every row.
	    switch (sUriMatcher.match(uri)) {
	      case POI_ID:
	        // Modify selection to filter on _ID
	        selection = Poi.ID + "=?";

	        // Modify selection arguments to filter on provided ID.
	        selectionArgs = new String[] {uri.getLastPathSegment()};

	        // Fall through to delete correct POI.
	      case POI:

	        // Delete POIs.
	        int deletedCount = mDatabaseHelper.getWritableDatabase().delete(
	                Poi.TABLE_NAME,
	                selection,
	                selectionArgs);

	        // Notify change to observers.
	        getContext().getContentResolver().notifyChange(uri, null);
	        // Observers on the request URI were notified even when deletedCount is 0.
	        return deletedCount;

	      default:
	        // Unsupported uri pattern!
	        throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public String getType(Uri uri) {
	    // Returns the list MIME type for the table URI and the single-item type for a row URI.
	    switch (sUriMatcher.match(uri)) {
	      case POI:
	        return "vnd.android.cursor.dir/vnd.com.apricot.tctrips.poiprovider.poi";
	      case POI_ID:
	        return "vnd.android.cursor.item/vnd.com.apricot.tctrips.poiprovider.poi";
	      default:
	          throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		// Only the table URI may insert. A row URI matches POI_ID, which has no case here, so it
		// throws IllegalArgumentException.
		switch (sUriMatcher.match(uri)) {
			case POI:
				
			    // Copy provided values into new container
				ContentValues values;
			    // Insert works on a copy of the caller's values. A null input becomes an empty
			    // set, and with no column to insert and a null column hack the insert reports
			    // failure, so the check below throws.
			    if (initialValues != null) {
			      values = new ContentValues(initialValues);
			    } else {
			      values = new ContentValues();
			    }
			    
			 // Insert row into POI table.
			    long insertId = mDatabaseHelper.getWritableDatabase().insert(
			        Poi.TABLE_NAME,
			        null,
			        values);

			    // Ensure insert succeeded.
			    if (insertId <= 0) {
			      // SQLiteDatabase.insert returns -1 when it fails, so any id of 0 or less counts
			      // as failure: the values are logged and SQLException is raised instead of
			      // returning a URI.
			      Log.e(TAG, "Failed to insert row: " + values.toString());
			      throw new SQLException("Failed to insert row into " + uri);
			    }
			    
			    // Create new URI with new POI appended.
			    Uri returnUri = ContentUris.withAppendedId(
			        Poi.CONTENT_URI,
			        insertId);

			    // Notify observers of change in data.
			    getContext().getContentResolver().notifyChange(returnUri, null);
			      
			    // Built from Poi.CONTENT_URI plus the new id, so id 42 gives a row URI ending in
			    // /42. That row URI is also what observers were notified on.
			    return returnUri;

			      
		    default:
		    	throw new IllegalArgumentException("Unknown uri: " + uri);
		}

	}

	@Override
	public boolean onCreate() {
		// The helper is kept for every later call, and returning true tells the framework the
		// provider loaded.
		mDatabaseHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		switch (sUriMatcher.match(uri)) {
		
		      // As in delete, a row URI replaces any caller selection with an id filter and falls
		      // through to the table query.
		      case POI_ID:
		          selection = Poi.ID + "=?";
		          selectionArgs = new String[] {uri.getLastPathSegment()};
		      case POI:
		    	  
		    	  // With no sort order, rows come back ascending by Poi.POS. A caller's order,
		    	  // even an empty one, is used as given.
		    	  sortOrder = (sortOrder == null) ? Poi.POS + " ASC" : sortOrder;
		    	  
		        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		        // Columns always come from Poi.PROJECTION, with no grouping or having clause.
		        Cursor c = db.query(Poi.TABLE_NAME, Poi.PROJECTION, selection, selectionArgs, null, null, sortOrder);
		        
		        // Registers the cursor on the request URI, so a later notifyChange on that URI,
		        // such as from update or delete, reaches the cursor's observers.
		        c.setNotificationUri(getContext().getContentResolver(), uri);
		        
		        return c;
			default:
		    	throw new IllegalArgumentException("Unknown uri: " + uri);

		    }
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// A row URI narrows the update to that id and discards the caller's selection. The table
		// URI applies the caller's selection, and a null selection updates every row.
		switch (sUriMatcher.match(uri)) {
			      // Modify selection if querying for specific POI ID.
			      case POI_ID:
			        selection = Poi.ID + "=?";
			        selectionArgs = new String[] {uri.getLastPathSegment()};
			        // Fall through to update POI.
			      case POI:

			    	int updateCount = mDatabaseHelper.getWritableDatabase().update(
			    			Poi.TABLE_NAME,
			                values,
			                selection,
			                selectionArgs);

			        // Notify change to observers.
			        getContext().getContentResolver().notifyChange(uri, null);

			        // Number of rows changed; observers were notified even if it is 0.
			        return updateCount;

			      default:
			        throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}
}
