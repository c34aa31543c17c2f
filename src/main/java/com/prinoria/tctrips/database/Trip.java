/*
 * Holds the constants that describe the trip table: column names, a CREATE statement, two
 * ascending sort orders, a projection, list and item MIME types, and a content URI. It has no
 * methods or state, so the column names used elsewhere must match the columns the CREATE statement
 * defines.
 */
package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

public class Trip {
	
	/**
	 * ContentResolver's directory and item base types with a trip-specific subtype, for a list of
	 * trips and for a single trip.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.apricot.tctrips.tripprovider.trip";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.apricot.tctrips.tripprovider.trip";
	public static final String TABLE_NAME = "trip";
	/**
	 * _id is the row-id column name that Android's CursorAdapter requires in a cursor.
	 */
	public static final String ID = "_id";
	public static final String CITY_ID = "city_id";
	public static final String NAME = "name";
	public static final String GROUP_ID = "group_id";
	public static final String IMAGE_COUPLE = "image_couple";
	public static final String IMAGE_FAMILY = "image_family";
	public static final String IMAGE_FRIEND = "image_friends";
	public static final String IMAGE_SINGLE = "image_single";
	public static final String IMAGE_URL = "image_url";
	public static final String SHORT_DESC = "short_desc";
	public static final String LEAD_COUPLE = "lead_couple";
	public static final String LEAD_FAMILY = "lead_family";
	public static final String LEAD_FRIENDS = "lead_friends";
	public static final String LEAD_SINGLE = "lead_single";
	public static final String TEXT_COUPLE = "text_couple";
	public static final String TEXT_FAMILY = "text_family";
	public static final String TEXT_FRIENDS = "text_friends";
	public static final String TEXT_SINGLE = "text_single";
	/**
	 * COUPLE, FAMILY, FRIENDS and SINGLE are text columns, while the matching *_ACTIVE columns are
	 * integers.
	 */
	public static final String COUPLE = "couple";
	public static final String TITLE = "title";
	public static final String FAMILY = "family";
	public static final String FRIENDS = "friends";
	public static final String FRIEND_ACTIVE = "friend_active";
	public static final String FAMILY_ACTIVE = "family_active";
	public static final String COUPLE_ACTIVE = "couple_active";
	public static final String SINGLE_ACTIVE = "single_active";
	public static final String SINGLE = "single";
	public static final String TYPE = "type";
	public static final String DESCRIPTION = "description";
	/**
	 * The TIMESTAMP constant names the column last_timestamp, stored as an integer.
	 */
	public static final String TIMESTAMP = "last_timestamp";
	public static final String CITY_NAME = "city_name";
	public static final String LANG = "lang";
	/**
	 * Ascending by _id. GROUP_ID_SORT_ORDER orders by group_id instead, and because group_id is an
	 * integer column that order is numeric.
	 */
	public static final String SORT_ORDER = ID + " ASC";
	public static final String GROUP_ID_SORT_ORDER = GROUP_ID + " ASC";

	/**
	 * IF NOT EXISTS makes re-running this on an existing table do nothing, so adding a column here
	 * does not change a table that already exists.
	 */
	public static final String CREATE_TABLE = "create table IF NOT EXISTS "+ TABLE_NAME + "("
			+ ID + " integer primary key, "
			+ CITY_ID + " integer, "
			+ NAME + " text, "
			+ GROUP_ID + " integer, "
			+ IMAGE_COUPLE + " text, "
			+ IMAGE_FAMILY + " text, "
			+ IMAGE_FRIEND + " text, "
			+ IMAGE_SINGLE + " text, "
			+ IMAGE_URL + " text, "
			+ SHORT_DESC + " text, "
			+ LEAD_COUPLE + " text, "
			+ LEAD_FAMILY + " text, "
			+ LEAD_FRIENDS + " text, "
			+ LEAD_SINGLE + " text, "
			+ TEXT_COUPLE + " text, "
			+ TEXT_FAMILY + " text, "
			+ TEXT_FRIENDS + " text, "
			+ TEXT_SINGLE + " text, "
			+ COUPLE + " text, "
			+ TITLE + " text, "
			+ FAMILY + " text, "
			+ FRIENDS + " text, "
			+ FAMILY_ACTIVE + " integer, "
			+ COUPLE_ACTIVE + " integer, "
			+ SINGLE_ACTIVE + " integer, "
			+ FRIEND_ACTIVE + " integer, "
			+ SINGLE + " text, "
			+ TYPE + " text, "
			+ DESCRIPTION + " text, "
			+ TIMESTAMP + " integer, "
			+ CITY_NAME + " text, "
			+ LANG + " text"
			+ ");";
	
	/**
	 * Covers every column of CREATE_TABLE but in a different order, so code reading a cursor
	 * should look columns up by name rather than by table position.
	 */
	public static final String[] PROJECTION = { ID, NAME, CITY_ID, GROUP_ID, IMAGE_COUPLE, IMAGE_FAMILY, IMAGE_FRIEND,
		IMAGE_SINGLE, IMAGE_URL, NAME, SHORT_DESC, LEAD_COUPLE, LEAD_FAMILY, LEAD_FRIENDS, LEAD_SINGLE, TEXT_COUPLE, TEXT_FAMILY, TEXT_FRIENDS, 
		TEXT_SINGLE, COUPLE, FAMILY, FRIENDS, SINGLE, TYPE, DESCRIPTION, TITLE, FAMILY_ACTIVE, COUPLE_ACTIVE, SINGLE_ACTIVE, FRIEND_ACTIVE, TIMESTAMP, 
		CITY_NAME, LANG};

	/**
	 * Written as a literal rather than built from an AUTHORITY constant and TABLE_NAME, so its
	 * authority and its trip path segment must be kept in step by hand.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.apricot.tctrips.tripprovider.waw.gift/trip");	
	
}
