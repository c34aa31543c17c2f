/*
 * Serves the city table through a ContentProvider. A static UriMatcher sends each request URI to a
 * whole-table case or a single-row case with a numeric id. Any other URI throws
 * IllegalArgumentException. Single-row requests have the caller's selection replaced by an _id
 * filter. Database access goes through the DatabaseHelper instance set in onCreate. Each write
 * notifies observers of the request URI, and query cursors register on it so they see those
 * writes.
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

public class CityProvider extends ContentProvider {
      
    public static final String AUTHORITY = "com.apricot.tctrips.cityprovider.waw.gift";
    private static final int CITY = 1;
    private static final int CITY_ID = 2;;

    private static final UriMatcher sUriMatcher;  
    
    private DatabaseHelper mDatabaseHelper;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
        sUriMatcher.addURI(AUTHORITY, City.TABLE_NAME, CITY);
        // "#" matches only digits, so city/abc gets NO_MATCH and is rejected.
        sUriMatcher.addURI(AUTHORITY, City.TABLE_NAME + "/#", CITY_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db= null;

        switch (sUriMatcher.match(uri)) {
        case CITY:
            break;
        case CITY_ID:
            selection = City.ID + "=?";
            // For a single-row URI, the caller's selection and arguments are replaced. For
            // example, city/4 deletes only the row whose _id equals "4".
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        db = mDatabaseHelper.getWritableDatabase();
        // The whole-table URI with a null selection deletes all cities.
        int deletedRows = db.delete(City.TABLE_NAME, selection, selectionArgs);
        
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    } 

    @Override
    public String getType(Uri uri) {         
        String type;
        switch (sUriMatcher.match(uri)) {
        case CITY:
            type = City.CONTENT_TYPE;
            break;
        case CITY_ID:
            type = City.CONTENT_ITEM_TYPE;
            break;            
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        switch (sUriMatcher.match(uri)) {
        case CITY:
            // ContentValues is copied to leave the caller's object alone, and a null argument
            // becomes an empty set.
            ContentValues cv = (initialValues != null) ? new ContentValues(
                    initialValues) : new ContentValues();
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            long id = db.insert(City.TABLE_NAME, null, cv);
            // Only a positive row id produces the returned and notified item URI, for example
            // CONTENT_URI/9. Insert returns -1 on failure, which ends in SQLException.
            if (id > 0) {
                uri = ContentUris
                        .withAppendedId(City.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
            throw new SQLException("Failed to insert row into " + uri);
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
        case CITY:
            break;
        case CITY_ID:
            selection = City.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
               
        if (sortOrder == null) {
            // With no caller sort order, results are ordered by _id ascending.
            sortOrder = City.SORT_ORDER;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // The caller's projection is ignored in favour of City.PROJECTION, so every cursor carries
        // just _id and name.
        Cursor c = db.query(City.TABLE_NAME, City.PROJECTION, selection, selectionArgs,
                null, null, sortOrder);

        // The cursor registers on the request URI, so later notifications on it, or on a row URI
        // under it, reach the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c; 
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        switch (sUriMatcher.match(uri)) {
        case CITY:
            break;
        case CITY_ID:
            selection = City.ID + "=?";
            // The single-row rewrite matches delete: city/4 updates only _id 4, whatever selection
            // was passed.
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int updatedRows = db.update(City.TABLE_NAME, values, selection,
                selectionArgs);
        // The notification fires even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }
}
