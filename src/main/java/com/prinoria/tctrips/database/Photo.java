package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Contract for the photo table of trip POI photos: name, URIs, MIME types, columns and DDL used
 * by PhotoProvider.
 */
public class Photo {
    public static final String TABLE_NAME = "photo";

    /**
     * The authority is written out here and must equal PhotoProvider.AUTHORITY.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + "com.apricot.tctrips.photoprovider.waw.gift" + "/photo");

    /**
     * Returned by PhotoProvider.getType for the table URI; the item type below differs only in its
     * base type.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.apricot.tctrips.photoprovider.photo";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.apricot.tctrips.photoprovider.photo";

    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String FILENAME_ON_SERVER = "filename_on_server";
    public static final String PATH = "path";
    public static final String FILENAME_ON_SCREEN = "filename_on_screen";
    /**
     * Filtering on this column gives the photos of one POI; the provider adds no such filter by
     * itself.
     */
    public static final String POI_ID = "poi_id";
    public static final String THUMBNAIL = "thumbnail";

    /**
     * _id is the server's photo id, so it has no autoincrement.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + TABLE_NAME  + "("
            + ID + " integer primary key" + ", "
            + NAME + " text" + ", "
            + DESCRIPTION + " text" + ", "
            + FILENAME_ON_SERVER + " text" + ", "
            + PATH + " text" + ", "
            + FILENAME_ON_SCREEN + " text" + ", "
            + POI_ID + " integer" + ", "
            + THUMBNAIL + " text" + ");";

    /**
     * Default order used by the provider when the caller passes no sort order.
     */
    public static final String SORT_ORDER = ID + " ASC";

    /**
     * PhotoProvider.query always returns exactly these columns.
     */
    public static final String[] PROJECTION = new String[] { ID, NAME, DESCRIPTION,
            FILENAME_ON_SERVER, PATH, FILENAME_ON_SCREEN, POI_ID, THUMBNAIL };
}
