package com.prinoria.tctrips;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.utils.LocationUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Map screen for a trip: steps through the POIs in mPoiIdList by mCurrentPoiPos, and offers text,
 * Google and AR directions to the current one.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

	/**
	 * Filled asynchronously by LocationUtil callbacks, so it may still be null or stale when a
	 * click handler reads it.
	 */
	public Location lastUserLocation;
	GoogleMap map;


    /**
     * Shared by centerOverlays and the zoom methods; the camera listener in centerOverlays
     * rebuilds from whatever builder holds when it fires.
     */
    LatLngBounds.Builder builder;

	/**
	 * Index into mPoiIdList; a value equal to the list size means every POI has been visited.
	 */
	private int mCurrentPoiPos;
	private String route;

	private long mCurrentGroupId;
	private SlidingDrawer mSlidingDrawer;
	private ListView mSlidingList;
	private TabHost mTabHost;



	private View mStartMapView;
	private List<Long> mPoiIdList = new ArrayList<Long>();

	private ArrayList<com.google.android.gms.maps.model.Marker> mPoiMarkers;
	private ImageView mHeaderLeftButton;
	private android.view.View.OnClickListener mBackButtonListener;
	private View mCommercePoiInformationView;
	private Button mapListCityMapButton;

	/**
	 * Ends the trip view: hides the POI bottom bar, shows the rating buttons and puts the default
	 * back behaviour on the header button. The view argument is never read, so passing null is
	 * allowed.
	 */
	private class FinishTripListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			MainActivity.this.findViewById(R.id.bottomBarPOI).setVisibility(View.GONE);
    		MainActivity.this.tripRatingNo.setVisibility(View.VISIBLE);
    		MainActivity.this.tripRatingYes.setVisibility(View.VISIBLE);

    		MainActivity.this.mBackButtonListener = new DefaultBack();
    		MainActivity.this.mHeaderLeftButton.setOnClickListener(MainActivity.this.mBackButtonListener);

		}
	}


	@SuppressWarnings("deprecation")
	private void prepareMapBotomBar() {
    	final Button tripDesc = (Button)mStartMapView.findViewById(R.id.tripDesc);
    	final Button googleDir = (Button)mStartMapView.findViewById(R.id.googleDir);
    	final Button arDir = (Button)mStartMapView.findViewById(R.id.arDir);
    	final Button cancel = (Button)mStartMapView.findViewById(R.id.cancel2);

    	final TextView tripTips = (TextView)mStartMapView.findViewById(R.id.tripTips);
		tripDesc.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
			tripDesc.setVisibility(View.GONE);
			googleDir.setVisibility(View.GONE);
			arDir.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);

			tripTips.setVisibility(View.GONE);



			mSlidingList.setVisibility(View.VISIBLE);

			// Shows the route text last loaded into the route field, which may be null if no
			// cursor read has succeeded yet.
			AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);

			View view=View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
			builder.setView(view);

			TextView tt=(TextView) view.findViewById(R.id.title);
			TextView tv=(TextView) view.findViewById(R.id.text);
			tv.setGravity(Gravity.TOP|Gravity.LEFT);
			tt.setText(R.string.Direction);
			tv.setText(route);
			builder.setPositiveButton(R.string.ok, null);

			builder.show();
			}
    		});


    	googleDir.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {

			tripDesc.setVisibility(View.GONE);
			googleDir.setVisibility(View.GONE);
			arDir.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);

			tripTips.setVisibility(View.GONE);
			mSlidingDrawer.setVisibility(View.VISIBLE);

			if (isOnline()) {
				Intent i = new Intent(v.getContext(), GoogleDirectionsActivity.class);

				// Throws if mCurrentPoiPos is outside mPoiIdList.
				Uri uri = ContentUris.withAppendedId(Poi.CONTENT_URI, mPoiIdList.get(mCurrentPoiPos));
				Cursor c = getContentResolver().query(uri, Poi.PROJECTION, null, null, null);
				// A missing row or column is swallowed here, which leaves route unchanged.
				try {
					c.moveToFirst();
					route = c.getString(c.getColumnIndexOrThrow("route_from_poi_prev"));
				} catch (Exception e) {

				}

				   // The location request only completes later, so the check below sees the
				   // previous fix. The first tap after start can fall into the error dialog even
				   // when a fix is about to arrive.
				   LocationUtil.LocationResult locationResult = new LocationUtil.LocationResult(){
				        @Override
				        public void gotLocation(Location location){
				            lastUserLocation=location;
				        }
				    };
				    LocationUtil myLocation = new LocationUtil();
				    myLocation.getLocation(MainActivity.this.getApplicationContext(), locationResult);

				if (lastUserLocation == null) {
					AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);

					View view=View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
					builder.setView(view);


					TextView tt=(TextView) view.findViewById(R.id.title);
					TextView tv=(TextView) view.findViewById(R.id.text);
					tv.setGravity(Gravity.TOP|Gravity.LEFT);
					tt.setText("");
					tv.setText(R.string.LocalisationError);
			        builder.setPositiveButton(R.string.ok, null);

			        builder.show();

				}
				else {
				i.putExtra("src-point-lan", lastUserLocation.getLatitude());
				i.putExtra("src-point-long", lastUserLocation.getLongitude());
				// The destination is passed as strings, while the source coordinates are passed as
				// doubles; the receiver has to read both types.
				i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
				i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
				i.putExtra("poi-post-direction", mCurrentPoiPos);
				i.putExtra("commerce-flag",true);
				startActivity(i);
				}
				return;
			}
			else {

				AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);

				View view=View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
				builder.setView(view);


				TextView tt=(TextView) view.findViewById(R.id.title);
				TextView tv=(TextView) view.findViewById(R.id.text);
				tv.setGravity(Gravity.TOP|Gravity.LEFT);
				tv.setText(R.string.NoInternetConnectionMessage);
		        builder.setPositiveButton(R.string.ok, null);

		        builder.show();
			}
			}
    		});
    	arDir.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {

				// Only a holder for the POI coordinates; distanceTo ignores the provider name.
				Location poiDistance = new Location("");

				long poiId = mPoiIdList.get(mCurrentPoiPos);

				Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
				Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
				// A parse failure is swallowed and leaves the coordinates at 0,0. In that case the
				// distance check below will normally fail and show the too-far dialog.
				try {
					if (c != null && c.moveToFirst()) {
						poiDistance.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))));
						poiDistance.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng"))));

					}
					else {
						Log.e("MainActivity", "Could not find poi with id: "+poiId);
						return;
					}

				}
				catch (Exception e) {

				}
				tripDesc.setVisibility(View.GONE);
				googleDir.setVisibility(View.GONE);
				arDir.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);

				tripTips.setVisibility(View.GONE);

				mSlidingDrawer.setVisibility(View.VISIBLE);

			// AR mode is only offered within 10 km, and only when a user location is known. For
			// example, 9 999 m opens AR, while 10 000 m shows the distance message.
			if (lastUserLocation != null &&  lastUserLocation.distanceTo(poiDistance) < 10000.0f) {

				Intent i = new Intent(MainActivity.this, com.prinoria.tctrips.activity.AR.class);
				i.putExtra("poi-number", mCurrentPoiPos);
				Log.d("MainActivity", "poid id = "+mCurrentPoiPos);
				i.putExtra("path",mPoiIdList.get(mCurrentPoiPos));
				i.putExtra("group-id",mCurrentGroupId);
				i.putExtra("ar-mode", 1);
				startActivity(i);
			}
			else {
				AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);

				View alerView=View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
				builder.setView(alerView);


				TextView tt=(TextView) alerView.findViewById(R.id.title);
				TextView tv=(TextView) alerView.findViewById(R.id.text);
				tt.setText("");
				tv.setText(getString(R.string.ARDistance));
		        builder.setPositiveButton(R.string.ok, null);
			      AlertDialog dialog = builder.create();
			      // An owner activity is set here so the dialog is tied to this screen.
			      dialog.setOwnerActivity(MainActivity.this);
				   dialog.show();
			}

			}
    		});
    	cancel.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {

			tripDesc.setVisibility(View.GONE);
			googleDir.setVisibility(View.GONE);
			arDir.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			tripTips.setVisibility(View.GONE);
			mSlidingDrawer.setVisibility(View.VISIBLE);

			}
    		});


    	// Guards the list access; the else branch covers both an empty list and the end of the
    	// trip.
    	if (mCurrentPoiPos < mPoiIdList.size()) {
	        Uri uri = ContentUris.withAppendedId(Poi.CONTENT_URI, mPoiIdList.get(mCurrentPoiPos));
	        Cursor c = getContentResolver().query(uri, Poi.PROJECTION, null, null, null);

			try {

				c.moveToFirst();
				route = c.getString(c.getColumnIndexOrThrow("route_from_poi_prev"));


		    	final TextView routeToPoi = (TextView)mStartMapView.findViewById(R.id.route_to_poi);
				// Position 0 is the trip start, so it gets the start label; later positions show
				// their number.
				if (mCurrentPoiPos == 0) {
					routeToPoi.setText(getString(R.string.WayToPoiStart)+" "+getString(R.string.Orient));
				}
				else {
		    		routeToPoi.setText(getString(R.string.WayToPoi)+" "+mCurrentPoiPos);
				}
		    	routeToPoi.setOnClickListener(new View.OnClickListener () {
					@Override
					public void onClick(View v) {
					tripDesc.setVisibility(View.VISIBLE);
					googleDir.setVisibility(View.VISIBLE);
					arDir.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					tripTips.setVisibility(View.VISIBLE);
					mSlidingDrawer.setVisibility(View.INVISIBLE);
					}
			    });

		    	final TextView nextPoi = (TextView)mStartMapView.findViewById(R.id.next_poi);

				if (mCurrentPoiPos == 0) {
					nextPoi.setText(getString(R.string.GoPoiStart)+" "+getString(R.string.Orient));
				}
				else {
			    	nextPoi.setText(getString(R.string.GoPoi)+" "+mCurrentPoiPos);
				}
                nextPoi.setOnClickListener(new View.OnClickListener () {
					@Override
					public void onClick(View v) {
		    			// Reads mCurrentPoiPos at click time, not when the listener was created.
		    			tripBuyStateCheck(mCurrentPoiPos);
					}
			    });
	        } finally {
	        	// Closed even after the listeners are set; they only capture views and fields, not
	        	// the cursor.
	        	c.close();
	        }

    	}
    	else {
    		// All POIs visited: switch to the trip rating buttons
    		FinishTripListener l = new FinishTripListener();
    		// Reuses the finish handler directly; its view argument is not used.
    		l.onClick(null);
    	}




    }

	/**
	 * Fits the camera to all POI markers. The marker list must be non-empty, or build() throws.
	 */
	public void centerOverlays() {
		builder = new LatLngBounds.Builder();
		for (com.google.android.gms.maps.model.Marker m : mPoiMarkers) {
			builder.include(m.getPosition());
		}
	    LatLngBounds bounds = builder.build();
	    int padding=300;
	    // A fixed 1000x1000 px size is given because newLatLngBounds without a size fails before
	    // the map has been laid out.
	    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 1000,1000, padding);
	    map.moveCamera(cu);
		map.animateCamera(cu);
		// A one-shot listener: on the first camera change it refits with a 200 px padding using
		// the real map size, keeps that zoom, then removes itself.
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
		    public void onCameraChange(CameraPosition arg0) {
		    	map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
		    	map.animateCamera(CameraUpdateFactory.zoomTo(arg0.zoom));
		    	map.setOnCameraChangeListener(null);
		    }
		});

	}

	/**
	 * Centres on the current POI at zoom 15, then opens its popup. No popup is shown if the row is
	 * missing.
	 */
	private void zoomToNextPoi() {
		Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, mPoiIdList.get(mCurrentPoiPos));
		Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
		try {
			if (c == null || !c.moveToFirst()) {
				Log.e("MainActivity", "Could not find poi with id: "+mPoiIdList.get(mCurrentPoiPos));
				return;
			}
			builder = new LatLngBounds.Builder();
			builder.include(new LatLng(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))),
								 Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng")))));
		    LatLngBounds bounds = builder.build();
		    int padding=200;
		    // The bounds hold a single point, so this only centres the map; the zoom level comes
		    // from the zoomTo call that follows.
		    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 5500,5500, padding);
		    map.moveCamera(cu);
			map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
		} finally {
			if (c != null) c.close();
		}

		showCurrentPoiPopup();
    }

	private void zoomToPoi(int pos) {
		Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, mPoiIdList.get(pos));
		Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
		try {
			if (c == null || !c.moveToFirst()) {
				Log.e("MainActivity", "Could not find poi with id: "+mPoiIdList.get(pos));
				return;
			}
			builder = new LatLngBounds.Builder();
    		builder.include(new LatLng(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))),
					 Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng")))));
		    LatLngBounds bounds = builder.build();
		    int padding=200;
		    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 5500,5500, padding);
		    map.moveCamera(cu);
			map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * pos is matched against the commercial POI _id, not used as a list index.
	 */
	private void zoomToCommercePoi(int pos) {
		StringBuilder s = new StringBuilder()
        .append("_id").append("=?");
        String[] args = {String.valueOf(pos)};
		Cursor c = getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION, s.toString(), args, null);
		try {
			if (c == null || !c.moveToFirst()) {
				Log.e("MainActivity", "Could not find cPoi with id");
				return;
			}
			builder = new LatLngBounds.Builder();
    		builder.include(new LatLng(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))),
					 Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng")))));
		    LatLngBounds bounds = builder.build();
		    int padding=200;
		    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 5500,5500,padding);
		    map.moveCamera(cu);
			map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Always false; this screen reports no displayed route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void showCommercePoiInformation(int poiId) {
		// Does nothing on tab 0.
		if(mTabHost.getCurrentTab() != 0)
		{
			Log.d("MainActivity","Enter guide poi pay state check 2");
			// The new back listener is stored here but not attached to the header button in this
			// method.
			mBackButtonListener=new CommercePoiInformationBack();
			mHeaderLeftButton.setVisibility(View.VISIBLE);
			mapListCityMapButton.setVisibility(View.INVISIBLE);
			mCommercePoiInformationView.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_address).setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_description).setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_name).setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cgesture_view).setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cinfo).setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cimage_count).setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.czoom).setVisibility(View.VISIBLE);
			Cursor c = getContentResolver().query(CommercialPoi.CONTENT_URI,CommercialPoi.PROJECTION,
					"_id=?",new String[] {String.valueOf(poiId)}, null);
			  // Assumes the row exists; moveToNext on an empty cursor leaves it positioned after
			  // the last row.
			  c.moveToNext();
			 // The value read here is discarded; the call only fails fast if the column is
			 // missing.
			 c.getString(c.getColumnIndexOrThrow("ac_id"));
			showCommercePoiInformation(c);
		}
	}
}
