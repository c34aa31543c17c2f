/*
 * Loads commercial points of interest from a content provider and places them as markers on the
 * activity's map fragment. doInBackground only looks up the map and posts a Runnable to mHandler,
 * so the queries, photo decoding and marker creation all run on the handler's thread. The Runnable
 * fills three local collections that tie each marker to its POI id and its MyMarker details.
 * onPostExecute merges whatever those collections hold at that point into MainActivity's static
 * collections, and MarkerInfoWindowAdapter reads the MyMarker details back from there.
 */
package com.prinoria.tctrips.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoria.tctrips.MainActivity;
import com.prinoria.tctrips.MyMarker;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobilelife.tctrips.waw.gift.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AddCommercePOIAsyncTask extends AsyncTask<GoogleMap, Void, Void> {


	/**
	 * new Handler() binds to the looper of the thread that constructs the task, so the task must
	 * be built on the UI thread for the posted Runnable to run there.
	 */
	private Handler mHandler = new Handler();

	GoogleMap map;
	/**
	 * Keyed by the POI's _id string; a repeated id replaces the earlier marker.
	 */
	HashMap<String, Marker> mCommercePoiMap;
	/**
	 * Links each map marker to the label, snippet and thumbnail that the info window shows.
	 */
	HashMap<Marker, MyMarker> mMarkersHashMap;
	ArrayList<Marker> mCPoiMarkers;
	Activity context;

	TripMode mCurrentTripMode;

	String catId;

	public AddCommercePOIAsyncTask(Activity context,TripMode mCurrentTripMode, String catId) {
		this.context = context;
		this.mCurrentTripMode = mCurrentTripMode;
		this.catId = catId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(GoogleMap... googleMaps) {
		// The collections are created fresh on every execution and filled later by the posted
		// Runnable, not in this method.
		mMarkersHashMap = new HashMap<Marker, MyMarker>();
		mCommercePoiMap = new HashMap<String, Marker>();
		mCPoiMarkers = new ArrayList<Marker>();
		// The map comes from the fragment with id map in the activity's layout, not from the
		// execute arguments.
		map = ((SupportMapFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();

		// markers must be added on the UI thread
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Cursor cCursor = null;
				
				
				// A catId of "0" selects every record whose ac_id is not "9"; any other catId, for
				// example "3", selects only the rows whose ac_id is "3".
				if("0".equals(catId)) {
					StringBuilder queryBuilder = new StringBuilder();
					queryBuilder.append("ac_id");
					queryBuilder.append("!=?");
					
					String[] query = {"9"};
					
					cCursor = context.getContentResolver().query(
							CommercialPoi.CONTENT_URI,
							CommercialPoi.PROJECTION, queryBuilder.toString(),
							query, null);
					
				} else {
					StringBuilder queryBuilder = new StringBuilder();
					queryBuilder.append("ac_id");
					queryBuilder.append("=?");
					
					String[] query = {catId};
					
					cCursor = context.getContentResolver().query(
							CommercialPoi.CONTENT_URI,
							CommercialPoi.PROJECTION, queryBuilder.toString(),
							query, null);
				}
				
					if (cCursor != null) {
						try {
							while (cCursor.moveToNext()) {

								// A row is shown only when its lang column matches the device's
								// default language code; for a device set to "pl", rows marked
								// "en" are skipped.
								String currentLanguage = Locale.getDefault()
										.getLanguage();
								String recordLanguage = cCursor
										.getString(cCursor
												.getColumnIndex("lang"));

								if (currentLanguage.equals(recordLanguage)) {

									String categoryID = cCursor
											.getString(cCursor
													.getColumnIndexOrThrow("ac_id"));

									Bitmap miniPhoto = null;
									StringBuilder queryBuilder = new StringBuilder();
									queryBuilder.append("poi_id");
									queryBuilder.append("=?");

									String[] query = { cCursor
											.getString(cCursor
													.getColumnIndexOrThrow("_id")) };

									Cursor photoCursor = context
											.getContentResolver().query(
													CategoryPhoto.CONTENT_URI,
													CategoryPhoto.PROJECTION,
													queryBuilder.toString(),
													query, null);

									// If the POI has no photo row, moveToFirst returns false and
									// getString throws. The catch then leaves miniPhoto null,
									// which also happens when decoding fails.
									try {
										photoCursor.moveToFirst();

										String miniName = photoCursor
												.getString(photoCursor
														.getColumnIndexOrThrow("miniature"));

										String path = Utils.getPoiPhotoPath(
												12L, 12L, miniName);
										Bitmap photo1 = Utils.decodeFile(path,
												50);
										// The thumbnail is forced to 54x54 pixels without
										// filtering, whatever the source's aspect ratio.
										miniPhoto = Bitmap.createScaledBitmap(
												photo1, 54, 54, false);
									} catch (Exception e) {
										miniPhoto = null;
									} finally {
										photoCursor.close();
									}

									String poiOverviewDescription = getPoiOverlayDesForCommerce(cCursor);

									// Coordinates are stored as text; parseDouble throws
									// NumberFormatException for a value that is not a number, and
									// nothing in this Runnable catches it.
									double latitude = Double.parseDouble(cCursor.getString(
											cCursor.getColumnIndexOrThrow("orient_map_lat")));
									double longitude = Double.parseDouble(cCursor.getString(
											cCursor.getColumnIndexOrThrow("orient_map_lng")));

								
									String title = cCursor.getString(cCursor
											.getColumnIndexOrThrow("name"));

									// ac_id is parsed as an int to choose the marker icon, so it
									// must be numeric and between 0 and 9.
									Bitmap finalMarker = createFromViewForCommerce(Integer
											.valueOf(categoryID));

									String cPoiId = cCursor.getString(cCursor
											.getColumnIndexOrThrow("_id"));
									Marker tempMarker = map
											.addMarker(new MarkerOptions()
													.position(
															new LatLng(
																	latitude,
																	longitude))
													.title(title)
													.snippet(
															poiOverviewDescription)
													.icon(BitmapDescriptorFactory
															.fromBitmap(finalMarker)));

									// All three collections are updated for each marker, so the
									// POI id, the marker and its MyMarker stay linked.
									mCPoiMarkers.add(tempMarker);

									mCommercePoiMap.put(cPoiId, tempMarker);

									// The last argument is the POI _id taken from query[0], parsed
									// as an int.
									MyMarker tempMyMarker = new MyMarker(title,
											"", poiOverviewDescription,
											miniPhoto, latitude, longitude,
											true, Integer.parseInt(query[0]));

									mMarkersHashMap.put(tempMarker,
											tempMyMarker);
								}
							}
						} finally {
							cCursor.close();
						}

					}
				
			}
		});

		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// putAll merges into the shared static collections; a marker or POI id that is already
		// present is overwritten.
		MainActivity.mMarkersHashMap.putAll(mMarkersHashMap);
		MainActivity.mCommercePoiMap.putAll(mCommercePoiMap);
		MainActivity.mCPoiMarkers.addAll(mCPoiMarkers);
	}

	/**
	 * The text column is chosen by trip mode, then cut to 28 characters plus "...": a 40-character
	 * text becomes 31 characters. A text shorter than 28 characters, a null text or a null trip
	 * mode throws inside the try, and the method returns "".
	 */
	private String getPoiOverlayDesForCommerce(Cursor cCursor) {
		
		String description = "";
		
		try {
		switch (this.mCurrentTripMode) {
		case SINGLE:
			description = cCursor
					.getString(
							cCursor.getColumnIndexOrThrow("text_single"))
							.substring(0, 28) + "...";
			break;
		case COUPLE:
			description = cCursor
					.getString(
							cCursor.getColumnIndexOrThrow("text_couple"))
							.substring(0, 28) + "...";
			break;
		case FRIENDS:
			description = cCursor
					.getString(
							cCursor.getColumnIndexOrThrow("text_fiends"))
							.substring(0, 28) + "...";
			break;
		case FAMILY:
			description = cCursor
					.getString(
							cCursor.getColumnIndexOrThrow("text_family"))
							.substring(0, 28) + "...";
			break;
		default:
			description = "";
			break;
		}
		} catch(Exception e) {
		}
		
		return description;
	}

	/**
	 * Only indexes 0 to 9 map to a drawable. For any other index, image stays null and the
	 * getBitmap call throws NullPointerException.
	 */
	public Bitmap createFromViewForCommerce(final int categoryIndex) {

		Drawable image = null;

		switch (categoryIndex) {
		case 0: {
			image = context.getResources().getDrawable(R.drawable.poi_star);
			break;
		}
		case 1: {
			image = context.getResources().getDrawable(R.drawable.muzeum_hi);
			break;
		}
		case 2: {
			image = context.getResources().getDrawable(R.drawable.lornetka_hi);
			break;
		}
		case 3: {
			image = context.getResources().getDrawable(R.drawable.party_hi);
			break;
		}
		case 4: {
			image = context.getResources()
					.getDrawable(R.drawable.ciekawostki_hi);
			break;
		}
		case 5: {
			image = context.getResources().getDrawable(R.drawable.cafe_hi);
			break;
		}
		case 6: {
			image = context.getResources().getDrawable(R.drawable.tree_hi);
			break;
		}
		case 7: {
			image = context.getResources().getDrawable(R.drawable.pomnik_hi);
			break;
		}
		case 8: {
			image = context.getResources().getDrawable(R.drawable.maska_hi);
			break;
		}
		case 9: {
			image = context.getResources().getDrawable(R.drawable.food_hi);
			break;
		}
		}

	
		// The cast requires each of these drawables to be a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) image).getBitmap();

		float density = context.getResources().getDisplayMetrics().density;

		// The 50x62 base size is scaled by 1.5 and 2 for denser screens. For example, a density of
		// 2.625 falls into the second branch and gives 75x93.
		if (density >= 3.0f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 100, 124, true);
		} else if (density >= 2.0f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 75, 93, true);
		} else {
			bitmap = Bitmap.createScaledBitmap(bitmap, 50, 62, true);
		}
		return bitmap;
	}

	/**
	 * Because getInfoWindow returns a view, the map uses it as the whole info window and does not
	 * call getInfoContents.
	 */
	public class MarkerInfoWindowAdapter implements
			GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			View v = context.getLayoutInflater().inflate(
					R.layout.poi_annotation_overlay2, null);

			// Details come from MainActivity's static map, which this task fills only in
			// onPostExecute. A marker not found there yields null here.
			MyMarker myMarker = MainActivity.mMarkersHashMap.get(marker);

			ImageView markerIcon = (ImageView) v
					.findViewById(R.id.poi_popup_item_image);
			TextView markerLabel = (TextView) v
					.findViewById(R.id.poi_popup_item_title);
			TextView markerSnippet = (TextView) v
					.findViewById(R.id.poi_popup_item_snippet);

			markerIcon.setImageBitmap(myMarker.getmIcon());
			markerLabel.setText(myMarker.getmLabel());
			markerSnippet.setText(myMarker.getmSnippet());

			return v;

		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

	}
}
