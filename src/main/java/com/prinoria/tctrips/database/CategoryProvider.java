/*
 * Serves the category table through a ContentProvider. A static UriMatcher sends each URI to a
 * whole-table case or a single-row (numeric id) case and rejects anything else with
 * IllegalArgumentException. Single-row requests have the caller's selection replaced by an _id
 * filter. It shares one DatabaseHelper instance, obtained in onCreate, with the other providers.
 * Unlike the photo and city providers, query honours the caller's projection and reads through a
 * readable database. bulkInsert adds many rows inside one transaction. Each write ends with a
 * change notification on the request URI, which query cursors listen to.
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

public class CategoryProvider extends ContentProvider {
      
    public static final String TAG = "CategoryProvider";
    public static final String AUTHORITY = "com.apricot.tctrips.categoryprovider.waw.gift";
    private static final int CATEGORY = 1;
    private static final int CATEGORY_ID = 2;;

    private static final UriMatcher sUriMatcher;  
    
    private DatabaseHelper mDatabaseHelper;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
        sUriMatcher.addURI(AUTHORITY, Category.TABLE_NAME, CATEGORY);
        // Only digit segments match "#", so category/abc falls to NO_MATCH and every operation
        // rejects it.
        sUriMatcher.addURI(AUTHORITY, Category.TABLE_NAME + "/#", CATEGORY_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db= null;

        switch (sUriMatcher.match(uri)) {
        case CATEGORY:
            break;
        case CATEGORY_ID:
            selection = Category.ID + "=?";
            // For a single-row URI, any selection from the caller is dropped. For example,
            // category/3 affects only the row whose _id equals "3".
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        db = mDatabaseHelper.getWritableDatabase();
        // With the whole-table URI and a null selection, every category row is deleted.
        int deletedRows = db.delete(Category.TABLE_NAME, selection, selectionArgs);
        
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    } 

    @Override
    public String getType(Uri uri) {         
        String type;
        switch (sUriMatcher.match(uri)) {
        case CATEGORY:
            type = Category.CONTENT_TYPE;
            break;
        case CATEGORY_ID:
            type = Category.CONTENT_ITEM_TYPE;
            break;            
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        switch (sUriMatcher.match(uri)) {
        case CATEGORY:
            // ContentValues is copied so the caller's object is not modified; a null argument
            // becomes an empty set.
            ContentValues cv = (initialValues != null) ? new ContentValues(
                    initialValues) : new ContentValues();
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            long id = db.insert(Category.TABLE_NAME, null, cv);
            // A positive row id becomes the returned item URI, for example CONTENT_URI/5, and that
            // URI is notified. A failed insert returns -1 and throws SQLException instead.
            if (id > 0) {
                uri = ContentUris
                        .withAppendedId(Category.CONTENT_URI, id);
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
        case CATEGORY:
            break;
        case CATEGORY_ID:
            selection = Category.ID + "=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
               
        if (sortOrder == null) {
            // The default sort is by name ascending, the same ordering that Category.SORT_ORDER
            // describes.
            sortOrder = Category.NAME + " ASC";
        }

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // The caller's projection is passed through unchanged; a null projection returns every
        // column of the table.
        Cursor c = db.query(Category.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);

        // The cursor registers on the request URI, so notifications from the write methods on that
        // URI, or on row URIs under it, reach the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c; 
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        switch (sUriMatcher.match(uri)) {
        case CATEGORY:
            break;
        case CATEGORY_ID:
            selection = Category.ID + "=?";
            // The single-row case rewrites the selection as in delete, so category/3 updates only
            // _id 3.
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break; 
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int updatedRows = db.update(Category.TABLE_NAME, values, selection,
                selectionArgs);
        // The notification is sent even when updatedRows is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }
    
    /**
     * Inserts every ContentValues row into category inside one transaction. Only inserts that
     * return a non-negative id are counted, and a rejected row is logged and skipped, not fatal.
     * For example, 5 rows with one rejected returns 4. If any exception is thrown, the whole batch
     * is rolled back and -1 is returned.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {   
        // The transaction is opened only once the URI is known, so an unknown URI throws from the
        // default branch with no transaction open.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();  
        int rowsAffected = 0;
        switch (sUriMatcher.match(uri)) {
        case CATEGORY:
            db.beginTransaction();
            try {

                // A null values array throws inside the try, so the call rolls back and returns
                // -1.
                for (ContentValues cv : values) {
                    long rowId = db.insert(Category.TABLE_NAME, null, cv);
                    if (rowId < 0) {
                        Log.w(TAG, "Could not insert row: " + cv.toString());
                    } else {
                        rowsAffected++;
                    }
                }
                // Marking the transaction successful lets endTransaction in the finally block
                // commit. Without this call, every insert would be rolled back even though the
                // count is returned.
                db.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsAffected;

            } catch (Exception ex) {
                Log.e(TAG, "Could not bulk insert category, transaction rollback",ex);
                // No success mark was set on this path, so endTransaction in the finally block
                // rolls back every insert from this call.
                rowsAffected = -1;
            } finally {
                db.endTransaction();
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // Only the exception path reaches this return, which gives -1.
        return rowsAffected;
    }
}
