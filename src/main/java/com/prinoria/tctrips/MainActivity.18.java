package com.prinoria.tctrips;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.adapter.ImageAdapter;
import com.prinoria.tctrips.adapter.MoreTripsComboBoxAdapter;
import com.prinoria.tctrips.adapter.PoiListAdapter;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.dto.ComboBoxElementDto;
import com.prinoria.tctrips.utils.DownloadCitiesAsyncTask;
import com.prinoria.tctrips.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements LocationListener {

	private static final String TAG = "MainActivity";

	/**
	 * Maps each map marker to its user defined data.
	 */
	public static HashMap<Marker, MyMarker> mMarkersHashMap;

	private View mAboutCityView;
	private View mCategoryView;
	private View mMoreTripsView;
	private View mStartMapView;
	private View mTripView;
	private View m40AboutTripView;
	private View m40PrepareTripView;
	private View mPreparationToTripView;
	private View mAboutTripView;
	private View mQuestionView;
	private View mTripRatingView;
	private View mCommercePoiInformationView;
	private View mPoiRouteView;
	private View mPoiInformationView;
	private View mCityMapView;

	private Spinner selectCitySpinner;

	private TextView mHeaderText;

	private TabHost.TabSpec mTab1;
	private TabHost mTabHost;
	private SlidingDrawer mSlidingDrawer;
	private ArrayList<ComboBoxElementDto> mMoreTripsComboBoxItemList;

	private long mCurrentGroupId;
	private int mCurrentPoiPos;
	private int[] mPoiStateList;
	private List<Long> mPoiIdList = new ArrayList<>();
	
	public int back_pos = 0;
	
	
	static class Loc { 
		  public double m_lat, m_lon; 
		  public Loc(double lat, double lon){ 
		    m_lat = lat; 
		    m_lon = lon; 
		  } 
		  public GeoPoint toGeoPoint(){ 
		    // Degrees are scaled by 1E6 and truncated to int microdegrees, so a latitude of
		    // 52.2297 becomes 52229700; any precision finer than a microdegree is dropped.
		    return new GeoPoint((int)(m_lat*1E6), (int)(m_lon*1E6)); 
		  } 
		} 

	private View.OnClickListener mBackButtonListener;
	private ImageView mHeaderLeftButton;


	LatLngBounds.Builder builder;

	private PoiListAdapter mPoiListAdapter;


	private String cityName;
	private TextView tripRateHeader;

	private Button tripRatingYes;
	private Button tripRatingNo;

	
	private ImageAdapter adapter;

	public Location lastUserLocation;

	
	private class MapPoiListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "current tab = " + mTabHost.getCurrentTab());
			mSlidingDrawer.setVisibility(View.VISIBLE);
			// A POI state of 2 marks it as visited and 1 marks it as the current one. The visited
			// POI is marked before the index advances so the previous POI keeps its state.
			mPoiStateList[mCurrentPoiPos] = 2;
			mCurrentPoiPos++;
			// After the last POI the index equals the list size, so it must not be used to index
			// mPoiStateList; the size check guards that write.
			if (mCurrentPoiPos < mPoiIdList.size())
				mPoiStateList[mCurrentPoiPos] = 1;

			prepareAllPoiSlider();

			mStartMapView.findViewById(R.id.map_bottom_bar).setVisibility(
					View.VISIBLE);

			// When the index reaches the list size the trip is finished. The rating prompt is
			// shown, and the POI bar and drawer are hidden instead of zooming to another POI.
			if (mCurrentPoiPos == mPoiIdList.size()) {
				Log.d(TAG, "klikkkk");

				tripRateHeader.setVisibility(View.VISIBLE);
				tripRatingYes.setVisibility(View.VISIBLE);
				tripRatingNo.setVisibility(View.VISIBLE);

				findViewById(R.id.bottomBarPOI).setVisibility(View.GONE);
				mSlidingDrawer.setVisibility(View.GONE);
			} else {

				mTab1.setContent(mStartMapView.getId());

				mStartMapView.setVisibility(View.VISIBLE);
				mQuestionView.setVisibility(View.INVISIBLE);

				setMapPoi();
				setTripArea();
				zoomToNextPoi();

				mPoiListAdapter.notifyDataSetChanged();
				mSlidingDrawer.setVisibility(View.VISIBLE);

				prepareMapBotomBar();
			}

			if (mCurrentPoiPos != mPoiIdList.size()) {
				mAboutCityView.setVisibility(View.INVISIBLE);
				mCategoryView.setVisibility(View.INVISIBLE);

				mPoiInformationView.setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);

				mAboutTripView.setVisibility(View.INVISIBLE);
				m40AboutTripView.setVisibility(View.INVISIBLE);
				m40PrepareTripView.setVisibility(View.INVISIBLE);
				mTripView.setVisibility(View.INVISIBLE);
				mPreparationToTripView.setVisibility(View.INVISIBLE);

				// set the back button
				mBackButtonListener = new DefaultBack();
				mHeaderLeftButton.setOnClickListener(mBackButtonListener);
				mHeaderText.setVisibility(View.VISIBLE);
			}

			// Tabs 1 and 2 show their own map, so the bottom bar of the city map is hidden there
			// while the trip map keeps its bar.
			if (mTabHost.getCurrentTab() == 1 || mTabHost.getCurrentTab() == 2)
				mCityMapView.findViewById(R.id.map_bottom_bar).setVisibility(
						View.INVISIBLE);
		}
	}

	public class MarkerInfoWindowAdapter implements
			GoogleMap.InfoWindowAdapter {

		public View getInfoWindow(Marker marker) {
			View v = getLayoutInflater().inflate(
					R.layout.poi_annotation_overlay2, null);

			MyMarker myMarker = mMarkersHashMap.get(marker);

			ImageView markerIcon = (ImageView) v
					.findViewById(R.id.poi_popup_item_image);
			TextView markerLabel = (TextView) v
					.findViewById(R.id.poi_popup_item_title);
			TextView markerSnippet = (TextView) v
					.findViewById(R.id.poi_popup_item_snippet);
			TextView markerGift = (TextView) v
					.findViewById(R.id.poi_popup_item_gift);

			
			// A cached icon on the marker skips both database lookups; only markers without one
			// are decoded from disk each time the window is drawn.
			Bitmap bm = myMarker.getmIcon();
			if (bm == null) {
				if (myMarker.getCommercePoi()) {
					StringBuilder queryString = new StringBuilder();
					queryString.append("poi_id").append("=?");

					String[] selectionArgs = { String.valueOf(myMarker
							.getIndex()) };
					Cursor photoCursor = getContentResolver().query(
							CategoryPhoto.CONTENT_URI,
							CategoryPhoto.PROJECTION,
							queryString.toString(),
							selectionArgs,
							null);

					try {

						if (photoCursor.moveToFirst()) {
							int columnThumbnail = photoCursor
									.getColumnIndexOrThrow("miniature");

							String thumbnailName = photoCursor
									.getString(columnThumbnail);

							// Commerce POI thumbnails are resolved with fixed ids 12 and 12 rather
							// than the current group and POI ids used for regular photos below.
							String poiPhotoPath = Utils.getPoiPhotoPath(12L,
									12L, thumbnailName);

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inDither = false;
							options.inPurgeable = true;
							options.inInputShareable = true;
							bm = BitmapFactory.decodeFile(poiPhotoPath,
									options);

						}

					} catch (Exception e) {
						// Any failure while reading or decoding leaves bm null, so the default
						// icon below is used instead of an error propagating to the map.
						bm = null;
					} finally {
						photoCursor.close();
					}

					
					// A commerce POI always gets an image; when no photo row or file exists, the
					// bundled restaurant icon is scaled to 54x54 pixels.
					if (bm == null)
						bm = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.restauranticon),54,54,false);
				} else if (bm == null) {
					// create selection statement for adapter
					StringBuilder queryString = new StringBuilder();
					queryString.append("poi_id").append("=?");

					String[] selectionArgs = { String.valueOf(myMarker
							.getIndex()) };

					String orderBy = "_id ASC";
					Cursor photoCursor = getContentResolver().query(
							Photo.CONTENT_URI,
							Photo.PROJECTION,
							queryString.toString(),
							selectionArgs,
							orderBy);

					try {
						// Photos are ordered by _id ascending, so the first row becomes the icon.
						// With no rows, moveToNext fails the column read, and the exception leaves
						// bm null.
						photoCursor.moveToNext();
						// get columns indexes
						int columnThumbnail = photoCursor
								.getColumnIndexOrThrow("thumbnail");
						// get photo name
						String thumbnail = photoCursor
								.getString(columnThumbnail);
						// get path of the photo
						String poiPhotoPath = Utils.getPoiPhotoPath(
								mCurrentGroupId,
								myMarker.getIndex(),
								thumbnail);
						// decode photo from device memory
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPurgeable = true;
						// inSampleSize 2 decodes at half width and half height, a quarter of the
						// pixels; for example, a 400x300 thumbnail becomes 200x150.
						options.inSampleSize = 2;
						options.inInputShareable = true;

						bm = BitmapFactory.decodeFile(poiPhotoPath, options);

					} catch (Exception e) {
						Log.e(TAG, e.toString());
						bm = null;
					} finally {
						photoCursor.close();
					}

				}
			}
			
			markerIcon.setImageBitmap(bm);
			markerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);


			String giftName = myMarker.getGiftName();
			// An empty gift name hides the gift line entirely instead of showing a bare "Gift:"
			// label. giftName must not be null here.
			if (giftName.equals("")) {
				markerGift.setVisibility(View.GONE);
			} else {
				markerGift.setVisibility(View.VISIBLE);
				markerGift.setText("Gift: " + giftName);
			}

			markerLabel.setText(myMarker.getmLabel());
			markerSnippet.setText(myMarker.getmSnippet());

			return v;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here is what makes the map use the whole custom view from
			// getInfoWindow rather than wrapping contents in the default frame.
			return null;
		}
	}

	private class MoreTripsListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			clearMapTab();
			mHeaderLeftButton.setVisibility(View.VISIBLE);

			back_pos = 0;
			
			if (isOnline()) {
				// internet connection is available and download the city list
				final ProgressDialog progressDialog = new ProgressDialog(
						MainActivity.this);
				progressDialog.setTitle("Sciagam miasta");
				progressDialog.setCancelable(false);

				DownloadCitiesAsyncTask task = new DownloadCitiesAsyncTask();
				task.setDialog(progressDialog);
				task.setDdl(new DownloadCitiesAsyncTask.DownloadCitiesDataDownloadListener() {

					@Override
					public void dataDownloadedSuccessfully(Object data) {
						// The downloaded list is sorted by name before it is handed to the
						// adapter, so the spinner shows cities alphabetically.
						mMoreTripsComboBoxItemList = (ArrayList<ComboBoxElementDto>) data;

						Collections.sort(mMoreTripsComboBoxItemList,
								new Comparator<ComboBoxElementDto>() {

									@Override
									public int compare(ComboBoxElementDto result1,
											ComboBoxElementDto result2) {
										return result1.getName().compareTo(
												result2.getName());
									}
								});

						final MoreTripsComboBoxAdapter adapter = new MoreTripsComboBoxAdapter(
								MainActivity.this, R.layout.city_spinner_item,
								mMoreTripsComboBoxItemList);

						selectCitySpinner.setAdapter(adapter);

						// Preselects the spinner entry with value 1 once the adapter holds the
						// downloaded items; calling it earlier would find nothing.
						SelectSpinnerItemByValue(selectCitySpinner, 1);

					}

					@Override
					public void dataDownloadFailed() {
					}
				});

				// The download runs asynchronously, so the view switching below happens at once
				// while the spinner is filled later from the callback.
				task.execute();

			} else {
				// show error message
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				View view = View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);
				builder.setView(view);

				TextView tv = (TextView) view.findViewById(R.id.title);
				tv = (TextView) view.findViewById(R.id.text);
								
				tv.setGravity(Gravity.TOP | Gravity.LEFT);
				tv.setText(R.string.NoInternetConnectionMessage);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}

			// Tab 1 content is swapped to the more trips view, and the sibling views are hidden by
			// hand because they share the same tab container.
			mTab1.setContent(mMoreTripsView.getId());

			mTripRatingView.setVisibility(View.INVISIBLE);
			mMoreTripsView.setVisibility(View.VISIBLE);
			mAboutCityView.setVisibility(View.INVISIBLE);
			mCategoryView.setVisibility(View.INVISIBLE);
			mStartMapView.setVisibility(View.INVISIBLE);
			mTripView.setVisibility(View.INVISIBLE);
			mPreparationToTripView.setVisibility(View.INVISIBLE);
			mQuestionView.setVisibility(View.INVISIBLE);
			mPoiRouteView.setVisibility(View.INVISIBLE);

			// set the back button
			mBackButtonListener = new DefaultBack();
			mHeaderLeftButton.setOnClickListener(mBackButtonListener);
			mHeaderText.setVisibility(View.VISIBLE);

			mHeaderText.setText(getString(R.string.about_town) + " " + cityName);

			mTabHost.setCurrentTab(0);

			prepareMoreTripsView();

		}

	}

	private class MoreTripsListenerFromRating implements View.OnClickListener {
		public void onClick(View v) {

			// Steps the index back from the list size reached at trip end, so mCurrentPoiPos is
			// again a valid index into mPoiIdList.
			mCurrentPoiPos--;
			
			findViewById(R.id.bottomBarPOI).setVisibility(View.VISIBLE);

			mPoiInformationView.setVisibility(View.INVISIBLE);
			mCommercePoiInformationView.setVisibility(View.INVISIBLE);

			mAboutTripView.setVisibility(View.INVISIBLE);
			m40AboutTripView.setVisibility(View.INVISIBLE);
			m40PrepareTripView.setVisibility(View.INVISIBLE);

			tripRateHeader.setVisibility(View.GONE);
			tripRatingYes.setVisibility(View.GONE);
			tripRatingNo.setVisibility(View.GONE);

			mTab1.setContent(mMoreTripsView.getId());

			mTripRatingView.setVisibility(View.INVISIBLE);
			mMoreTripsView.setVisibility(View.VISIBLE);
			mAboutCityView.setVisibility(View.INVISIBLE);
			mCategoryView.setVisibility(View.INVISIBLE);
			mStartMapView.setVisibility(View.INVISIBLE);
			mTripView.setVisibility(View.INVISIBLE);
			mPreparationToTripView.setVisibility(View.INVISIBLE);
			mQuestionView.setVisibility(View.INVISIBLE);
			mPoiRouteView.setVisibility(View.INVISIBLE);

			// set the back button
			mBackButtonListener = new DefaultBack();
			mHeaderLeftButton.setOnClickListener(mBackButtonListener);
			mHeaderText.setVisibility(View.VISIBLE);

			mHeaderText.setText(getString(R.string.about_town) + " "
					+ cityName);

			mTabHost.setCurrentTab(0);

		}
	}

	private class MoreTripsSearchOnEditorActionListener implements
			TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes the editor action, so the keyboard's default handling does
			// not also run after filtering.
			filterMoreTripsList(v);
			return true;
		}
	}

	/**
	 * Shows information about the current POI when the user is close enough
	 * to it, otherwise warns about the distance.
	 */
	private class NextPoiCityGame implements View.OnClickListener {

		public void onClick(View v) {

			Location lastKnownLocation = lastUserLocation;

			Location poiLocation = new Location("");
			// mCurrentPoiPos must be a valid index here; after the trip ends it equals the list
			// size and get would throw.
			long poiId = mPoiIdList.get(mCurrentPoiPos);
			Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
			Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null,
					null, null);
			try {
				if (c != null && c.moveToFirst()) {
					// Coordinates are stored as text columns and parsed, so a non-numeric value
					// throws NumberFormatException out of the click handler.
					poiLocation.setLatitude(Double.parseDouble(c.getString(c
							.getColumnIndexOrThrow("orient_map_lat"))));
					poiLocation.setLongitude(Double.parseDouble(c.getString(c
							.getColumnIndexOrThrow("orient_map_lng"))));
				} else {
					Log.e(TAG, "Could not find poi with id: " + poiId);
					return;
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			if (lastKnownLocation != null
					&& lastKnownLocation.distanceTo(poiLocation) < 50) {
				if (mCurrentPoiPos < mPoiIdList.size()) {
					mPoiRouteView.setVisibility(View.INVISIBLE);
					showPoiInformation(mCurrentPoiPos);
					mSlidingDrawer.setVisibility(View.INVISIBLE);
				}
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setMessage(R.string.DistanceWarning);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();

		}

	}

	/**
	 * Returns to the map view after clicking back button in poi
	 * information view
	 */
	private class PoiInformationBack implements View.OnClickListener {

		public void onClick(View v) {

			Button tripDesc = (Button) mPoiInformationView .findViewById(R.id.tripDesc);
			Button googleDir = (Button) mPoiInformationView .findViewById(R.id.googleDir);
			Button arDir = (Button) mPoiInformationView .findViewById(R.id.arDir);
			Button cancel = (Button) mPoiInformationView .findViewById(R.id.cancel2);
			TextView tripTips =  (TextView) mPoiInformationView .findViewById(R.id.tripTips);
			
			Button tripDesc2 = (Button) mStartMapView.findViewById(R.id.tripDesc);
			Button googleDir2 = (Button) mStartMapView.findViewById(R.id.googleDir);
			Button arDir2 = (Button) mStartMapView.findViewById(R.id.arDir);
			Button cancel2 = (Button) mStartMapView.findViewById(R.id.cancel2);
			TextView tripTips2 =  (TextView) mStartMapView.findViewById(R.id.tripTips);

			
			
			showBottomBar();
			

			tripDesc.setVisibility(View.GONE);
			googleDir.setVisibility(View.GONE);
			arDir.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			tripTips.setVisibility(View.GONE);
			tripDesc2.setVisibility(View.GONE);
			googleDir2.setVisibility(View.GONE);
			arDir2.setVisibility(View.GONE);
			cancel2.setVisibility(View.GONE);
			tripTips2.setVisibility(View.GONE);

			tripRateHeader.setVisibility(View.GONE);
			tripRatingYes.setVisibility(View.GONE);
			tripRatingNo.setVisibility(View.GONE);
			
			mSlidingDrawer.close();

			mTab1.setContent(mStartMapView.getId());

			mAboutTripView.setVisibility(View.INVISIBLE);
			m40AboutTripView.setVisibility(View.INVISIBLE);
			m40PrepareTripView.setVisibility(View.INVISIBLE);
			mTripView.setVisibility(View.INVISIBLE);
			mMoreTripsView.setVisibility(View.INVISIBLE);

			mPoiInformationView.setVisibility(View.INVISIBLE);

			mPreparationToTripView.setVisibility(View.INVISIBLE);
			mSlidingDrawer.setVisibility(View.VISIBLE);
			mQuestionView.setVisibility(View.INVISIBLE);

			mStartMapView.setVisibility(View.VISIBLE);
			mPoiRouteView.setVisibility(View.INVISIBLE);

			// set back button
			mBackButtonListener = new DefaultBack();
			mHeaderLeftButton.setOnClickListener(mBackButtonListener);

		}

	}

	/**
	 * Show information about POI
	 */
	private class PoiInformationListener implements View.OnClickListener {
		private View mViewToHide;

		public PoiInformationListener(View viewToHide) {
			mViewToHide = viewToHide;
		}

		public void onClick(View v) {

			if (mViewToHide != null) {
				mViewToHide.setVisibility(View.INVISIBLE);
			}
			mTab1.setContent(mPoiInformationView.getId());

			// The stored back listener is set to PoiInformationBack, yet the header button gets a
			// new DefaultBack; the two are set separately.
			mBackButtonListener = new PoiInformationBack();

			mHeaderLeftButton.setOnClickListener(new DefaultBack());
			mPoiInformationView.setVisibility(View.VISIBLE);

			prepareAllPoiSlider();

		}

	}

	/**
	 * Listener for items in list of points of interests
	 */
	private class PoiListListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {

			for (int i = 0; i < mPoiIdList.size(); i++) {
				// mPoiIdList holds Long objects, so == compares references after unboxing of id;
				// comparison is on the boxed value against the primitive, which unboxes.
				if (mPoiIdList.get(i) == id) {

					// A true result from showTripOrderDialog stops the jump, so the current POI
					// and its states stay unchanged.
					if (showTripOrderDialog(i))
						break;

					// The old current POI is marked visited (2) before the index moves, and the
					// chosen one becomes current (1). Skipped POIs keep their earlier state.
					mPoiStateList[mCurrentPoiPos] = 2;
					mCurrentPoiPos = i;
					mPoiStateList[mCurrentPoiPos] = 1;
					mSlidingDrawer.close();
					mPoiListAdapter.notifyDataSetChanged();

					// Passing null is relied upon: the listener's onClick is invoked directly only
					// to switch to the map view.
					new StartMapPoiListener().onClick(null);

					setMapPoi();
					setTripArea();
					zoomToPoi(i);
					prepareMapBotomBar();

					showCurrentPoiPopup();

					break;
				}
			}

		}
	}

	public class PointComparable implements Comparator<Loc> {
		  @Override 
		  public int compare(Loc o1, Loc o2) { 
		    // Sorts by latitude in descending order, northernmost first; equal latitudes compare
		    // as 0 and longitude is ignored.
		    return o1.m_lat > o2.m_lat ? -1 : o1.m_lat==o2.m_lat ? 0 : 1; 
		  } 
	}

}
