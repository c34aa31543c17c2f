/*
 * Binds trip rows from a cursor into list items, showing the trip name, a photo and a label for
 * each active travel mode, and makes the photo open the trip. bindView reads the mode flags and
 * photo paths from each row, decodes one photo per item and attaches a click listener that calls
 * startMainActivity. startMainActivity launches MainActivity with the trip's ids and mode and then
 * finishes the hosting activity. newView only inflates the item layout given to the constructor.
 */
package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoria.tctrips.MainActivity;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;

public class TripsAdapter extends CursorAdapter{
	
	/**
	 * Kept so that the activity showing the list can be finished once a trip is launched.
	 */
	private Activity mActivity;
	/**
	 * Layout resource that newView inflates for every row.
	 */
	private int mItemLayout;
	

	public TripsAdapter( Activity context, Cursor c, int flags, int itemLayout) {
		super(context, c, flags);
		mActivity = context;
		mItemLayout = itemLayout; 
	}

	@Override
	public void bindView(View view, Context ctx, Cursor c) {
		
		// The cursor must contain name, _id, group_id and the four *_active columns;
		// getColumnIndexOrThrow throws IllegalArgumentException when one of them is missing.
		String tripName = c.getString(c.getColumnIndexOrThrow("name"));
        final long tripId = c.getLong(c.getColumnIndexOrThrow("_id"));
        final long groupId= c.getLong(c.getColumnIndexOrThrow("group_id"));
        
        
        // A mode counts as active only when its column holds exactly 1; any other value leaves
        // that mode out.
        int single_active=c.getInt(c.getColumnIndexOrThrow("single_active"));
        int couple_active=c.getInt(c.getColumnIndexOrThrow("couple_active"));
        int family_active=c.getInt(c.getColumnIndexOrThrow("family_active"));
        int friend_active=c.getInt(c.getColumnIndexOrThrow("friend_active"));
        
         
       String photoPathSingle=Utils.getTripPhotoPath(groupId, tripId, "photo_single.jpg");      
       String photoPathCouple=Utils.getTripPhotoPath(groupId, tripId, "photo_couple.jpg");
       String photoPathFriends=Utils.getTripPhotoPath(groupId, tripId, "photo_friends.jpg");
       String photoPathFamily=Utils.getTripPhotoPath(groupId, tripId, "photo_family.jpg");
       
       // The count view is hidden for every row, so layouts that include it never show it.
       TextView tv_count = (TextView) view.findViewById(R.id.trip_count);
       tv_count.setVisibility(View.GONE);

        TextView tv = (TextView) view.findViewById(R.id.trip_name);
        ImageView icon = (ImageView) view.findViewById(R.id.trip_icon);
        icon.setBackgroundResource(R.drawable.transparent_drawable);

      Bitmap bm = null;
        
       // The four checks run in the order single, couple, friends, family, and each active one
       // overwrites bm and the click listener, so the last active mode wins. For example, a row
       // with couple_active=1 and family_active=1 shows the family photo and opens the trip in
       // FAMILY mode, while its name gets both labels, COUPLE and then FAMILY, each on its own
       // line.
       if(1==single_active){
    	  tripName=tripName+"\n"+"SINGLE";
      	  bm = BitmapFactory.decodeFile(photoPathSingle);      	  
          //set listener
      	  icon.setOnClickListener(new View.OnClickListener() {
				
  				@Override
  				public void onClick(View v) {
  					startMainActivity(tripId, groupId, TripMode.SINGLE,3);
  				
  			}
  		});
       }
               
       
       if(1==couple_active){
    	   tripName=tripName+"\n"+"COUPLE";
    	   bm = BitmapFactory.decodeFile(photoPathCouple);      	  
           //set listener
    	   icon.setOnClickListener(new View.OnClickListener() {
				
  				@Override
  				public void onClick(View v) {
  					startMainActivity(tripId, groupId, TripMode.COUPLE,3);
  				
  			}
  		});
       }        
       
       if(1==friend_active){
    	   tripName=tripName+"\n"+"FRIENDS";
    	   bm = BitmapFactory.decodeFile(photoPathFriends);      	  
           //set listener
    	   icon.setOnClickListener(new View.OnClickListener() {
				
  				@Override
  				public void onClick(View v) {
  					startMainActivity(tripId, groupId, TripMode.FRIENDS,3);
  				
  			}
  		});
       }
       
       if(1==family_active){
    	   tripName=tripName+"\n"+"FAMILY";
    	   bm = BitmapFactory.decodeFile(photoPathFamily);
           //set listener
    	   icon.setOnClickListener(new View.OnClickListener() {
				
  				@Override
  				public void onClick(View v) {
  					startMainActivity(tripId, groupId, TripMode.FAMILY,3);
  				
  			}
  		});
       }
      
        
        tv.setText(tripName);
        // bm stays null when no mode is active or when decodeFile can't decode the photo file, and
        // a null bitmap clears the icon.
        icon.setImageBitmap(bm);
        
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Because the inflation has a null parent, the layout parameters on the item's root are
		// not resolved against the list.
		return View.inflate(context, mItemLayout, null);
	}
	
	/**
    *
    * @param tripId ID of a trip which should be started
    * @param groupId ID of the group the trip belongs to
    * @param tripType type of a trip which should be started.
    * @param tripTypeId the type of trip id that should correspond to trip type
    */
	private void startMainActivity(long tripId, long groupId, TripMode tripType, long tripTypeId) {
		Log.d("WYCIECZKA", "STARTUJE NOWA WYCIECZKE");
		// mContext is the context held by CursorAdapter; FLAG_ACTIVITY_NEW_TASK lets startActivity
		// work even when that context is not an activity.
		Intent i = new Intent(mContext, MainActivity.class);
		i.putExtra("trip-id", tripId);
		i.putExtra("trip-type", tripType.toString());
		i.putExtra("group-id", groupId);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		// Finishing the list activity removes it from the back stack, so pressing back in
		// MainActivity does not return to this list.
		mActivity.finish();
	}

}
