/*
 * Serves the categoryphoto table through a ContentProvider. A static UriMatcher sorts each request
 * URI into a whole-table case, a single-row case (table path plus a numeric id), or no match,
 * which throws IllegalArgumentException. Every operation switches on that match and, for a single
 * row, replaces the caller's selection with an _id filter. All database access goes through the
 * DatabaseHelper instance fetched in onCreate. Each write notifies observers of the request URI,
 * and query cursors register on that URI so they learn of those writes.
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

public class CategoryPhotoProvider extends ContentProvider {
      
    public static final String AUTHORITY = "com.apricot.tctrips.categoryphotoprovider.waw.gift";
    private static final int PHOTO = 1;
    private static final int PHOTO_ID = 2;;

    private static final UriMatcher sUriMatcher;  
    
    private DatabaseHelper mDatabaseHelper;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
        sUriMatcher.addURI(AUTHORITY, CategoryPhoto.TABLE_NAME, PHOTO);
        // The "#" wildcard matches digits only, so a URI such as categoryphoto/abc gets NO_MATCH
        // and is rejected.
        sUriMatcher.addURI(AUTHORITY, CategoryPhoto.TABLE_NAME + "/#", PHOTO_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db= null;

        switch (sUriMatcher.match(uri)) {
        case PHOTO:
            break;
        case PHOTO_ID:
            // For a single-row URI the caller's selection and arguments are discarded. For
            // example, categoryphoto/7 deletes only the row whose _id equals the bound string "7".
            selection = CategoryPhoto.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        db = mDatabaseHelper.getWritableDatabase();
        // In the whole-table case with a null selection, SQLiteDatabase.delete removes every row
        // in the table.
        int deletedRows = db.delete(CategoryPhoto.TABLE_NAME, selection, selectionArgs);
        
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    } 

    @Override
    public String getType(Uri uri) {         
        String type;
        switch (sUriMatcher.match(uri)) {
        case PHOTO:
            type = CategoryPhoto.CONTENT_TYPE;
            break;
        case PHOTO_ID:
            type = CategoryPhoto.CONTENT_ITEM_TYPE;
            break;            
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        switch (sUriMatcher.match(uri)) {
        case PHOTO:
            // ContentValues is copied, so the caller's object is not modified, and a null argument
            // becomes an empty set.
            ContentValues cv = (initialValues != null) ? new ContentValues(
                    initialValues) : new ContentValues();
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            long id = db.insert(CategoryPhoto.TABLE_NAME, null, cv);
            // SQLiteDatabase.insert returns -1 on failure. Only a positive row id builds the item
            // URI that is notified and returned; for example, id 12 gives CONTENT_URI/12. Any
            // other result throws SQLException.
            if (id > 0) {
                uri = ContentUris
                        .withAppendedId(CategoryPhoto.CONTENT_URI, id);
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
        case PHOTO:
            break;
        case PHOTO_ID:
            selection = CategoryPhoto.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
               
        if (sortOrder == null) {
            sortOrder = CategoryPhoto.SORT_ORDER;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // The projection argument is not passed on. CategoryPhoto.PROJECTION is used instead, so
        // every cursor carries all eight columns.
        Cursor c = db.query(CategoryPhoto.TABLE_NAME, CategoryPhoto.PROJECTION, selection, selectionArgs,
                null, null, sortOrder);

        // The cursor registers on the request URI, so a notifyChange on that URI, or on a row URI
        // beneath it, reaches the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c; 
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        switch (sUriMatcher.match(uri)) {
        case PHOTO:
            break;
        case PHOTO_ID:
            selection = CategoryPhoto.ID + "=?";
            // The single-row rewrite works as in delete: categoryphoto/7 updates only _id 7,
            // whatever selection the caller supplied.
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int updatedRows = db.update(CategoryPhoto.TABLE_NAME, values, selection,
                selectionArgs);
        // Observers are notified even when no row matched and updatedRows is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }
}
