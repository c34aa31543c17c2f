/*
 * Exposes the commercialpoi table to content resolvers. A UriMatcher built once in the static
 * block maps each URI to the whole table or to one row, and every operation turns a row URI into
 * an _id selection. All operations use the DatabaseHelper fetched in onCreate, and every write
 * notifies the URI, so cursors from query that watch that URI can be refreshed.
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
 * Serves the commercialpoi table through content URIs "commercialpoi" for all rows and
 * "commercialpoi/#" for one row.
 */
public class CommercialPoiProvider extends ContentProvider {

    /**
     * URIs under any other authority match nothing and reach the default branches, which throw.
     */
    public static final String AUTHORITY = "com.apricot.tctrips.commercialpoiprovider.waw.gift";
    private static final int COMMERCIAL_POI = 1;
    private static final int COMMERCIAL_POI_ID = 2;

    private static final UriMatcher sUriMatcher;

    private DatabaseHelper mDatabaseHelper;

    static {
        // NO_MATCH is what match returns for any URI not added below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, CommercialPoi.TABLE_NAME, COMMERCIAL_POI);
        sUriMatcher.addURI(AUTHORITY, CommercialPoi.TABLE_NAME + "/#", COMMERCIAL_POI_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db= null;

        switch (sUriMatcher.match(uri)) {
        // For the table URI the caller's selection is used as given; a null selection deletes
        // every row.
        case COMMERCIAL_POI:
            break;
        case COMMERCIAL_POI_ID:
            // A row URI replaces any caller selection with its own _id, so commercialpoi/7 deletes
            // only where _id=7; "#" matches digits only.
            selection = CommercialPoi.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        db = mDatabaseHelper.getWritableDatabase();
        int deletedRows = db.delete(CommercialPoi.TABLE_NAME, selection, selectionArgs);

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
        case COMMERCIAL_POI:
            type = CommercialPoi.CONTENT_TYPE;
            break;
        case COMMERCIAL_POI_ID:
            type = CommercialPoi.CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        switch (sUriMatcher.match(uri)) {
        case COMMERCIAL_POI:
            // A null argument is replaced by an empty ContentValues, so the copy is never null.
            ContentValues cv = (initialValues != null) ? new ContentValues(
                    initialValues) : new ContentValues();
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            long id = db.insert(CommercialPoi.TABLE_NAME, null, cv);
            // insert returns -1 on failure and rowid values start at 1, so id > 0 marks success.
            if (id > 0) {
                // The caller gets the new row's item URI built from CommercialPoi.CONTENT_URI, and
                // that row URI is what gets notified.
                uri = ContentUris
                        .withAppendedId(CommercialPoi.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        // Only the table URI accepts inserts; a row URI also ends here and throws.
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Shares the single helper, and so the single database, with the other providers.
        mDatabaseHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        switch (sUriMatcher.match(uri)) {
        case COMMERCIAL_POI:
            break;
        case COMMERCIAL_POI_ID:
            selection = CommercialPoi.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // The caller's order takes precedence; null falls back to CommercialPoi.SORT_ORDER.
        if (sortOrder == null) {
            sortOrder = CommercialPoi.SORT_ORDER;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // The caller's projection is not passed on, so the cursor always has the columns of
        // CommercialPoi.PROJECTION.
        Cursor c = db.query(CommercialPoi.TABLE_NAME, CommercialPoi.PROJECTION, selection, selectionArgs,
                null, null, sortOrder);

        // The notification URI also covers descendants, so the row URI notified by insert reaches
        // a cursor opened on the table URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        switch (sUriMatcher.match(uri)) {
        case COMMERCIAL_POI:
            break;
        case COMMERCIAL_POI_ID:
            // As in delete, commercialpoi/7 updates only _id=7, whatever selection the caller
            // passed.
            selection = CommercialPoi.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int updatedRows = db.update(CommercialPoi.TABLE_NAME, values, selection,
                selectionArgs);
        // Notified with the URI as given, whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }
}
