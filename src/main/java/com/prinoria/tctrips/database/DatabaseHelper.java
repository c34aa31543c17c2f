package com.prinoria.tctrips.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the one database that every provider shares and creates all its tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * MainActivity also opens this file directly for the diary summary and sets version 1.
	 */
	public static final String DATABASE_NAME = "tctrips_database";
	/**
	 * Raising this runs onUpgrade, which changes nothing. MainActivity opens the same file and
	 * sets version 1.
	 */
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper sInstance;

	/**
	 * One helper for the whole application.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			// The application context, so the helper, which lives as long as the process, keeps no
			// activity alive.
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; tables added later would not reach
		// existing installs.
		db.execSQL(Trip.CREATE_TABLE);
		db.execSQL(City.CREATE_TABLE);
		db.execSQL(Category.CREATE_TABLE);
		db.execSQL(CategoryPhoto.CREATE_TABLE);
		db.execSQL(CommercialPoi.CREATE_TABLE);
		db.execSQL(Question.CREATE_TABLE);
		db.execSQL(RestaurationDetails.CREATE_TABLE);
		db.execSQL(Poi.CREATE_TABLE);
		db.execSQL(Photo.CREATE_TABLE);
		db.execSQL(Diary.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
