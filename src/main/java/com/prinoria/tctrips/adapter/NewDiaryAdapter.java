/*
 * Fills a list row with a diary's name, date and photo count from the name, date and count
 * columns, inflating the caller's layout in newView.
 */
package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobilelife.tctrips.waw.gift.R;

public class NewDiaryAdapter extends CursorAdapter {

	private int mItemLayout;

	public NewDiaryAdapter(Activity context, Cursor c, int flags, int itemLayout) {
		super(context, c, flags);
		mItemLayout = itemLayout;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		TextView tv = (TextView) view.findViewById(R.id.trip_name);
		tv.setText(c.getString(c.getColumnIndexOrThrow("name")));
		
		tv = (TextView) view.findViewById(R.id.trip_date);
		tv.setText(c.getString(c.getColumnIndexOrThrow("date")));
		
		tv = (TextView) view.findViewById(R.id.count_of_photo);
		// count is read with getString, so a numeric column is shown as its text form, for example
		// 12.
		tv.setText(c.getString(c.getColumnIndexOrThrow("count")));
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup root) {
		return View.inflate(context, mItemLayout, null);
	}
}
