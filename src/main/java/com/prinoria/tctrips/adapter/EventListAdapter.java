package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.database.Cursor;

/**
 * Binds the grouped diary rows of Diary.PROJECTION_GROUP (name, date and count of each trip) as
 * NewDiaryAdapter does, into the event row layout it is given.
 */
public class EventListAdapter extends NewDiaryAdapter {

	/**
	 * The cursor must have the columns of Diary.PROJECTION_GROUP.
	 */
	public EventListAdapter(Activity context, Cursor c, int flags, int itemLayout) {
		super(context, c, flags, itemLayout);
	}
}
