/*
 * Binds each POI row of a cursor into the fixed sliding_lists_item layout. The position, name and
 * address come from the row. The colours come from a state array indexed by position. The
 * thumbnail comes from the first Photo row whose poi_id matches. The state array is held by
 * reference, so the caller's later changes appear when rows are rebound. All binding runs in one
 * try block whose failures are logged, and the photo cursor is closed in finally.
 */
package com.prinoria.tctrips.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;

/**
 * 
 * Adapter to display the poi items in a list.
 *
 */
public class PoiListAdapter extends CursorAdapter {

	/** Log tag */
	public static final String TAG = "PoiListAdapter";
	
	/**
	 * Reference to the poi state list.
	 */
	private int[] mPoiStateList;
	
	/**
	 * Constructor.
	 */
	public PoiListAdapter(Context context, Cursor c, int flags, int[] poiStateList) {
		super(context, c, flags);
		
		// The array is not copied, and every pos read from the cursor must be a valid index into
		// it.
		mPoiStateList = poiStateList;
	}

	/** {@inheritDoc} */
	@Override
	public void bindView(View view, Context context, Cursor c) {
		TextView poiPosText = (TextView) view.findViewById(R.id.poi_number_text);
		ImageView poiIconView = (ImageView) view.findViewById(R.id.poi_icon);
		ImageView arrow = (ImageView) view.findViewById(R.id.arrow_button);
		TextView poiNameText = (TextView) view.findViewById(R.id.poi_name);
		TextView poiAddressText = (TextView) view.findViewById(R.id.poi_address);
		
		Cursor pc = null;
		try {
			// poi position
			int poiPos = c.getInt(c.getColumnIndexOrThrow("pos"));
			poiPosText.setText(Integer.toString(poiPos));
			
			// poi name
			String poiName = c.getString(c.getColumnIndexOrThrow("name"));
			poiNameText.setText(poiName);
			
			// get poi address if exists
			String poiAddress = c.getString(c.getColumnIndexOrThrow("orient_name"));
		    poiAddressText.setText(poiAddress);
		    
		    // Get the poi id
			long poiId = c.getLong(c.getColumnIndexOrThrow("_id"));
			// Get the parent object that the poi relates to
			long groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
			
			// set text and icon colors and background depending on the progress
			if(mPoiStateList[poiPos] == 1) {
				poiPosText.setTextColor(context.getResources().getColor(R.color.black));
				poiNameText.setTextColor(context.getResources().getColor(R.color.black));
				poiAddressText.setTextColor(context.getResources().getColor(R.color.black));
				
				view.setBackgroundResource(R.color.orange);
				
				arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_active));
			} else if(mPoiStateList[poiPos] == 0) {
				poiPosText.setTextColor(Color.LTGRAY);
				poiNameText.setTextColor(Color.LTGRAY);
				poiAddressText.setTextColor(Color.LTGRAY);
				
				view.setBackgroundResource(android.R.color.black);
				
				arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow));
			} else {
				poiPosText.setTextColor(Color.LTGRAY);
				poiNameText.setTextColor(Color.LTGRAY);
				poiAddressText.setTextColor(Color.LTGRAY);
				
				view.setBackgroundResource(R.color.grey);
				
				arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow));
			}
			
			StringBuilder sb = new StringBuilder();
			// Builds the selection poi_id=?, with the id passed as an argument instead of joined
			// into the string.
			sb.append("poi_id").append("=?");
			String[] args = {Long.toString(poiId)};
			pc = context.getContentResolver().query(Photo.CONTENT_URI, 
					Photo.PROJECTION, sb.toString(), args, null);
			
			// Only the first matching photo row is used, and any further rows are ignored.
			if(pc.moveToFirst()) {
				String fileName = pc.getString(pc.getColumnIndexOrThrow("thumbnail"));
				poiIconView.setBackgroundResource(R.drawable.transparent_drawable);
				// get icon path
				String iconPath = Utils.getPoiPhotoPath(groupId, poiId, fileName);
				// get bitmap
				Bitmap bm = BitmapFactory.decodeFile(iconPath);
				
				poiIconView.setImageBitmap(bm);
				poiIconView.setVisibility(View.VISIBLE);
			} else {
				Log.w(TAG, "Could not find poi image");
				// With no photo row the icon is hidden with INVISIBLE, so the row keeps its
				// spacing.
				poiIconView.setVisibility(View.INVISIBLE);
			}
			
		} catch(Exception ex) {
			// An exception here, such as an unknown column or a pos outside the state array,
			// leaves the row with only the fields that were already set.
			Log.e(TAG, "Could not display poi list item", ex);
		} finally {
			if(pc != null) {
				// Closing in finally releases the photo cursor whether binding succeeded or threw.
				pc.close();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public View newView(Context context, Cursor c, ViewGroup root) {
		// Every row uses sliding_lists_item, and no layout is taken from the caller.
		return View.inflate(context, R.layout.sliding_lists_item, null);
	}
}
