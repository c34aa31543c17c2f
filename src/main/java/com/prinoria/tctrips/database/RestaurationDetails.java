/*
 * Defines the restaurationdetails table: column names, the CREATE statement, the default sort, the
 * full projection, and the content URI and MIME types that RestaurationDetailsProvider registers
 * and returns.
 */
package com.prinoria.tctrips.database;

import android.content.ContentResolver;
import android.net.Uri;

public class RestaurationDetails {

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.apricot.tctrips.restaurationdetailsprovider.restaurationdetails";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.apricot.tctrips.restaurationdetailsprovider.restaurationdetails";
	public static final String TABLE_NAME = "restaurationdetails";
	public static final String ID = "_id";
	public static final String GIFT_NAME = "gift_name";
	public static final String GIFT_DESCRIPTION = "gift_description";
	public static final String FOTO = "foto";
	public static final String TRIP_ID = "trip_id";
	public static final String POI_ID = "poi_id";
	public static final String EXPIRATION_DATE = "expiration_date";
	public static final String LOGO = "logo";
	public static final String DATE_OF_GIFT_RECEIVED = "gift_received";
		
	/**
	 * trip_id is a text column, so this sort compares strings: trip "10" comes before "9".
	 */
	public static final String SORT_ORDER = TRIP_ID + " ASC";

	/**
	 * _id is a plain integer primary key without autoincrement. IF NOT EXISTS makes running this
	 * on an existing table a no-op.
	 */
	public static final String CREATE_TABLE =
			"create table IF NOT EXISTS " + TABLE_NAME + "("
			+ ID + " integer primary key, "
			+ GIFT_NAME + " text, "
			+ GIFT_DESCRIPTION + " text, "
			+ FOTO + " text, "
			+ TRIP_ID + " text, "
			+ POI_ID + " text, "
			+ EXPIRATION_DATE + " text, "
			+ LOGO + " text, "
			+ DATE_OF_GIFT_RECEIVED + " text DEFAULT ''"+ ");";
	
	/**
	 * All nine columns in table order; the provider's query always returns exactly these.
	 */
	public static final String[] PROJECTION = { ID, GIFT_NAME, GIFT_DESCRIPTION, FOTO, TRIP_ID, POI_ID,
			EXPIRATION_DATE, LOGO, DATE_OF_GIFT_RECEIVED};

	/**
	 * Built from the provider's AUTHORITY plus the table name, so it matches the table pattern the
	 * provider registers and is the base of the row URIs that insert returns.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + RestaurationDetailsProvider.AUTHORITY + "/" + TABLE_NAME);
	
}
