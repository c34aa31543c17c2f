/*
 * Binds category rows from a cursor into list items. Each row shows the category name from
 * acn_name, a count of CommercialPoi rows whose ac_id equals the row's _id, and an icon decoded
 * from a photo path built from that id. The caller supplies the item layout, which newView
 * inflates fresh. bindView fills it and runs one content-resolver query for each bound row.
 */
package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;

public class CategoriesAdapter extends CursorAdapter {

	private int mItemLayout;

	public CategoriesAdapter(Activity context, Cursor c, int flags, int itemLayout) {
		super(context, c, flags);
		mItemLayout = itemLayout;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		String cat_id = c.getString(c.getColumnIndexOrThrow("_id"));
		
		String photoPathSingle = Utils.getTripPhotoPath(0L, Long.valueOf(cat_id), "photo.jpg");
		
		TextView tv = (TextView) view.findViewById(R.id.trip_name);
		TextView tv_count = (TextView) view.findViewById(R.id.trip_count);
		tv.setText(c.getString(c.getColumnIndexOrThrow("acn_name")));
		
		String[] selectionArgs = {cat_id};

		// Only the row count is used, and the cursor is closed right after getCount. With _id 7
		// and five POIs whose ac_id is 7, the label reads (5).
		Cursor cCategory = context.getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION, " ac_id=? ", selectionArgs, null);
		int count = cCategory.getCount();
		cCategory.close();
		tv_count.setText("(" + count + ")");
		// The count is made visible on every bind because the default-icon branch below hides it,
		// and reused views would otherwise stay hidden.
		tv_count.setVisibility(View.VISIBLE);
		
		ImageView icon = (ImageView)view.findViewById(R.id.trip_icon);
		// if default icon is used
		if(photoPathSingle.endsWith("/-1/photo.jpg")) {
			// A path ending in /-1/photo.jpg takes the bundled info1 image instead of decoding a
			// file, and the count is hidden for that row.
			icon.setImageResource(R.drawable.info1);
			tv_count.setVisibility(View.INVISIBLE);
		} else {
			icon.setBackgroundResource(R.drawable.transparent_drawable);
			Bitmap bm = Utils.decodeFile(photoPathSingle, 70);
			icon.setImageBitmap(bm);
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup root) {
		return View.inflate(context, mItemLayout, null);
	}
}
