package com.prinoria.tctrips.database;

import android.net.Uri;

/**
 * Describes the table stored in the sqLiteDatabase and the details of
 * the content provider used to access the data.
 *
 */
public class Question {

	/**
	 * MIME type for lists of records.
	 */
	public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/vnd.com.apricot.tctrips.questionprovider.question";

	/**
	 * MIME type for individual records.
	 */
	public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/vnd.com.apricot.tctrips.questionprovider.question";

	/**
	 * Table Name.
	 */
	public static final String TABLE_NAME = "question";

	/**
	 * Column.
	 */
	public static final String ID = "_id";
		
	/**
	 * Column.
	 */
	public static final String PHOTO_ID = "PHoto_id";

	/**
	 * Column.
	 */
	public static final String POI_ID = "poi_id";
	
	/**
	 * Column.
	 */
	public static final String ANSWER1 = "answer1";
	
	/**
	 * Column.
	 */
	public static final String ANSWER2 = "answer2";
	
	/**
	 * Column.
	 */
	public static final String ANSWER3 = "answer3";
	
	/**
	 * Column.
	 */
	public static final String QUESTION = "question";
	
	/**
	 * Column.
	 */
	public static final String RIGHT_ANSWER_NUMBER = "right_answer_number";


	/**
	 * Newest first.
	 */
	public static final String SORT_ORDER = ID + " DESC";

	/**
	 * All columns.
	 */
	public static final String[] PROJECTION = {ID, PHOTO_ID, POI_ID, ANSWER1, ANSWER2, 
		ANSWER3, QUESTION, RIGHT_ANSWER_NUMBER};

	/**
	 * Create Question Table Statement.
	 */
	public static final String CREATE_TABLE =
			"create table IF NOT EXISTS " + TABLE_NAME + "("
					+ ID + " integer primary key autoincrement, "
					+ PHOTO_ID + " integer, "
					+ POI_ID + " integer, "
					+ ANSWER1 + " text, "
					+ RIGHT_ANSWER_NUMBER + " integer, "
					+ ANSWER2 + " text, "
					+ ANSWER3 + " text, "
					+ QUESTION + " text"
					+ ");";

	/**
	 * Content URI for the questions.
	 */
	public static final Uri CONTENT_URI =
	Uri.parse("content://" + QuestionProvider.AUTHORITY + "/" + TABLE_NAME);
	
}
