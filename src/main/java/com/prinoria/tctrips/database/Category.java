/*
 * Defines the schema and provider contract for the category table: its content URI built from
 * CategoryProvider.AUTHORITY, the list and single-row MIME types, column names, CREATE statement,
 * default sort and full projection. CategoryProvider routes URIs by TABLE_NAME and uses these
 * constants when it answers requests.
 */
package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

public class Category {
    public static final String TABLE_NAME = "category";
    
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + CategoryProvider.AUTHORITY + "/category");
    
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
    + "/vnd.com.apricot.tctrips.categoryprovider.category";
    
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
    + "/vnd.com.apricot.tctrips.categoryprovider.category";

    /**
     * Column names
     */    
    public static final String ID = "_id";
    public static final String NAME = "acn_name";
    public static final String TEXT = "abcc_text";
    public static final String FOTO = "foto";
    public static final String LANG = "lang";
    public static final String FREE = "free";
    public static final String TCTASTES = "tctastes";

    /**
     * Every column except the integer primary key _id is declared text, FREE and TCTASTES
     * included. IF NOT EXISTS makes the statement a no-op on an existing table, so adding a column
     * here does not change a table that was already created.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + ID + " integer primary key"
            + ", "
            + NAME + " text"
            + ", "
            + TEXT + " text"
            + ", "
            + FOTO + " text"
            + ", "
            + LANG + " text"
            + ", "            
            + FREE + " text"
            + ", "            
            + TCTASTES + " text"
            + ");";

    public static final String SORT_ORDER = NAME + " ASC";

    /**
     * Lists all seven columns in CREATE order, so a cursor built with this array has _id at index
     * 0 and TCTASTES at index 6.
     */
    public static final String[] PROJECTION = new String[] { ID, NAME, TEXT, FOTO, LANG, FREE, TCTASTES  };
}
