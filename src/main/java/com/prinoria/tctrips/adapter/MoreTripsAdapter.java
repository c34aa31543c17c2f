/*
 * Renders purchasable trip offers. Each row shows an image chosen by the adapter's tripType, a
 * title made of the offer name plus a label for a standard or game trip with its voice and guide
 * flags, and one or two prices. Rows are recycled through a TripHolder stored as the view tag, so
 * findViewById runs only when a row is inflated. tripType is set in the second constructor or
 * later with setTripType. setTripType does not notify the list, so a change shows up only when
 * rows are next drawn.
 */
package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.DownloadImageTask;
import com.mobilelife.tctrips.waw.gift.R;

import java.util.ArrayList;

public class MoreTripsAdapter extends ArrayAdapter<MoreTripsListItemDto>{

	/**
	 * TAG - tag for the log.
	 */
	public static final String TAG = "MoreTripsAdapter";
	
	private Context context;
    private int textViewResourceId;
    private ArrayList<MoreTripsListItemDto> data;
    /**
     * Picks which photo URL a row uses: 0 single, 1 couple, 2 family, 3 friends. The first
     * constructor leaves it at 0, so single photos are shown.
     */
    private int tripType;
   
    public MoreTripsAdapter(Context context, int textViewResourceId, ArrayList<MoreTripsListItemDto> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.data = objects;
       
    }
    
