package com.prinoria.tctrips;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.adapter.DiaryAdapter;
import com.prinoria.tctrips.adapter.MoreTripsAdapter;
import com.prinoria.tctrips.adapter.MoreTripsComboBoxAdapter;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements LocationListener, but the callbacks below are empty, so lastUserLocation is only ever
 * set from outside these methods.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

	private TripMode mCurrentTripMode;

	private ListView mMoreTripsList;
	private ArrayList<MoreTripsListItemDto> mTripsFromMoreTripsList;

	private String mMoreTripsTripMode;
	private long mSelectedCity;

	private TabHost mTabHost;

	private TextView mHeaderText;


/**
 * Returns true if the Airplane mode is on. Returns false otherwise.
 */
	public static boolean isAirplaneModeOn(Context context) {

		// The setting is missing on some devices, so the default of 0 makes a missing value count
		// as "off".
		return Settings.System.getInt(context.getContentResolver(),
		        Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	} // isAirplaneModeOn()

	private void filterMoreTripsList3(int tripType)
	{
		//Filtering by tripType
		MoreTripsAdapter moreTripsAdapter =  new MoreTripsAdapter(this, R.layout.more_trip_list_item, removeActualTrip(Utils.moreTripsListFilter(mTripsFromMoreTripsList, mSelectedCity), tripType),tripType);
		mMoreTripsList.setAdapter(moreTripsAdapter);

	}

	/**
	 * Changes and returns the same list that was passed in. The current trip is matched by the
	 * header text as its name, guide true, voice false and trip type 3. Rows are removed only when
	 * the current trip mode matches tripType (SINGLE=0, COUPLE=1, FAMILY=2, FRIENDS=3); for any
	 * other combination the list comes back as it was.
	 */
	private ArrayList<MoreTripsListItemDto> removeActualTrip(ArrayList<MoreTripsListItemDto> tripList, int tripType)
	{ //Remove current trip of the list
		ArrayList<MoreTripsListItemDto> returnTripList;
		returnTripList = tripList;
		int i;
		MoreTripsListItemDto temp = new MoreTripsListItemDto();
		temp.setName((String)mHeaderText.getText());
		temp.setVoice(false);
		temp.setGuide(true);
		temp.setTripType(3);

		if (mCurrentTripMode.equals(TripMode.SINGLE) && tripType==0)
		{
			for (i=0;i<tripList.size();i++){
				if(tripList.get(i).getName().equals(temp.getName()) && tripList.get(i).isGuide()==temp.isGuide() && tripList.get(i).isVoice()==temp.isVoice() && tripList.get(i).getTripType()==temp.getTripType())
				{
					returnTripList.remove(i);
				}
			}
			return returnTripList;
		}
		else if (mCurrentTripMode.equals(TripMode.COUPLE) && tripType==1)
		{
			for (i=0;i<tripList.size();i++){
				if(tripList.get(i).getName().equals(temp.getName()) && tripList.get(i).isGuide()==temp.isGuide() && tripList.get(i).isVoice()==temp.isVoice() && tripList.get(i).getTripType()==temp.getTripType())
				{
					returnTripList.remove(i);
				}
			}
		}
		else if (mCurrentTripMode.equals(TripMode.FAMILY) && tripType==2)
		{
			for (i=0;i<tripList.size();i++){
				if(tripList.get(i).getName().equals(temp.getName()) && tripList.get(i).isGuide()==temp.isGuide() && tripList.get(i).isVoice()==temp.isVoice() && tripList.get(i).getTripType()==temp.getTripType())
				{
					returnTripList.remove(i);
				}
			}
		}
		else if (mCurrentTripMode.equals(TripMode.FRIENDS) && tripType==3)
		{
			for (i=0;i<tripList.size();i++){
				if(tripList.get(i).getName().equals(temp.getName()) && tripList.get(i).isGuide()==temp.isGuide() && tripList.get(i).isVoice()==temp.isVoice() && tripList.get(i).getTripType()==temp.getTripType())
				{
					returnTripList.remove(i);
				}
			}
		}
		return returnTripList;
	}

	/**
	 * The match needs the same name, trip id and trip type, plus guide=true and voice=false.
	 * Returns "" when nothing matches.
	 */
	private String findGuideVersionOfTripNoVoice(ArrayList<MoreTripsListItemDto> tripList, MoreTripsListItemDto temp)
	{ //Search GLIDE Version of trip WITHOUT VOICE in the list
		int i;
		MoreTripsListItemDto temp2;

		for (i=0; i<tripList.size();i++)
		{
			temp2=tripList.get(i);
			if (
					temp.getName().equals(temp2.getName())
							&&temp.getTripId().equals(temp2.getTripId())
							&& temp2.getTripType()==temp.getTripType()
							&& temp2.isGuide()==true
							&&temp2.isVoice()==false
			)
			{
				return temp2.getMarketUrl();
			}
		}
		return "";
	}

	/**
	 * Same matching as findGuideVersionOfTripNoVoice, but requires voice=true. Returns "" when
	 * nothing matches.
	 */
	private String findGuideVersionOfTripVoice(ArrayList<MoreTripsListItemDto> tripList, MoreTripsListItemDto temp)
	{ //Search GLIDE Version of trip WITH VOICE in the list
		int i;
		MoreTripsListItemDto temp2;

		for (i=0; i<tripList.size();i++)
		{
			temp2=tripList.get(i);
			if (
					temp.getName().equals(temp2.getName())
							&&temp.getTripId().equals(temp2.getTripId())
							&& temp2.getTripType()==temp.getTripType()
							&& temp2.isGuide()==true
							&&temp2.isVoice()==true
			)
			{
				return temp2.getMarketUrl();
			}
		}
		return "";
	}

	/**
	 * tempString is parsed as a URI and opened with ACTION_VIEW.
	 */
	private void startGooglePlay(String tempString)
	{
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(tempString));
		startActivity(market);
	}

	private void switchTripInSameInstance(MoreTripsListItemDto temp)
	{
		// Looks up the trip by id so the new instance gets its group_id as well. The row is read
		// straight after moveToNext, so a trip id with no row is not handled here.
		Cursor tripCursor=this.getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, "_id=?",new String[]{String.valueOf(temp.getTripId())}, null);
		tripCursor.moveToNext();

		long tripID = tripCursor.getLong(tripCursor.getColumnIndexOrThrow("_id"));
		long groupId = tripCursor.getLong(tripCursor.getColumnIndexOrThrow("group_id"));

		Intent i=new Intent(getApplicationContext(),MainActivity.class);
		i.putExtra("trip-id", tripID);
		i.putExtra("trip-type", mMoreTripsTripMode);
		i.putExtra("group-id", groupId);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		//Update the trip preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("trip-id", tripID);
		editor.putLong("group-id", groupId);
		editor.putString("trip-type", mMoreTripsTripMode);
		editor.commit();
		startActivity(i);
		finish();
	}

	/**
	 * Same as switchTripInSameInstance, but the trip id is given as a string.
	 */
	private void switchTripInSameInstanceById(String tripId)
	{
		Cursor tripCursor = this.getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION,
		                                                    "_id=?", new String[] {tripId}, null);
		tripCursor.moveToNext();
		long tripID = tripCursor.getLong(tripCursor.getColumnIndexOrThrow("_id"));
		long groupId = tripCursor.getLong(tripCursor.getColumnIndexOrThrow("group_id"));

		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.putExtra("trip-id", tripID);
		i.putExtra("trip-type", mMoreTripsTripMode);
		i.putExtra("group-id", groupId);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		//Update the trip preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("trip-id", tripID);
		editor.putLong("group-id", groupId);
		editor.putString("trip-type", mMoreTripsTripMode);
		editor.commit();
		startActivity(i);
		finish();

	} // switchTripInSameInstanceById()


	/**
	 * Selects the first item whose id equals currentCityId. If no item matches, the current
	 * selection stays as it is.
	 */
	public void SelectSpinnerItemByValue(Spinner spnr,long currentCityId)
	{
		MoreTripsComboBoxAdapter adapter = (MoreTripsComboBoxAdapter) spnr.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++)
		{
			if(adapter.getItem(position).getId() == currentCityId)
			{
				spnr.setSelection(position);
				return;
			}
		}
	}

