package com.prinoria.tctrips.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class QuestionProvider extends ContentProvider {

	/**
	 * Question.CONTENT_URI is built from this value, so the URIs that class hands out always match
	 * the patterns registered below.
	 */
	public static final String AUTHORITY = "com.apricot.tctrips.questionprovider.waw.gift";

	/**
	 * QUESTION marks the table URI; QUESTION_ID marks question/ followed by digits.
	 */
	private static final int QUESTION = 1;
	private static final int QUESTION_ID = 2;
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
	    sUriMatcher.addURI(AUTHORITY, Question.TABLE_NAME, QUESTION);
	    // question/15 matches QUESTION_ID, while question/x or any deeper path yields NO_MATCH.
	    sUriMatcher.addURI(AUTHORITY, Question.TABLE_NAME + "/#", QUESTION_ID);
	  }
	
	/**
	 * Assigned once in onCreate and used by each data method to reach the database.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

	    switch (sUriMatcher.match(uri)) {
	      // A row URI such as question/15 sets the selection to _id=? with argument "15",
	      // overriding whatever the caller passed, then shares the table-case delete.
	      case QUESTION_ID:
	        // Modify selection to filter on _ID
	        selection = Question.ID + "=?";

	        // Modify selection arguments to filter on provided ID.
	        selectionArgs = new String[] {uri.getLastPathSegment()};

	        // Fall through to delete correct question.
	      case QUESTION:

	        // Delete questions.
	        int deletedCount = mDatabaseHelper.getWritableDatabase().delete(
	                Question.TABLE_NAME,
	                selection,
	                selectionArgs);

	        // Notify change to observers.
	        getContext().getContentResolver().notifyChange(uri, null);
	        // With the table URI and a null selection, every question row is deleted. The count
	        // may be 0, and observers are told either way.
	        return deletedCount;

	      default:
	        // Unsupported uri pattern!
	        throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public String getType(Uri uri) {
	    switch (sUriMatcher.match(uri)) {
	      case QUESTION:
	        // MIME types come from Question: CONTENT_TYPE for the table URI and CONTENT_ITEM_TYPE
	        // for one row.
	        return Question.CONTENT_TYPE;
	      case QUESTION_ID:
	        return Question.CONTENT_ITEM_TYPE;
	      default:
	          throw new IllegalArgumentException("Unknown uri: " + uri);
	    }
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		switch (sUriMatcher.match(uri)) {
			// Only the table URI may insert. question/15 matches QUESTION_ID, which has no case
			// here, so it throws.
			case QUESTION:
				
			    // Copy provided values into new container
				ContentValues values;
			    // The caller's values are copied. A null input becomes an empty set, which gives
			    // no column to insert and makes the failure check below throw.
			    if (initialValues != null) {
			      values = new ContentValues(initialValues);
			    } else {
			      values = new ContentValues();
			    }
			    // Insert row into question table.
			    long insertId = mDatabaseHelper.getWritableDatabase().insert(
			        Question.TABLE_NAME,
			        null,
			        values);

			    // Ensure insert succeeded.
			    if (insertId <= 0) {
			      // SQLiteDatabase.insert returns -1 on failure, and any id of 0 or less is turned
			      // into SQLException, with nothing logged in this provider.
			      throw new SQLException("Failed to insert row into " + uri);
			    }
			    
			    // Create new URI with new question appended.
			    Uri returnUri = ContentUris.withAppendedId(
			        Question.CONTENT_URI,
			        insertId);

			    // Notify observers of change in data.
			    getContext().getContentResolver().notifyChange(returnUri, null);
			      
			    return returnUri;

			      
		    default:
		    	throw new IllegalArgumentException("Unknown uri: " + uri);
		}

	}

	@Override
	public boolean onCreate() {
		// Stores the helper for later calls and reports success by returning true.
		mDatabaseHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		switch (sUriMatcher.match(uri)) {
		      // A single-row lookup becomes _id=? bound to the last path segment and falls through
		      // to the shared table query.
		      case QUESTION_ID:
		        selection = Question.ID + "=?";
		        selectionArgs = new String[] {uri.getLastPathSegment()};
		        // Fall through to return question if query is for question id.
		      case QUESTION:
		    	  
		    	  // With no sort order, Question.SORT_ORDER applies, _id descending, so the
		    	  // highest ids come first.
		    	  sortOrder = (sortOrder == null) ? Question.SORT_ORDER : sortOrder;
		    	  
		    	  SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		        
		        // The cursor always carries the columns of Question.PROJECTION, in that order.
		        Cursor c = db.query(Question.TABLE_NAME, Question.PROJECTION, selection, selectionArgs, 
		        		null, null, sortOrder);
		       
		        // Ties the cursor to the request URI, so later notifications on it reach the
		        // cursor's observers.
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
			      // Modify selection if querying for specific question ID.
			      case QUESTION_ID:
			        // For question/15 only row 15 is updated, regardless of the caller's
			        // selection. The table URI uses the caller's selection, and null updates all
			        // rows.
			        selection = Question.ID + "=?";
			        selectionArgs = new String[] {uri.getLastPathSegment()};
			        // Fall through to update question.
			      case QUESTION:

			    	int updateCount = mDatabaseHelper.getWritableDatabase().update(
			    			Question.TABLE_NAME,
			                values,
			                selection,
			                selectionArgs);

			        // Notify change to observers.
			        getContext().getContentResolver().notifyChange(uri, null);

			        // Rows changed, returned after observers on the request URI were notified,
			        // even when none changed.
			        return updateCount;

			      default:
			        throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}
}
