/*
 * Describes the commercialpoi table: its column names, a CREATE statement, a projection of all 23
 * columns and a default sort by name. Unlike the other contracts here, its content URI is built
 * from a literal authority string rather than a provider's AUTHORITY constant, so changing that
 * authority means editing this literal directly.
 */
package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

public class CommercialPoi {
    public static final String TABLE_NAME = "commercialpoi";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + "com.apricot.tctrips.commercialpoiprovider.waw.gift" + "/commercialpoi");

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
    + "/vnd.com.apricot.tctrips.commercialpoiprovider.commercialpoi";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
    + "/vnd.com.apricot.tctrips.commercialpoiprovider.commercialpoi";

    public static final String ID = "_id"; 
    /**
     * Latitude and longitude are stored as text, so numeric use needs parsing, and sorting on
     * these columns would compare strings.
     */
    public static final String ORIENT_MAP_LAT = "orient_map_lat"; 
    public static final String ORIENT_MAP_LNG = "orient_map_lng"; 
    /**
     * CITY_ID is declared text, while city._id is an integer primary key.
     */
    public static final String CITY_ID = "city_id"; 
    public static final String AC_ID = "ac_id"; 
    public static final String NAME = "name"; 
    public static final String ORIENT_NAME = "orient_name"; 
    public static final String SEE_ELEMENTS = "see_elements"; 
    public static final String SEE_ELEMENTS_FAMILY = "see_elements_family"; 
    public static final String SEE_ELEMENTS_FRIENDS = "see_elements_friends"; 
    public static final String SEE_ELEMENTS_COUPLE = "see_elements_couple"; 
    public static final String SEE_ELEMENTS_SINGLE = "see_elements_single"; 
    public static final String TEXT_FAMILY = "text_family"; 
    public static final String TEXT_COUPLE = "text_couple";
    /**
     * The stored column name is "text_fiends". Referring to it only through this constant keeps
     * queries on the column's actual spelling.
     */
    public static final String TEXT_FRIENDS = "text_fiends";
    public static final String TEXT_SINGLE = "text_single"; 
    public static final String TEXT_IDEA_COUPLE = "text_idea_couple"; 
    public static final String TEXT_IDEA_FAMILY = "text_idea_family"; 
    /**
     * This constant maps to the column "text_idea_friends"; use the constant rather than a
     * hand-typed name.
     */
    public static final String TEXT_IDEA_FREINDS = "text_idea_friends"; 
    public static final String TEXT_IDEA_SINGLE = "text_idea_single"; 
    public static final String SUB_CATEGORIES = "sub_categories"; 
    public static final String LANG = "lang"; 
    public static final String VIP = "vip";

   
    


    /**
     * Every column besides _id is declared text, VIP included. IF NOT EXISTS makes this a no-op on
     * an existing table, so a column added here will not reach a database that already holds
     * commercialpoi.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + TABLE_NAME  + "("   
            + ID + " integer primary key" + ", "   
            + ORIENT_MAP_LAT + " text" + ", "  
            + ORIENT_MAP_LNG + " text" + ", "
            + CITY_ID + " text" + ", "  
            + AC_ID + " text" + ", "
            + NAME + " text" + ", "            
            + ORIENT_NAME + " text" + ", "            
            + SEE_ELEMENTS + " text" + ", "   
            + SEE_ELEMENTS_FAMILY + " text" + ", "  
            + SEE_ELEMENTS_FRIENDS + " text" + ", "
            + SEE_ELEMENTS_COUPLE + " text" + ", "  
            + SEE_ELEMENTS_SINGLE + " text" + ", "
            + TEXT_FAMILY + " text" + ", "            
            + TEXT_COUPLE + " text" + ", "            
            + TEXT_FRIENDS + " text" + ", "   
            + TEXT_SINGLE + " text" + ", "  
            + TEXT_IDEA_COUPLE + " text" + ", "
            + TEXT_IDEA_FAMILY + " text" + ", "  
            + TEXT_IDEA_FREINDS + " text" + ", "
            + TEXT_IDEA_SINGLE + " text" + ", "            
            + SUB_CATEGORIES + " text" + ", "
            + LANG + " text" + ", "
            + VIP + " text" + ");";
    

    /**
     * The order matches the CREATE statement, so a cursor built with this array has _id at index 0
     * and VIP at index 22.
     */
    public static final String[] PROJECTION = new String[] { ID, ORIENT_MAP_LAT, ORIENT_MAP_LNG, CITY_ID,  AC_ID,
        NAME,  ORIENT_NAME, SEE_ELEMENTS,  SEE_ELEMENTS_FAMILY, SEE_ELEMENTS_FRIENDS, SEE_ELEMENTS_COUPLE,
        SEE_ELEMENTS_SINGLE,  TEXT_FAMILY,  TEXT_COUPLE, TEXT_FRIENDS,  TEXT_SINGLE, TEXT_IDEA_COUPLE,
        TEXT_IDEA_FAMILY, TEXT_IDEA_FREINDS, TEXT_IDEA_SINGLE, SUB_CATEGORIES, LANG, VIP };
    
    /**
     * Sorting name ascending uses SQLite's default BINARY collation, so names starting with an
     * uppercase letter come before those starting with a lowercase one.
     */
    public static final String SORT_ORDER = NAME + " ASC";

}
