/*
 * Defines the schema and provider contract for the categoryphoto table. Each row holds name,
 * description, miniature, path, filename_on_screen and lang text plus an integer poi_id.
 * CategoryPhotoProvider matches URIs on TABLE_NAME and relies on PROJECTION and SORT_ORDER for
 * every query it runs.
 */
package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

public class CategoryPhoto {
    public static final String TABLE_NAME = "categoryphoto";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + CategoryPhotoProvider.AUTHORITY + "/categoryphoto");

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.apricot.tctrips.categoryphotoprovider.categoryphoto";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.apricot.tctrips.categoryphotoprovider.categoryphoto";

    public static final String ID = "_id";     
    public static final String NAME = "name";          
    public static final String DESCRIPTION = "description";    
    public static final String MINIATURE = "miniature";    
    public static final String PATH = "path";    
    public static final String POI_ID = "poi_id";    
    public static final String FILENAME_ON_SCREEN = "filename_on_screen"; 
    public static final String LANG = "lang"; 
    
    

    /**
     * POI_ID is the only column besides _id declared integer; all the others are text. IF NOT
     * EXISTS leaves an existing table untouched, so a column added here will not appear in a
     * database that already has the table.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + TABLE_NAME  + "(" 
            + ID + " integer primary key" + ", " 
            + NAME + " text" + ", " 
            + DESCRIPTION + " text" + ", "  
            + MINIATURE + " text" + ", " 
            + PATH + " text" + ", "   
            + POI_ID + " integer" + ", "            
            + FILENAME_ON_SCREEN + " text" + ", "    
            + LANG + " text" + ");";   
            
    
    /**
     * CategoryPhotoProvider.query falls back to this ordering by _id when the caller passes no
     * sort order.
     */
    public static final String SORT_ORDER = ID + " ASC";
    
    /**
     * CategoryPhotoProvider.query always passes this array, so every photo cursor holds these
     * eight columns in this order whatever projection the caller requested.
     */
    public static final String[] PROJECTION = new String[] { ID, NAME,
            DESCRIPTION, MINIATURE, PATH, POI_ID, FILENAME_ON_SCREEN, LANG };



}
