/*
 * Defines the two-column city table (integer _id and text name) and the constants CityProvider
 * uses: the content URI, the list and item MIME types, a default sort by _id and a fixed
 * projection.
 */
package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

final public class City {
    public static final String TABLE_NAME = "city";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + CityProvider.AUTHORITY + "/city");

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.apricot.tctrips.cityprovider.city";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.apricot.tctrips.cityprovider.city";

    public static final String ID = "_id";     
    public static final String NAME = "name";          
      
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + TABLE_NAME  + "(" 
            + ID + " integer primary key" + ", " 
            + NAME + " text" + ");";
    
    public static final String SORT_ORDER = ID + " ASC";
    
    /**
     * CityProvider.query always uses this array, so city cursors hold exactly _id at index 0 and
     * name at index 1.
     */
    public static final String[] PROJECTION = new String[] { ID, NAME }; 




}