//===================================================================================
	// GPS

	@Override
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	public void checkRestautionsLaTorre()
	{
	}

	public void checkRestautionsTotomato()
	{
	}

	/**
	 * data holds list indexes into listPoi, stored as decimal strings. When the constraint is
	 * empty, the same data list is returned, not a copy. Otherwise the result keeps only the
	 * indexes whose description contains the constraint, ignoring case.
	 */
	private ArrayList<String> filterSubCategories(String constraint, ArrayList<String> data, ArrayList<CommercialElement> listPoi)
	{
		String s = constraint.toString().toLowerCase();
		ArrayList<String> filteredCursor = new ArrayList<String>();
		if (s.equals(""))
		{
			filteredCursor = data;
		}
		else
		{
			for (int i = 0; i < data.size(); i++)
			{
				String dataNames = listPoi.get(Integer.parseInt(data.get(i))).description;
				if (dataNames.toLowerCase().contains(s.toString()))
				{
					filteredCursor.add(data.get(i));
				}

			}
		}

		return filteredCursor;
	}

	/**
	 * Same as filterSubCategories, but matches on the POI name instead of the description.
	 */
	private ArrayList<String> filterCommercialPoiName(String constraint, ArrayList<String> data, ArrayList<CommercialElement> listPoi)
	{
		String s = constraint.toString().toLowerCase();
		ArrayList<String> filteredCursor = new ArrayList<String>();
		if (s.equals(""))
		{
			filteredCursor = data;
		}
		else
		{
			for (int i = 0; i < data.size(); i++)
			{
				String dataNames = listPoi.get(Integer.parseInt(data.get(i))).name;
				if (dataNames.toLowerCase().contains(s.toString()))
				{
					filteredCursor.add(data.get(i));
				}

			}
		}

		return filteredCursor;
	}

