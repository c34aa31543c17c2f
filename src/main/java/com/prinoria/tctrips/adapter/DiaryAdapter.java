/*
 * Binds diary entries from a cursor into a caller-chosen item layout. The place, date and
 * description text come straight from the location, date and desc columns. Two share icons appear
 * only when the facebook or tctrips column holds a non-empty value. An image is decoded from the
 * path in img, or the image view is hidden when there is no path.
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

import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;

public class DiaryAdapter extends CursorAdapter {
	private int mItemLayout;

	public DiaryAdapter(Activity context, Cursor c, int flags, int itemLayout) {
		super(context, c, flags);
		mItemLayout = itemLayout;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		String photoPathSingle = c.getString(c.getColumnIndexOrThrow("img"));
		
		TextView tv = (TextView) view.findViewById(R.id.diary_place);
		tv.setText(c.getString(c.getColumnIndexOrThrow("location")));
		
		tv = (TextView) view.findViewById(R.id.diary_date);
		tv.setText(c.getString(c.getColumnIndexOrThrow("date")));
		
	      tv = (TextView)view.findViewById(R.id.diary_descr);
	      tv.setText(c.getString(c.getColumnIndexOrThrow("desc")));
	      
	      String fb_db = c.getString(c.getColumnIndexOrThrow("facebook"));
	      ImageView iv_fb = (ImageView)view.findViewById(R.id.icon_facebook);
	      
	      String tc_db = c.getString(c.getColumnIndexOrThrow("tctrips"));
	      ImageView iv_tc = (ImageView)view.findViewById(R.id.icon_tctrips);
	      
	      // Null and empty both count as not shared. GONE removes the icon from the layout, and
	      // the VISIBLE branch restores it when a view is reused.
	      if(fb_db==null || fb_db.equals("")){
			iv_fb.setVisibility(View.GONE);
	      }
		else {
			iv_fb.setVisibility(View.VISIBLE);
		}
	      if(tc_db==null || tc_db.equals("")){
			iv_tc.setVisibility(View.GONE);
	      }
		else {
			iv_tc.setVisibility(View.VISIBLE);
		}
		
		ImageView icon = (ImageView)view.findViewById(R.id.diary_image);
		if(photoPathSingle == null || photoPathSingle.length() == 0) {
			// The bitmap is cleared so a reused view drops the previous entry's picture, not just
			// hides it.
			icon.setImageBitmap(null);
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setBackgroundResource(R.drawable.transparent_drawable);
			icon.setVisibility(View.VISIBLE);
			// Decoding runs on the calling thread during every bind, so a large image slows
			// scrolling for that row.
			Bitmap bm = Utils.decodeFile(photoPathSingle, 300);
			icon.setImageBitmap(bm);
		}

	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup root) {
		return View.inflate(context, mItemLayout, null);
	}
}
