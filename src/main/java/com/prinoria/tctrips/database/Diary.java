package com.prinoria.tctrips.database;

import android.net.Uri;

/**
 * Describes the diary table, the user's own posts, and the details of
 * the content provider used to access the data.
 *
 */
public class Diary {

	/**
	 * MIME type for lists of records.
	 */
	public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/vnd.com.apricot.tctrips.diaryprovider.diary";

	/**
	 * MIME type for individual records.
	 */
	public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/vnd.com.apricot.tctrips.diaryprovider.diary";

	/**
	 * Table Name.
	 */
	public static final String TABLE_NAME = "diary";

	/**
	 * Column.
	 */
	public static final String ID = "_id";

	/**
	 * Column, "dd-MMM-yyyy hh:mm".
	 */
	public static final String DATE = "date";

	/**
	 * Column.
	 */
	public static final String DESC = "desc";

	/**
	 * Column.
	 */
	public static final String LOCATION = "location";

	/**
	 * Column, path of the photo file.
	 */
	public static final String IMG = "img";

	/**
	 * Column, joined to trip._id.
	 */
	public static final String TRIP_ID = "trip_id";

	/**
	 * Column, "1" when shared on Facebook.
	 */
	public static final String FACEBOOK = "facebook";

	/**
	 * Column, "1" when shared on TcTrips.
	 */
	public static final String TCTRIPS = "tctrips";

	/**
	 * Newest first.
	 */
	public static final String SORT_ORDER = ID + " DESC";

	/**
	 * All columns.
	 */
	public static final String[] PROJECTION = {ID, DATE, DESC, LOCATION, IMG, TRIP_ID,
		FACEBOOK, TCTRIPS};

	/**
	 * One row per trip with diary entries: the trip id as _id, the entry count, the latest date
	 * and the trip's name. DiaryProvider groups by trip_id for this projection.
	 */
	public static final String[] PROJECTION_GROUP = {TRIP_ID + " as " + ID, "count(*) as count",
		"max(" + DATE + ") as " + DATE,
		"(select name from trip where trip._id=" + TABLE_NAME + "." + TRIP_ID + ") as name"};

	/**
	 * Create Diary Table Statement.
	 */
	public static final String CREATE_TABLE =
			"create table IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " integer primary key autoincrement, "
					+ DATE + " text, "
					+ DESC + " text, "
					+ LOCATION + " text, "
					+ IMG + " text, "
					+ TRIP_ID + " integer, "
					+ FACEBOOK + " text, "
					+ TCTRIPS + " text"
					+ ");";

	/**
	 * Content URI for the diary; the authority must equal DiaryProvider.AUTHORITY.
	 */
	public static final Uri CONTENT_URI =
	Uri.parse("content://com.apricot.tctrips.diaryprovider.waw.gift/" + TABLE_NAME);

}
