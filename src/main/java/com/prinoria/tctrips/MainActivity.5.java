package com.prinoria.tctrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prinoria.tctrips.activity.AR;
import com.prinoria.tctrips.adapter.CategoriesAdapter;
import com.prinoria.tctrips.database.Category;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.LocationUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements LocationListener {

	LatLngBounds.Builder builder;
	private long mCurrentGroupId;
	private View mAboutCityView;
	private ListView mCategoryList;
	private TabHost mTabHost;
	private int mCurrentCommercePoiId;

	public Location lastUserLocation;
	private String route;
	private boolean isCommercial = false;
	
	private List<Long> mPoiIdList = new ArrayList<Long>();

	private List<Pair<Long, String>> mFlipperImages = new ArrayList<Pair<Long, String>>();
	private View mPoiInformationView;
	private View mCommercePoiInformationView;
	private View mCategoryView;
	private View mCategoryPoisListView;
	String imageFileName;
	private int mCurrentPoiPos;
	private SlidingDrawer mSlidingDrawer;

	private void preparePoiInformationView() {
		final Button tripDesc = (Button)mPoiInformationView.findViewById(R.id.tripDesc);
		
		final Button googleDir = (Button)mPoiInformationView.findViewById(R.id.googleDir);
		final Button arDir = (Button)mPoiInformationView.findViewById(R.id.arDir);
		final Button cancel = (Button)mPoiInformationView.findViewById(R.id.cancel2);
		final TextView tripTips = (TextView)mPoiInformationView.findViewById(R.id.tripTips);
		
		 tripDesc.setVisibility(View.GONE);
		 googleDir.setVisibility(View.GONE);
		 arDir.setVisibility(View.GONE);
		 cancel.setVisibility(View.GONE);
		 tripTips.setVisibility(View.GONE);
		 
		 
		 tripDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showBottomBar(); 
				tripDesc.setVisibility(View.GONE);
				 googleDir.setVisibility(View.GONE);
				 arDir.setVisibility(View.GONE);
				 cancel.setVisibility(View.GONE);
				 tripTips.setVisibility(View.GONE);
				 
				 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				 View view = 
							View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
					builder.setView(view);
					TextView tt = (TextView )view.findViewById(R.id.title);
				 	TextView tv  = (TextView )view.findViewById(R.id.text);
				 	tv.setGravity(Gravity.TOP|Gravity.LEFT);
				 	tt.setText(R.string.Direction);
				 	tv.setText(route);
					builder.setPositiveButton(R.string.ok, null);
					builder.show();
			}
			 
		 });
		googleDir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				showBottomBar(); 
				tripDesc.setVisibility(View.GONE);
				 googleDir.setVisibility(View.GONE);
				 arDir.setVisibility(View.GONE);
				 cancel.setVisibility(View.GONE);
				 tripTips.setVisibility(View.GONE);
				 Cursor c = null;
				
					if(isOnline())// check if phone is online or not
				  {
						Intent i = new Intent(v.getContext(), GoogleDirectionsActivity.class);
					
					
					if(isCommercial){
						Uri uri = ContentUris.withAppendedId(CommercialPoi.CONTENT_URI, mCurrentCommercePoiId);
						c = getContentResolver().query(uri, CommercialPoi.PROJECTION, null, null, null);
						// moveToFirst is called without checking the result. The c.getCount()
						// check further down is what keeps an empty result from being read.
						c.moveToFirst();
						
					}
					else{
						Uri uri = ContentUris.withAppendedId(Poi.CONTENT_URI, mPoiIdList.get(mCurrentPoiPos));
						// query the current poi, which also holds the route description leading to it
						c = getContentResolver().query(uri, Poi.PROJECTION, null, null, null);
						c.moveToFirst();
						// The stored route text is what the tripDesc dialog shows. That dialog
						// shows whatever route was loaded last, or null if the directions button
						// has not been used yet.
						route = c.getString(c.getColumnIndexOrThrow("route_from_poi_prev"));
						
						
					}
					
					
					// get the user's current location as the starting point of the directions
					
					LocationUtil.LocationResult lr = new LocationUtil.LocationResult(){
					    @Override
					    public void gotLocation(Location location){
					    	lastUserLocation = location;
					    	
					    }
					};
					LocationUtil myLocation = new LocationUtil();
					// The location arrives through the callback, so the null check below only sees
					// a location from an earlier callback, not from this request. Until the first
					// fix arrives, tapping here shows the error and opens the location settings.
					myLocation.getLocation(getApplicationContext(), lr);
					
					// When there is no location yet, the error dialog is shown and the location
					// settings screen is opened on top of it. The directions screen is not
					// started.
					if(lastUserLocation == null)
			         {
						  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							View view = 
									View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
							builder.setView(view);
							TextView view1 = (TextView)view.findViewById(R.id.title);
							TextView tv  = (TextView )view.findViewById(R.id.text);
							tv.setGravity(Gravity.TOP|Gravity.LEFT);
							view1.setText("");
							tv.setText(R.string.LocalisationError);
							builder.setPositiveButton(R.string.ok, null);
							builder.show();
							Intent gpsOptionsIntent = new Intent(  
				                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				            startActivity(gpsOptionsIntent); 
				            return;
			         }else{
			        	 // Directions start only when the cursor returned a row. The destination
			        	 // coordinates are passed on as strings, exactly as stored in the row.
			        	 if(c != null && c.getCount() > 0){
			        	 i.putExtra("src-point-lan", lastUserLocation.getLatitude());
			        	 i.putExtra("src-point-long", lastUserLocation.getLongitude());
			        	 // check which type of poi it is! commerce POI or type one poi
			        	 if(isCommercial){
			        		 i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
							 i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
							 i.putExtra("commerce-flag", true);
							 		i.putExtra("_id", c.getString(c.getColumnIndexOrThrow("_id")));
			        		
			        	 }
			        	 else {
			        		 i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
							 i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
							 i.putExtra("commerce-flag", false);
							 i.putExtra("_id", c.getString(c.getColumnIndexOrThrow("_id")));
			        	 }
			        	 
							
							// Passes the current list position so the directions screen can return
							// it under "poi-post-direction". Code 100 in onActivityResult reads
							// that key to reopen the same poi.
							i.putExtra("poi-post-direction", mCurrentPoiPos);
							i.putExtra("group-id", mCurrentGroupId);
							startActivity(i);
			        	 }
			         }
					

				  }
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						View view = 
								View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
						builder.setView(view);
						TextView view1 = (TextView)view.findViewById(R.id.title);
						TextView tv  = (TextView )view.findViewById(R.id.text);
						tv.setGravity(Gravity.TOP|Gravity.LEFT);
						tv.setText(R.string.NoInternetConnectionMessage);
						builder.setPositiveButton(R.string.ok, null);
						builder.show();
					}
					
				}
		});
		arDir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Have to get location of the CURRENT POI, NOT THE NEXT ONE
				Location poiDistance = new Location("");
				long poiId = mPoiIdList.get(mCurrentPoiPos);
				Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
				Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
				// If a parse fails, the exception is swallowed and poiDistance keeps its default
				// coordinates. Only a missing row makes the method return early.
				try{
				if(c != null && c.moveToFirst()){
					poiDistance.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))));
					poiDistance.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng"))));
				}
				else{
					Log.e(MainActivity.class.getSimpleName(), "Could not find poi with id: " + poiId);
					return;
				}
				}catch (Exception e){
					
				}
				
				
				showBottomBar();
				tripDesc.setVisibility(View.GONE);
				 googleDir.setVisibility(View.GONE);
				 arDir.setVisibility(View.GONE);
				 cancel.setVisibility(View.GONE);
				 
				 tripTips.setVisibility(View.GONE);
					 // The AR screen opens only after at least one location has been stored.
					 // Otherwise a dialog shows the ARDistance message.
					 if(lastUserLocation != null){
					Intent i = new Intent(MainActivity.this, AR.class);
					Log.d(MainActivity.class.getSimpleName(),"poid id = "+ mCurrentPoiPos); 
					// The poi id is boxed to a Long and passed as a Serializable under "path".
					i.putExtra("path", (Serializable) mPoiIdList.get(mCurrentPoiPos));
				
					i.putExtra("group-id", mCurrentGroupId);
					i.putExtra("poi-number", mCurrentPoiPos);
					i.putExtra("ar-mode", 1);
					i.putExtra(".waw.gift", getCurrentItemId());
					startActivity(i);
					 }else{
						 AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						View alerView = 
								View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
						builder.setView(alerView);
						TextView tt = (TextView)alerView.findViewById(R.id.title);
						TextView tv  = (TextView )alerView.findViewById(R.id.text);
						tt.setText("");
						tv.setText(getString(R.string.ARDistance));
						builder.setPositiveButton(R.string.ok, null);
						AlertDialog dialog = builder.create();
						dialog.setOwnerActivity(MainActivity.this);
						dialog.show();
						 
					 }

			}});
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tripDesc.setVisibility(View.GONE);
				 googleDir.setVisibility(View.GONE);
				 arDir.setVisibility(View.GONE);
				 cancel.setVisibility(View.GONE);
				 tripTips.setVisibility(View.GONE);
				showBottomBar(); 
			}
		});
		
		
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		
		// Without the flipper, none of the listeners in this block are set, including those for
		// info, route, zoom and photo.
		if (flipper == null) {
			Log.e(MainActivity.class.getSimpleName(), "Null view flipper while preparing POI information view");
		} else {
			// Adding gesture library to view flipper:
			GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gesture_view);
			// The gesture set is loaded from a raw resource and shared with the flipper listener,
			// which uses it to match swipes.
			GestureLibrary gLibrary = GestureLibraries.fromRawResource(getApplicationContext(), R.raw.gestures);
					gLibrary.load();
					gestures.addOnGesturePerformedListener(new ViewFlipperGestureListener(flipper, gLibrary));
			
			ImageView info = 
					(ImageView) mPoiInformationView.findViewById(R.id.info);
			info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPoiImageInfoDialog();
				}
			});
			
			
			
			 TextView routeToPoi = 
					 (TextView) mPoiInformationView.findViewById(R.id.route_to_poi_information);
			 routeToPoi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tripTips.setVisibility(View.VISIBLE);
					 arDir.setVisibility(View.VISIBLE);
					 cancel.setVisibility(View.VISIBLE);
					 tripDesc.setVisibility(View.GONE);
					 findViewById(R.id.bottomBarPOI).setVisibility(View.GONE);
					 mSlidingDrawer.setVisibility(View.GONE);
					 // The route description button is offered only from the second poi onwards,
					 // since position 0 has no earlier poi to lead from.
					 if(mCurrentPoiPos != 0)
						 tripDesc.setVisibility(View.VISIBLE);
					
						Location poiDistance = new Location("");
						long poiId = mPoiIdList.get(mCurrentPoiPos);
						Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
						Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
						try{
						if(c != null && c.moveToFirst()){
							poiDistance.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))));
							poiDistance.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng"))));
						}
						else{
							Log.e(MainActivity.class.getSimpleName(), "Could not find poi with id: " + poiId);
							return;
						}
						}
						catch(Exception e){
							
							
						}
						
					

					// offer directions only when the user is close enough to the poi
				 if(lastUserLocation != null){

					// distanceTo returns meters, so 500000 is 500 km. With no stored user
					// location, the directions button stays hidden.
					if(lastUserLocation.distanceTo(poiDistance) < 500000)
						googleDir.setVisibility(View.VISIBLE);


				 }
				}
				 
			 });
			ImageView zoom = 
					(ImageView) mPoiInformationView.findViewById(R.id.zoom);
			zoom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageZoomDialog();
				}
			});
			
			final ImageView photo = 
					(ImageView) mPoiInformationView.findViewById(R.id.imageView1);
			
			photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for a garbage collection before the camera is launched. It is only a
					// hint to the VM.
					System.gc();
					Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
					Calendar c = Calendar.getInstance(); 
					// timestamp-based file name for the photo taken with the camera
					imageFileName = String.valueOf(c.get(Calendar.MONTH))+String.valueOf(c.get(Calendar.DAY_OF_MONTH))+String.valueOf(c.get(Calendar.YEAR))+String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + String.valueOf(c.get(Calendar.MINUTE)) +String.valueOf(c.get(Calendar.SECOND))+ ".jpg";
					
					File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/TcTrips Photos/");
					imageFileFolder.mkdir();
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Opens the system camera; when it saves the shot, it goes into the folder
					// created just above, under imageFileName. The result arrives in
					// onActivityResult with request code 115.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/TcTrips Photos/"+imageFileName));
					// Taken before the camera starts, so the photo time passed on later is the
					// moment the user tapped, not when the camera returned.
					photoTimeStamp = System.currentTimeMillis();
					startActivityForResult(intent,115);
					
				}
			});
		
		}
	}
	long photoTimeStamp =0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Code 100 is the request code used when a poi screen returns. It hides the commercial poi
		// views and the poi list, then shows the poi at the returned position.
		case 100:
			if (data != null) {
				// Defaults to position 0 when the extra is absent.
				int poiPos = data.getExtras().getInt("poi-post-direction", 0);
				mCategoryPoisListView.setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.cpoi_address).setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.cpoi_description).setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.cpoi_name).setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.cgesture_view).setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.cinfo).setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.cimage_count).setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.findViewById(R.id.czoom).setVisibility(View.INVISIBLE);
				
				showPoiInformation(poiPos);
			}
			
			// Tab index 2 keeps the drawer hidden after returning.
			if(mTabHost.getCurrentTab() == 2){
				mSlidingDrawer.setVisibility(View.INVISIBLE);
			}
			break;
		case 166:
			// Forwards imageFileName and photoTimeStamp, which are set when the camera is started.
			// This relies on the activity instance still holding them when the result comes back.
			if(resultCode == Activity.RESULT_OK){
			
				Intent i = new Intent(this, AddPhotoPostActivity.class);
				i.putExtra("path", "/sdcard/TcTrips Diary/"+imageFileName);
				
				Bundle b = new Bundle();
				// Forwards whatever location was last stored, which may be null if no fix has
				// arrived yet.
				b.putParcelable("loc", lastUserLocation);
				i.putExtras(b);
				i.putExtra("photo-time", photoTimeStamp);
				startActivityForResult(i, 2326);
				}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * The reverse of the route options: it restores the bar and drawer that the route view hides.
	 */
	private void showBottomBar() {
		    findViewById(R.id.bottomBarPOI).setVisibility(View.VISIBLE);
		    mSlidingDrawer.setVisibility(View.VISIBLE);
		    
		    
	}
	/**
	 * mkdirs also creates missing parent folders. It is skipped when the folder already exists.
	 */
	private void checkUserPhotoFolder() {
		File f = new File(Environment.getExternalStorageDirectory() + "/TcTrips Photos/");

		if (!f.isDirectory())
			f.mkdirs();
	}

	private void uploadPhoto(String imagePath) {}

	private void prepareAboutCityView(Cursor c) {
		TextView oboutTripText = (TextView) mAboutCityView
				.findViewById(R.id.about_city_text);
		oboutTripText.setMovementMethod(new ScrollingMovementMethod());

		oboutTripText.setText(c.getString(c.getColumnIndexOrThrow("description")));
		
		TextView oboutCityTitle = (TextView) mCategoryView
				.findViewById(R.id.about_city_title);
		oboutCityTitle.setMovementMethod(new ScrollingMovementMethod());
		oboutCityTitle.setText("GUIDE "
				+ c.getString(c.getColumnIndexOrThrow("city_name")));
		
		mCategoryList = (ListView) mCategoryView.findViewById(R.id.listCategory);
		Cursor cCategory = getContentResolver().query(Category.CONTENT_URI, Category.PROJECTION, null, null, null);
		// Adds a row with id -1 as the first entry, ahead of the real categories. It labels the
		// "about town" entry, and the list listener can tell it apart by that id.
		MatrixCursor extras = new MatrixCursor(new String[] {"_id", "acn_name"});
		extras.addRow(new String[] { "-1",  getString(R.string.about_town) + " " + c.getString(c.getColumnIndexOrThrow("city_name")) });
		Cursor[] cursors = { extras, cCategory };
        // MergeCursor lists the extra row first, then all category rows, in that order.
        Cursor extendedCursor = new MergeCursor(cursors);
        
        
        		mCategoryList.setAdapter(new CategoriesAdapter(this, extendedCursor,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.category_list_item));
		mCategoryList.setOnItemClickListener(new CategoriesListListener());
		
		TextView oboutTripTextT = (TextView) mAboutCityView
				.findViewById(R.id.about_city_title);
		oboutTripTextT.setText(getString(R.string.about_town) + " " + c.getString(c.getColumnIndexOrThrow("city_name")));
	}
	
	private void showPoiImageInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View v = View.inflate(getApplicationContext(),
				R.layout.poi_information_dialog, null);
		builder.setView(v);
		TextView tt = (TextView) v.findViewById(R.id.title);
		TextView tv = (TextView) v.findViewById(R.id.text);

		ViewFlipper flipper = (ViewFlipper) mPoiInformationView.findViewById(R.id.view_flipper);
		// The flipper's displayed child index is used directly as an index into mFlipperImages.
		// The two must stay in the same order and have the same size.
		Uri uri = ContentUris.withAppendedId(Photo.CONTENT_URI, mFlipperImages.get(flipper.getDisplayedChild()).first);
		Cursor c = getContentResolver().query(uri, Photo.PROJECTION, null, null, null);
		try {
			if (c.moveToFirst()) {
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				String desc = c.getString(c.getColumnIndexOrThrow("description"));
				tt.setText(name);
				tv.setText(desc);
				builder.setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.setOwnerActivity(this);
				dialog.show();
			} else {
				Log.e(MainActivity.class.getSimpleName(), "Could not find photo with id: " + uri.getLastPathSegment());
			}
		} finally {
			// The cursor is closed even when no photo row is found.
			c.close();
		}
	}
	
	private void showImageZoomDialog() {
		ViewFlipper flipper = (ViewFlipper) mPoiInformationView.findViewById(R.id.view_flipper);
		// With no images there is nothing to zoom, so tapping does nothing.
		if (!mFlipperImages.isEmpty()) {
			String imagePath = 
					(String) mFlipperImages.get(flipper.getDisplayedChild()).second;
			Intent i = new Intent(this, PoiInfoPitchZoomActivity.class);
			i.putExtra("path", imagePath);
			i.putExtra("gallery_flag", false);
			i.putExtra("commerce-flag", false);
			i.putExtra("poi-id", mPoiIdList.get(mCurrentPoiPos));
			i.putExtra(Constants.CURRENT_GROUP_ID, mCurrentGroupId);
			startActivity(i);
		}	
	}
	

}
