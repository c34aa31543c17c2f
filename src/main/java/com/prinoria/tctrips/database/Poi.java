/*
 * Defines the poi table for PoiProvider: its content URI, its column names, the DDL that creates
 * it and the column list its queries return. The column names live only here, except that
 * PoiDataSource reads name, orient_map_lat and orient_map_lng by literal string, for this table
 * and the commercialpoi table alike.
 */
package com.prinoria.tctrips.database;

import android.net.Uri;

/**
 * Contract for the poi table of trip POIs: name, URI, columns and DDL used by PoiProvider.
 */
public class Poi {
    /**
     * CONTENT_URI spells the "/poi" path on its own rather than using this constant, so a rename
     * must change both.
     */
    public static final String TABLE_NAME = "poi";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + PoiProvider.AUTHORITY + "/poi");

    /**
     * Declared integer primary key in CREATE_TABLE, so no two rows can share an id.
     */
    public static final String ID = "_id";
    public static final String GROUP_ID = "group_id";
    public static final String ACTIVE = "active";
    public static final String CHILD_TEXT = "child_text";
    public static final String DATE_CREATE = "date_create";
    public static final String INVALID = "invalid";
    /**
     * PoiDataSource looks this column up by the literal "name", so the value can't change without
     * changing that code too.
     */
    public static final String NAME = "name";
    public static final String POI_TEXT = "poi_text";
    /**
     * Stored as text; PoiDataSource parses it with Double.parseDouble, so "52.2297" yields a
     * marker while an empty or missing value makes that row be logged and skipped.
     */
    public static final String ORIENT_MAP_LAT = "orient_map_lat";
    public static final String ORIENT_MAP_LNG = "orient_map_lng";
    /**
     * Unlike latitude and longitude, declared integer.
     */
    public static final String ORIENT_MAP_ZOOM = "orient_map_zoom";
    public static final String PARENT_TRIP_POI_ID = "parent_trip_poi_id";
    public static final String POS = "pos";
    /**
     * The see_elements, text and text_idea columns each come in couple, family, friends and single
     * variants, all declared text.
     */
    public static final String SEE_ELEMENTS = "see_elements";
    public static final String SEE_ELEMENTS_COUPLE = "see_elements_couple";
    public static final String SEE_ELEMENTS_FAMILY = "see_elements_family";
    public static final String SEE_ELEMENTS_FRIENDS = "see_elements_friends";
    public static final String SEE_ELEMENTS_SINGLE = "see_elements_single";
    public static final String TEXT_COUPLE = "text_couple";
    public static final String TEXT_FAMILY = "text_family";
    /**
     * Spelled "text_fiends" as in the commercialpoi table, since the code reads it so.
     */
    public static final String TEXT_FRIENDS = "text_fiends";
    public static final String TEXT_SINGLE = "text_single";
    public static final String TEXT_IDEA_COUPLE = "text_idea_couple";
    public static final String TEXT_IDEA_FAMILY = "text_idea_family";
    public static final String TEXT_IDEA_FRIENDS = "text_idea_friends";
    public static final String TEXT_IDEA_SINGLE = "text_idea_single";
    public static final String ROUTE_FROM_POI_PREV = "route_from_poi_prev";
    public static final String ORIENT_NAME = "orient_name";
    public static final String IS_VISITED = "is_visited";
    /**
     * A new column must go into both CREATE_TABLE and PROJECTION; since the DDL is create if not
     * exists, running it against an existing poi table adds no column.
     */
    public static final String LANG = "lang";

    /**
     * _id is the server's POI id, so it has no autoincrement; the coordinates are text.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + TABLE_NAME + "("
            + ID + " integer primary key" + ", "
            + GROUP_ID + " integer" + ", "
            + ACTIVE + " integer" + ", "
            + CHILD_TEXT + " text" + ", "
            + DATE_CREATE + " text" + ", "
            + INVALID + " integer" + ", "
            + NAME + " text" + ", "
            + POI_TEXT + " text" + ", "
            + ORIENT_MAP_LAT + " text" + ", "
            + ORIENT_MAP_LNG + " text" + ", "
            + ORIENT_MAP_ZOOM + " integer" + ", "
            + PARENT_TRIP_POI_ID + " integer" + ", "
            + POS + " integer" + ", "
            + SEE_ELEMENTS + " text" + ", "
            + SEE_ELEMENTS_COUPLE + " text" + ", "
            + SEE_ELEMENTS_FAMILY + " text" + ", "
            + SEE_ELEMENTS_FRIENDS + " text" + ", "
            + SEE_ELEMENTS_SINGLE + " text" + ", "
            + TEXT_COUPLE + " text" + ", "
            + TEXT_FAMILY + " text" + ", "
            + TEXT_FRIENDS + " text" + ", "
            + TEXT_SINGLE + " text" + ", "
            + TEXT_IDEA_COUPLE + " text" + ", "
            + TEXT_IDEA_FAMILY + " text" + ", "
            + TEXT_IDEA_FRIENDS + " text" + ", "
            + TEXT_IDEA_SINGLE + " text" + ", "
            + ROUTE_FROM_POI_PREV + " text" + ", "
            + ORIENT_NAME + " text" + ", "
            + IS_VISITED + " integer" + ", "
            + LANG + " text" + ");";

    /**
     * PoiProvider.query always returns these columns; order follows CREATE_TABLE.
     */
    public static final String[] PROJECTION = new String[] { ID, GROUP_ID, ACTIVE, CHILD_TEXT,
        DATE_CREATE, INVALID, NAME, POI_TEXT, ORIENT_MAP_LAT, ORIENT_MAP_LNG, ORIENT_MAP_ZOOM,
        PARENT_TRIP_POI_ID, POS, SEE_ELEMENTS, SEE_ELEMENTS_COUPLE, SEE_ELEMENTS_FAMILY,
        SEE_ELEMENTS_FRIENDS, SEE_ELEMENTS_SINGLE, TEXT_COUPLE, TEXT_FAMILY, TEXT_FRIENDS,
        TEXT_SINGLE, TEXT_IDEA_COUPLE, TEXT_IDEA_FAMILY, TEXT_IDEA_FRIENDS, TEXT_IDEA_SINGLE,
        ROUTE_FROM_POI_PREV, ORIENT_NAME, IS_VISITED, LANG };
}