//================================================================================
// VIP Restaurations

	public void addDamasRestaurations()
	{
	}

	/**
	 * Fills sub_categories with the distinct, sorted sub categories of the
	 * commercial POIs of category 9, with the "all categories" entry first.
	 */
	private void getSubCategoriesList()
	{
		sub_categories = new ArrayList<String>();
		String tempSelection = "ac_id" + "=?";
		String tempString[] = {"9"};
		Cursor tempCursor= this.getContentResolver().query(
				CommercialPoi.CONTENT_URI,
				CommercialPoi.PROJECTION,
				tempSelection,
				tempString,
				null        
		);
		int i;
		String categoryWithId;
		tempCursor.moveToFirst();
		for (i=0;i<tempCursor.getCount();i++)
		{
			// Entries may be separated by "$" or ",", so "$" is turned into "," before splitting.
			// For example, "a$b,c" gives a, b and c.
			categoryWithId=tempCursor.getString(tempCursor.getColumnIndex("sub_categories")).replace("$", ",");
			if (categoryWithId.contains(","))
			{    
			   	String[] tempString2=categoryWithId.split(",");
			   	for (int j=0; j<tempString2.length; j++)
				{
					// Keeps each sub category only once across all rows.
					if (!sub_categories.contains(tempString2[j]))
					{
						sub_categories.add(tempString2[j]);
					}
				}
			}
			else if (!sub_categories.contains(categoryWithId))
			{
				sub_categories.add(categoryWithId);
			}
		   	tempCursor.moveToNext();
	   }
		// Sorting happens before the "all categories" entry is inserted, so that entry always
		// stays at position 0.
		Collections.sort(sub_categories);
		sub_categories.add(0, getString(R.string.AllCategories));
	}
