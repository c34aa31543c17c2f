/*
 * Exposes the photo table to content resolvers with the same layout as the other table providers.
 * A static UriMatcher routes "photo" to the whole table and "photo/#" to one row, and each
 * operation turns a row URI into an _id selection. All work goes through the helper fetched in
 * onCreate. Inserts notify the new row's URI, while updates and deletes notify the URI they were
 * given, and query cursors watch the URI they were opened with.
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

/**
 * Serves the photo table through content URIs "photo" for all rows and
 * "photo/#" for one row.
 */
public class PhotoProvider extends ContentProvider {

    /**
     * URIs under any other authority match nothing and are rejected with IllegalArgumentException.
     */
    public static final String AUTHORITY = "com.apricot.tctrips.photoprovider.waw.gift";
    private static final int PHOTO = 1;
    private static final int PHOTO_ID = 2;

    private static final UriMatcher sUriMatcher;

    private DatabaseHelper mDatabaseHelper;

    static {
        // match returns NO_MATCH for every URI not added below, including the bare authority.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, Photo.TABLE_NAME, PHOTO);
        sUriMatcher.addURI(AUTHORITY, Photo.TABLE_NAME + "/#", PHOTO_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db= null;

        switch (sUriMatcher.match(uri)) {
        // For the table URI the caller's selection is used as given; a null selection removes
        // every photo row.
        case PHOTO:
            break;
        case PHOTO_ID:
            // A row URI overrides the caller's selection, so photo/42 deletes only _id=42; "#"
            // matches digits only.
            selection = Photo.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        db = mDatabaseHelper.getWritableDatabase();
        int deletedRows = db.delete(Photo.TABLE_NAME, selection, selectionArgs);

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
        case PHOTO:
            type = Photo.CONTENT_TYPE;
            break;
        case PHOTO_ID:
            type = Photo.CONTENT_ITEM_TYPE;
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
            // A null argument becomes an empty ContentValues, so insert never receives null.
            ContentValues cv = (initialValues != null) ? new ContentValues(
                    initialValues) : new ContentValues();
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            // Returns the new row id, which equals the _id in the values when one is given; a
            // duplicate _id makes insert return -1.
            long id = db.insert(Photo.TABLE_NAME, null, cv);
            // An id of 0 or -1 is treated as failure and leads to the SQLException below.
            if (id > 0) {
                // The caller gets the row URI built from Photo.CONTENT_URI, and that URI is the
                // one notified.
                uri = ContentUris
                        .withAppendedId(Photo.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        // Only the table URI accepts inserts; photo/# throws here.
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Uses the same single helper and database as the other providers.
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
            selection = Photo.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // The caller's order takes precedence; null falls back to Photo.SORT_ORDER, ascending by
        // _id.
        if (sortOrder == null) {
            sortOrder = Photo.SORT_ORDER;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // The caller's projection is ignored, so every cursor has exactly the columns of
        // Photo.PROJECTION.
        Cursor c = db.query(Photo.TABLE_NAME, Photo.PROJECTION, selection, selectionArgs,
                null, null, sortOrder);

        // Because notification covers descendants, a cursor on "photo" also hears the row URI
        // notified by insert.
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
            // As in delete, photo/42 updates only _id=42, whatever selection the caller passed.
            selection = Photo.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int updatedRows = db.update(Photo.TABLE_NAME, values, selection,
                selectionArgs);
        // Notified with the URI as given, even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }
}