    public MoreTripsAdapter(Context context, int textViewResourceId, ArrayList<MoreTripsListItemDto> objects ,int type) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.data = objects;
        this.tripType = type;
       
    }
   
   
   @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
	       TripHolder holder = null;
	       final MoreTripsListItemDto currentElement = data.get(position);
	       
	       if(row == null)
	       {
	           	// The context is cast to Activity, so the adapter must be built with an Activity
	           	// context or a ClassCastException is thrown on the first inflate.
	           	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	           	// Passing parent with attachToRoot false gives the row its layout params from the
	           	// list without attaching it.
	           	row = inflater.inflate(textViewResourceId, parent, false);
	           	
	            holder = new TripHolder();
	            holder.imgIcon = (ImageView)row.findViewById(R.id.trip_icon);
            	holder.txtTitle = (TextView)row.findViewById(R.id.trip_name);
            	holder.price = (TextView)row.findViewById(R.id.more_trips_trip);
            	holder.guidePrice = (TextView)row.findViewById(R.id.more_trips_guide);
            	holder.euro = (ImageView)row.findViewById(R.id.more_trips_euro);
            	holder.guideEuro = (ImageView)row.findViewById(R.id.more_trips_euro2);
            		
	            row.setTag(holder);
	       }
	       else 
	       {
	           // A recycled row may come from a plain item that hid the guide price and euro views,
	           // so they are shown again first and hidden only by a branch without a guide.
	           holder = (TripHolder)row.getTag();
	           holder.guideEuro.setVisibility(View.VISIBLE);
       		   holder.guidePrice.setVisibility(View.VISIBLE);
	       }
		
			// For any tripType other than 0 to 3, the icon tag is left unchanged before the task
			// starts.
			if(tripType == 0){
				holder.imgIcon.setTag(currentElement.getPhotoSingle());
			} else if(tripType == 1){
				holder.imgIcon.setTag(currentElement.getPhotoCouple());
			} else if(tripType == 2){
				holder.imgIcon.setTag(currentElement.getPhotoFamily());
			} else if(tripType == 3){
				holder.imgIcon.setTag(currentElement.getPhotoFriends());
			}
			// A new DownloadImageTask is started on every bind, recycled rows included, and is
			// given the ImageView whose tag was just set.
			new DownloadImageTask().execute(holder.imgIcon);
		
		// The type codes are stored as strings in Constants and parsed on each call to compare
		// with the item's numeric type.
		if( Integer.parseInt(Constants.STANDARD_TRIP)== currentElement.getTripType()){
			if(!currentElement.isGuide() && !currentElement.isVoice()){
				// Plain offers show a single price, so the guide price and its euro icon are
				// hidden.
				holder.txtTitle.setText(currentElement.getName() + "\nTRIP");
				holder.guideEuro.setVisibility(View.INVISIBLE);
				holder.guidePrice.setVisibility(View.INVISIBLE);
				holder.price.setText(context.getString(R.string.MoreTripsTrip) + " " + currentElement.getPrice());
				
			} else if(currentElement.isGuide() && !currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nTRIP & GUIDE");
				// With a guide, the first line shows getForGuideTripNormalTripPrice and the guide
				// line shows getPrice. For example, an item priced 15 with a normal price of 10
				// shows the trip label with 10 and the guide label with 15.
				holder.price.setText(context.getString(R.string.MoreTripsTrip) + " " + currentElement.getForGuideTripNormalTripPrice());
				holder.guidePrice.setText(context.getString(R.string.MoreTripsGuide) + " " + currentElement.getPrice());
				
			} else if(!currentElement.isGuide() && currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nVOICE TRIP");
				holder.guideEuro.setVisibility(View.INVISIBLE);
				holder.guidePrice.setVisibility(View.INVISIBLE);
				holder.price.setText(context.getString(R.string.MoreTripsTrip) + " " + currentElement.getPrice());
				
			} else if(currentElement.isGuide() && currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nVOICE TRIP & GUIDE");
				holder.price.setText(context.getString(R.string.MoreTripsTrip) + " " + currentElement.getForGuideTripNormalTripPrice());
				holder.guidePrice.setText(context.getString(R.string.MoreTripsGuide) + " " + currentElement.getPrice());
				
			}
			
		}
		else if( Integer.parseInt(Constants.GAME_TRIP)== currentElement.getTripType()){
			// Game offers follow the same four flag combinations, using the game string resource
			// and GAME labels instead of the trip ones.
			if(!currentElement.isGuide() && !currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nGAME");
				holder.guideEuro.setVisibility(View.INVISIBLE);
				holder.guidePrice.setVisibility(View.INVISIBLE);
				holder.price.setText(context.getString(R.string.MoreTripsGame) + " " + currentElement.getPrice());
				
			} else if(currentElement.isGuide() && !currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nGAME & GUIDE");
				holder.price.setText(context.getString(R.string.MoreTripsGame) + " " + currentElement.getForGuideTripNormalTripPrice());
				holder.guidePrice.setText(context.getString(R.string.MoreTripsGuide) + " " + currentElement.getPrice());
				
			} else if(!currentElement.isGuide() && currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nVOICE GAME");
				holder.guideEuro.setVisibility(View.INVISIBLE);
				holder.guidePrice.setVisibility(View.INVISIBLE);
				holder.price.setText(context.getString(R.string.MoreTripsGame) + " " + currentElement.getPrice());
				
			} else if(currentElement.isGuide() && currentElement.isVoice()){
				holder.txtTitle.setText(currentElement.getName() + "\nVOICE GAME & GUIDE");
				holder.price.setText(context.getString(R.string.MoreTripsGame) + " " + currentElement.getForGuideTripNormalTripPrice());
				holder.guidePrice.setText(context.getString(R.string.MoreTripsGuide) + " " + currentElement.getPrice());
				
			}
			
		}
		
		return row;
	}

	/**
	 * Returns the photo selector shared by all rows, not the type of any single offer.
	 */
	public int getTripType() {
		return tripType;
	}

	public void setTripType(int tripType) {
		this.tripType = tripType;
	}

	/**
	 * Holds a row's views once found. It is stored with setTag on the inflated row and read back
	 * when the row is reused.
	 */
	static class TripHolder
    {
        ImageView imgIcon;
        ImageView euro;
        TextView txtTitle;
        TextView price;
        TextView guidePrice;
        ImageView guideEuro;
    }
   
    private String findGuidePrice(int pos){
   	 MoreTripsListItemDto fromListElement;
   	 MoreTripsListItemDto tempValue = data.get(pos);
	        
   	 if(tempValue.isVoice()){
   		
   	 	for(int i = 0; i < data.size(); i++){
   	 		fromListElement = data.get(i);
   	 		if((tempValue.getName().equals(fromListElement.getName())) && (tempValue.getTripId().equals(fromListElement.getTripId())) 
   	 				&& (tempValue.getTripType() == fromListElement.getTripType()) && !fromListElement.isGuide() && fromListElement.isVoice()){
   			 	
   	 			return " " + fromListElement.getPrice();
   	 		
   	 		}
   	 	}
   	 }
   	 
   	 else{
   	 	for(int i = 0; i < data.size(); i++){
   	 		fromListElement = data.get(i);
   	 		
   	 		if((tempValue.getName().equals(fromListElement.getName())) 
   	 			&& (tempValue.getTripId().equals(fromListElement.getTripId())) 
   	 			&& (tempValue.getTripType() == fromListElement.getTripType()) 
   	 			&& !fromListElement.isGuide() && !fromListElement.isVoice()){
   			 	
   	 			return " " + fromListElement.getPrice();
   	 		
   	 		}
   	 	}
   	 }
	 			
   	 return "";
   }

	
}