//========================================================
//Override methods
//========================================================

	@Override
	protected void onResume() {

		// Refresh the diary list when the diary tab is showing
		if( this.diaryAdapter != null && mTabHost.getCurrentTab() == 3)
		{
			Cursor diaryCursor = this.getContentResolver().query(Diary.CONTENT_URI, Diary.PROJECTION, null, null, null);
			diaryAdapter.changeCursor(diaryCursor);
			diaryAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	/**
	 * Sets the list view height to fit all of its items, using the height of the first item.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) 
		{
			// pre-condition
			return;
		}

		int additionalHeight=0;
		// extra height for the vip restauration entries
		if (this.categoryFromCategoryListId.equals("0"))
			additionalHeight=vipRestaurationPosition.size()*9;

		int totalHeight = 0;
		int count = listAdapter.getCount();
		if (count > 0)
		{
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight = listItem.getMeasuredHeight() * listAdapter.getCount();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1))+additionalHeight; 
		listView.setLayoutParams(params);
	}

	/**
	 * Returns null when a step fails, since every exception is swallowed. It also returns null
	 * when there is no photo and acId is not "9".
	 */
	private Bitmap getBitmapForCommercialPoi(String poiId, String acId)
	{
		Bitmap bm = null;
		try
		{
			String pcSel = "poi_id" + "=?";
			String pc[]={poiId};
			Cursor pCurs = this.getContentResolver().query(CategoryPhoto.CONTENT_URI, 
					CategoryPhoto.PROJECTION,
					pcSel, pc, null);

			if (pCurs.moveToFirst())
			{
				String fileName=pCurs.getString(pCurs.getColumnIndexOrThrow("miniature"));
				String filePath=Utils.getPoiPhotoPath(12L, 12L, fileName);
				bm=Utils.decodeFile(filePath);
			}

			else if ("9".equals( acId))
			{
				bm= BitmapFactory.decodeResource(getResources(), R.drawable.restauranticon);
				// The default restaurant icon is scaled to 54x54 without filtering.
				bm = Bitmap.createScaledBitmap(bm, 54, 54, false);

			}
		}catch(Exception e){}
		return bm;
	}


	/**
	 * Builds one element per VIP POI, ordered by name. vipRestaurationPosition holds indexes into
	 * the returned list, stored as strings.
	 */
	public ArrayList<CommercialElement> getVipRestauration() {
		String category = "vip=?";
		String[] whereArgs = {"1"};

		vipRestaurationPosition = new ArrayList<String>();
		Cursor vipCursor = this.getContentResolver().query(CommercialPoi.CONTENT_URI,
				CommercialPoi.PROJECTION,
				category,
				whereArgs,
				"name ASC");
		ArrayList<CommercialElement> celement_list = new ArrayList<CommercialElement>();
		Map<String, Integer> hashMap = new HashMap<String, Integer>();
		// count is the index of the element in celement_list, so the keys in hashMap point at list
		// positions.
		int count = 0;
		if (lastUserLocation != null) {
			while (vipCursor.moveToNext()) {
				Location poiDistance = new Location("");
				poiDistance.setLatitude(Double.parseDouble(vipCursor.getString(vipCursor.getColumnIndexOrThrow("orient_map_lat"))));
				poiDistance.setLongitude(Double.parseDouble(vipCursor.getString(vipCursor.getColumnIndexOrThrow("orient_map_lng"))));
				// The distance is in meters, truncated to an int.
				int distance = (int) lastUserLocation.distanceTo(poiDistance);
				String id = vipCursor.getString(vipCursor.getColumnIndexOrThrow("_id"));
				String name = vipCursor.getString(vipCursor.getColumnIndex("name"));
				String acId = vipCursor.getString(vipCursor.getColumnIndex("ac_id"));
				hashMap.put(String.valueOf(count), distance);
				Bitmap bm = getBitmapForCommercialPoi(id, acId);
				String suby = vipCursor.getString(vipCursor.getColumnIndexOrThrow("sub_categories")).replace("$", ",");
				String description = "";
				Cursor restaurationDetailsCursor = this.getContentResolver().query(RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION, "_id=?", new String[]{id}, null);
				// A gift text is used only when exactly one details row exists. A gift name longer
				// than 40 characters is cut to 40 and "..." is added. For example, a 50-character
				// name becomes "Gift: " + its first 40 characters + "...".
				if (restaurationDetailsCursor.getCount() == 1 && restaurationDetailsCursor.moveToFirst()) {
					description = restaurationDetailsCursor.getString(restaurationDetailsCursor.getColumnIndexOrThrow("gift_name"));
					int des = description.length();
					if (des > 40) {
						String shorter = description.substring(0, 40);
						description = "Gift: " + shorter + "...";
					}
					else {
						description = "Gift: " + description;
					}
				}

				restaurationDetailsCursor.close();
				CommercialElement element = new CommercialElement(id, String.valueOf(distance), bm, name, suby, description);
				celement_list.add(element);
				count++;
			}
			// The positions are replaced by the result of sortByComparator over the
			// index-to-distance map.
			vipRestaurationPosition = sortByComparator(hashMap, true);
			return celement_list;
		}
		else {
			while (vipCursor.moveToNext()) {
				String id = vipCursor.getString(vipCursor.getColumnIndexOrThrow("_id"));
				String name = vipCursor.getString(vipCursor.getColumnIndex("name"));
				String acId = vipCursor.getString(vipCursor.getColumnIndex("ac_id"));
				Bitmap bm = getBitmapForCommercialPoi(id, acId);
				String suby = vipCursor.getString(vipCursor.getColumnIndexOrThrow("sub_categories")).replace("$", ",");
				String description = "";
				Cursor restaurationDetailsCursor = this.getContentResolver().query(RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION, "_id=?", new String[]{id}, null);
				if (restaurationDetailsCursor.getCount() == 1 && restaurationDetailsCursor.moveToFirst()) {
					description = restaurationDetailsCursor.getString(restaurationDetailsCursor.getColumnIndexOrThrow("gift_name"));
					int des = description.length();
					if (des > 40) {
						String shorter = description.substring(0, 40);
						description = "Gift: " + shorter + "...";
					}
					else {
						description = "Gift: " + description;
					}
				}
				restaurationDetailsCursor.close();
				CommercialElement element = new CommercialElement(id, "", bm, name, suby, description);
				celement_list.add(element);
				vipRestaurationPosition.add(String.valueOf(count));
				count++;

			}
			return celement_list;
		}
	}


	/**
	 * Same as getVipRestauration, but keeps only the VIP POIs closer than 5000 m. The distance is
	 * measured from lastUserLocation when it is known, otherwise from poiLat/poiLng. No sort order
	 * is asked for in this query.
	 */
	public ArrayList<CommercialElement> getVipRestaurationPoi(double poiLat, double poiLng) {
		String category = "vip=?";
		String[] whereArgs = {"1"};
		vipRestaurationPosition = new ArrayList<String>();
		Cursor vipCursor;
		vipCursor = this.getContentResolver().query(CommercialPoi.CONTENT_URI,
				CommercialPoi.PROJECTION,
				category,
				whereArgs,
				null);
		ArrayList<CommercialElement> celement_list = new ArrayList<CommercialElement>();
		Map<String, Integer> hashMap = new HashMap<String, Integer>();
		Location loc = new Location("");
		int count = 0;
		if (lastUserLocation != null) {
			// loc refers to the same object as lastUserLocation here, not a copy.
			loc = lastUserLocation;
		}
		else {
			loc.setLatitude(poiLat);
			loc.setLongitude(poiLng);
		}
		while (vipCursor.moveToNext()) {
			Location poiDistance = new Location("");
			poiDistance.setLatitude(Double.parseDouble(vipCursor.getString(vipCursor.getColumnIndexOrThrow("orient_map_lat"))));
			poiDistance.setLongitude(Double.parseDouble(vipCursor.getString(vipCursor.getColumnIndexOrThrow("orient_map_lng"))));
			int distance = (int) loc.distanceTo(poiDistance);
			// The cut-off is 5000 m. count only grows for rows that are kept, so the map keys stay
			// in step with the indexes of celement_list.
			if (distance < 5000) {
				String id = vipCursor.getString(vipCursor.getColumnIndexOrThrow("_id"));
				String name = vipCursor.getString(vipCursor.getColumnIndex("name"));
				String acId = vipCursor.getString(vipCursor.getColumnIndex("ac_id"));
				hashMap.put(String.valueOf(count), distance);
				Bitmap bm = getBitmapForCommercialPoi(id, acId);
				String suby = vipCursor.getString(vipCursor.getColumnIndexOrThrow("sub_categories"));
				suby = suby.replace("$", ",");
				String description = "";
				Cursor restaurationDetailsCursor = this.getContentResolver().query(RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION, "_id=?", new String[]{id}, null);
				if (restaurationDetailsCursor.getCount() == 1 && restaurationDetailsCursor.moveToFirst()) {
					description = restaurationDetailsCursor.getString(restaurationDetailsCursor.getColumnIndexOrThrow("gift_name"));
					int des = description.length();
					if (des > 40) {
						String shorter = description.substring(0, 40);
						description = "Gift: " + shorter + "...";
					}
					else {
						description = "Gift: " + description;
					}
				}
				restaurationDetailsCursor.close();
				CommercialElement element = new CommercialElement(id, String.valueOf(distance), bm, name, suby, description);
				celement_list.add(element);
				count++;
			}
		}

		vipRestaurationPosition = sortByComparator(hashMap, true);
		return celement_list;
	}


	/**
	 * The list indexes of the VIP entries, as strings. It is rebuilt by getVipRestauration and
	 * getVipRestaurationPoi, and its size is used by setListViewHeightBasedOnChildren.
	 */
	public ArrayList<String> vipRestaurationPosition = new ArrayList<String>();
	public Location lastUserLocation;
	DiaryAdapter diaryAdapter;
	private ArrayList<String> sub_categories;
	private String categoryFromCategoryListId = "0";


}
