package com.prinoria.tctrips;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.adapter.DiaryAdapter;
import com.prinoria.tctrips.api.DownloadPoiService;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobilelife.tctrips.waw.gift.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends FragmentActivity implements LocationListener {
	LatLngBounds.Builder			builder;
	public Location					lastUserLocation;
	private View					mStartMapView;
	private View					mCategoryPoisListView;
	private View					mCategoryPoisView;
	private SlidingDrawer			mSlidingDrawer;
	private Button					mapListCityMapButton;
	private View					mPreparationToTripView;
	private View					mPoiInformationView;
	private View					mCommercePoiInformationView;
	private View					mQuestionView;
	private View					mBuyView;
	private View					mMoreTripsView;
	private View					mPoiRouteView;
	private View					mTripRatingView;
	private View					mTripView;
	private Button					tripRatingYes;
	private Button					tripRatingNo;
	private TabHost					mTabHost;
	private View					mAboutCityView;
	private TabHost.TabSpec			mTab1;
	private String					deviceId;
	private View					mCityMapView;
	private ImageView				category_marker;
	private TextView				tripRateHeader;
	private long					mCurrentGroupId;
	private long					mCurrentTripId;
	private TripMode				mCurrentTripMode;
	
	/**
	 * Opens the city map tab
	 */
	private void openCityMapFragment() {
		Map<String, String> articleParams = new HashMap<String, String>();
		String lat = "";
		String lng = "";
		String date = getDateTimeNow();
		// Without a location fix, this event sends empty latitude and longitude. The last known
		// location is fetched only so that later events can use it.
		if (lastUserLocation != null) {
			lat = String.valueOf(lastUserLocation.getLatitude());
			lng = String.valueOf(lastUserLocation.getLongitude());
		} else {
			lastUserLocation = getLastKnownLocation();
		}
		articleParams.put("Latitude", lat);
		articleParams.put("Longitude", lng);
		articleParams.put("Detetime", date);
		articleParams.put("DeviceId", deviceId);
		articleParams.put("TripMode", mCurrentTripMode.toString());
		articleParams.put("TripId", String.valueOf(mCurrentTripId));
		articleParams.put("Language", Locale.getDefault().getLanguage());
		FlurryAgent.logEvent("OpenCityMap", articleParams);
		
		back_pos = 0;
		System.gc();
		// Markers for category "9" are loaded once and kept in the field, so reopening the tab
		// reuses them.
		if (mMarkerOpRestaurations == null)
			mMarkerOpRestaurations = this.loadMarkerOption("9");
		categoryFromCategoryListId="9";
		mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.VISIBLE);
		if(mStartMapView.findViewById(R.id.slider_handlea)!=null)
			mStartMapView.findViewById(R.id.slider_handlea).setVisibility(View.INVISIBLE);
		mTabHost.setCurrentTab(2);
		// Both clear calls hide mStartMapView and the list button. They must run before these
		// views are made visible again below, or they would stay hidden.
		clearMapTab();
		clearMenuTab();
		mStartMapView.setVisibility(View.VISIBLE);
		mapListCityMapButton.setVisibility(View.VISIBLE);
		mAndGift.setVisibility(View.GONE);
		// The POIs are set first, then the trip area, then the marker switch, because the switch
		// acts on the markers just set.
		this.setCityMapPoi("9");
		this.setTripArea();
		 this.switchMarkers(category_marker, "9");
	}
	DiaryAdapter diaryAdapter;
	/**
	 * Opens the trip diary tab
	 */
	private void openAddPostFragment() {
		Map<String, String> articleParams = new HashMap<String, String>();
		String lat = "";
		String lng = "";
		String date = getDateTimeNow();
		if (lastUserLocation != null) {
			lat = String.valueOf(lastUserLocation.getLatitude());
			lng = String.valueOf(lastUserLocation.getLongitude());
		} else {
			lastUserLocation = getLastKnownLocation();
		}
		articleParams.put("Latitude", lat);
		articleParams.put("Longitude", lng);
		articleParams.put("Detetime", date);
		articleParams.put("DeviceId", deviceId);
		articleParams.put("Language", Locale.getDefault().getLanguage());
		articleParams.put("TripId", String.valueOf(mCurrentTripId));
		articleParams.put("TripMode", mCurrentTripMode.toString());

		FlurryAgent.logEvent("OpenDiary", articleParams);
		mTabHost.setCurrentTab(3);
		// clearMapTab hides mHeaderLeftButton, so it is shown again further down, after the
		// clears.
		clearMapTab();
		clearMenuTab();
		View mGalleryLayout2 = findViewById(R.id.gallery_tab);
		LinearLayout mGalleryLayout = (LinearLayout) mGalleryLayout2.findViewById(R.id.my_info_lo);
		mGalleryLayout.setVisibility(View.GONE);
		mHeaderLeftButton.setVisibility(View.VISIBLE);
		this.mAndGift.setVisibility(View.VISIBLE);
		back_pos = 0;
		System.gc();
		// No selection is passed, so the list shows every diary entry, not only those of the
		// current trip or group.
		Cursor diaryCursor =this.getContentResolver()
				.query(com.prinoria.tctrips.database.Diary.CONTENT_URI, Diary.PROJECTION, null, null, null);
		
		ImageView btn_add_post =  (ImageView) mPreparationToTripView.findViewById(R.id.btn_add_post);
		// The listener is replaced each time the tab opens, so only one handler is ever attached.
		// The extras carry the current group, trip and location, and the location may be null.
		btn_add_post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, AddPhotoPostActivity.class);
				Bundle b = new Bundle();
				b.putLong("group_id", mCurrentGroupId);
				b.putParcelable("loc",lastUserLocation);
				b.putLong("trip-id", mCurrentTripId);
				intent.putExtras(b);
				startActivity(intent);
				
			}
		});
		ListView list = (ListView) mPreparationToTripView.findViewById(R.id.listDiary);
		diaryAdapter = new DiaryAdapter(this, diaryCursor, 2, R.layout.diary_list_item);
		diaryAdapter.notifyDataSetChanged();
		list.setAdapter(diaryAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh cursor is queried here. It has the same projection and no sort order, so
				// position is expected to match the adapter's row order. The _id read from it
				// tells AddPhotoPostActivity to open an existing entry instead of a new one.
				Cursor diaryCursor =MainActivity.this
						.getContentResolver()
						.query(com.prinoria.tctrips.database.Diary.CONTENT_URI, Diary.PROJECTION, null, null, null);
				diaryCursor.moveToPosition(position);
				String diaryID = diaryCursor.getString(diaryCursor.getColumnIndex(BaseColumns._ID));
				Intent intent = new Intent(MainActivity.this, AddPhotoPostActivity.class);
				Bundle b = new Bundle();
				b.putLong("group_id", mCurrentGroupId);
				b.putParcelable("loc",lastUserLocation);
				b.putLong("trip-id", mCurrentTripId);
				b.putString("_id",diaryID);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		

		mTripRatingView.setVisibility(View.INVISIBLE);
		
		mPreparationToTripView.setVisibility(View.VISIBLE);
		mStartMapView.setVisibility(View.INVISIBLE);
		mAboutTripView.setVisibility(View.INVISIBLE);
		m40AboutTripView.setVisibility(View.INVISIBLE);
		m40PrepareTripView.setVisibility(View.INVISIBLE);
		mCategoryView.setVisibility(View.INVISIBLE);
		mAboutCityView.setVisibility(View.INVISIBLE);
		mTripView.setVisibility(View.INVISIBLE);
		mQuestionView.setVisibility(View.INVISIBLE);
		mPoiRouteView.setVisibility(View.INVISIBLE);
		mBackButtonListener = new DefaultBack();
		mHeaderLeftButton.setOnClickListener(mBackButtonListener);
		mHeaderText.setVisibility(View.VISIBLE);
		mHeaderText.setText(tripName);

	}
	
	public int							back_pos		= 0;
	/**
	 * Inflates a tab indicator with the icon drawn above the label text.
	 */
	private static View createTabView(final Context context, final String text, Drawable icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		tv.setText(text);
		return view;
	}
	
	/**
	 * Hides every view of the menu tab. The callers then show only the view they need.
	 */
	private void clearMenuTab() {
		mTripView.setVisibility(View.INVISIBLE);
		mAboutTripView.setVisibility(View.INVISIBLE);
		m40AboutTripView.setVisibility(View.INVISIBLE);
		m40PrepareTripView.setVisibility(View.INVISIBLE);
		mAboutCityView.setVisibility(View.INVISIBLE);
		mCategoryView.setVisibility(View.INVISIBLE);
		mCategoryPoisView.setVisibility(View.INVISIBLE);
		mCategoryPoisListView.setVisibility(View.INVISIBLE);
		mPreparationToTripView.setVisibility(View.INVISIBLE);
		mMoreTripsView.setVisibility(View.INVISIBLE);
	}
	/**
	 * Clear tab from fragment
	 */
	private void clearMapTab() {
		mCityMapView.setVisibility(View.INVISIBLE);
		mStartMapView.setVisibility(View.INVISIBLE);
		mTripRatingView.setVisibility(View.INVISIBLE);
		mPoiInformationView.setVisibility(View.INVISIBLE);
		mCommercePoiInformationView.setVisibility(View.INVISIBLE);
		mQuestionView.setVisibility(View.INVISIBLE);
		mBuyView.setVisibility(View.INVISIBLE);
		mPoiRouteView.setVisibility(View.INVISIBLE);
		mSlidingDrawer.setVisibility(View.INVISIBLE);
		mHeaderLeftButton.setVisibility(View.INVISIBLE);
		mapListCityMapButton.setVisibility(View.INVISIBLE);
		mapListCityMapButton.setText(getString(R.string.List));
		mPreparationToTripView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fragment which is responsible for user trip selection
	 */
	private void openMenuFragment() {
		Map<String, String> articleParams = new HashMap<String, String>();
		String lat = "";
		String lng = "";
		String date = getDateTimeNow();
		if (lastUserLocation != null) {
			lat = String.valueOf(lastUserLocation.getLatitude());
			lng = String.valueOf(lastUserLocation.getLongitude());
		} else {
			lastUserLocation = getLastKnownLocation();
		}
		articleParams.put("Latitude", lat);
		articleParams.put("Longitude", lng);
		articleParams.put("Detetime", date);
		articleParams.put("DeviceId", deviceId);
		articleParams.put("Language", Locale.getDefault().getLanguage());
		articleParams.put("TripId", String.valueOf(mCurrentTripId));
		articleParams.put("TripMode", mCurrentTripMode.toString());
		FlurryAgent.logEvent("OpenMenu", articleParams);
		mTabHost.setCurrentTab(0);
		mSlidingDrawer.close();
		// The clear calls run after setContent and before mTripView is shown, so mTripView ends up
		// the only visible menu view.
		mTab1.setContent(mTripView.getId());
		clearMenuTab();
		clearMapTab();
		mTripView.setVisibility(View.VISIBLE);
		mHeaderLeftButton.setVisibility(View.VISIBLE);
		mBackButtonListener = new HardBack();
		mHeaderText.setVisibility(View.INVISIBLE);
		this.mAndGift.setVisibility(View.VISIBLE);
	}
	/**
	 * Fragment which is responsible for user trip route view
	 */
	private void openTripFragment() {
		// Switches tab first. Everything after it hides the POI detail buttons in both
		// mPoiInformationView and mStartMapView, because each layout has its own copy of these
		// ids.
		mTabHost.setCurrentTab(1);
		Map<String, String> articleParams = new HashMap<String, String>();
		String lat = "";
		String lng = "";
		String date = getDateTimeNow();
		if (lastUserLocation != null) {
			lat = String.valueOf(lastUserLocation.getLatitude());
			lng = String.valueOf(lastUserLocation.getLongitude());
		} else {
			lastUserLocation = getLastKnownLocation();
		}
		articleParams.put("Latitude", lat);
		articleParams.put("Longitude", lng);
		articleParams.put("Detetime", date);
		articleParams.put("DeviceId", deviceId);
		articleParams.put("TripMode", mCurrentTripMode.toString());
		articleParams.put("TripId", String.valueOf(mCurrentTripId));
		articleParams.put("Language", Locale.getDefault().getLanguage());

		FlurryAgent.logEvent("OpenTripMap", articleParams);
		back_pos = 0;
		System.gc();

		TextView ButtonRightCameraText = (TextView) this.mHeader.findViewById(R.id.right_top_photo_text);
		ImageView ButtonRightCamera = ((ImageView) this.mHeader.findViewById(R.id.button_right_camera));

		Button tripDesc = (Button) mPoiInformationView.findViewById(R.id.tripDesc);
		Button googleDir = (Button) mPoiInformationView.findViewById(R.id.googleDir);
		Button arDir = (Button) mPoiInformationView.findViewById(R.id.arDir);
		Button cancel = (Button) mPoiInformationView.findViewById(R.id.cancel2);
		TextView tripTips = (TextView) mPoiInformationView.findViewById(R.id.tripTips);

		Button tripDesc2 = (Button) this.mStartMapView.findViewById(R.id.tripDesc);
		Button googleDir2 = (Button) this.mStartMapView.findViewById(R.id.googleDir);
		Button arDir2 = (Button) this.mStartMapView.findViewById(R.id.arDir);
		Button cancel2 = (Button) this.mStartMapView.findViewById(R.id.cancel2);
		TextView tripTips2 = (TextView) this.mStartMapView.findViewById(R.id.tripTips);

		ButtonRightCameraText.setVisibility(View.INVISIBLE);
		ButtonRightCamera.setVisibility(View.INVISIBLE);
		mHeaderRightButton.setVisibility(View.VISIBLE);

		this.showBottomBar();
		mSlidingDrawer.close();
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

		mCategoryPoisListView.setVisibility(View.INVISIBLE);
		mHeaderLeftButton.setVisibility(View.VISIBLE);
		this.mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.INVISIBLE);
		
		
		mCategoryPoisView.setVisibility(View.INVISIBLE);
		mMoreTripsView.setVisibility(View.INVISIBLE);
		mBuyView.setVisibility(View.INVISIBLE);
		mCityMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);
		// Runs the start-map POI handler directly, with a null view, so its onClick must not use
		// its argument.
		new StartMapPoiListener().onClick(null);
		// The POIs are set, then the area, then centring, because centring works on the overlays
		// just placed.
		this.setMapPoi();
		this.setTripArea();
		this.centerOverlays();
		mapListCityMapButton.setVisibility(View.INVISIBLE);

		this.mAndGift.setVisibility(View.VISIBLE);
		
		Log.d("TAG", "TAB - " + mTabHost.getCurrentTab());

	}
	/**
	 * Returns string with current date
	 * 
	 * @return
	 */
	private String getDateTimeNow() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strDate = sdf.format(c.getTime());
		return strDate;
	}
	
	/**
	 * Decides whether the POIs of the current group must be downloaded. The stored flag counts
	 * only if POIs for the group exist and the stored language matches the current one. Otherwise
	 * the UI is hidden behind the progress layout and DownloadPoiService is started.
	 */
	private void startDownloadPoiService() {
		Log.e("MainActivity", "startDownloadPoiService ");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean isNotFirstStartForThatGroup = settings.getBoolean("is_not_first_start", false);
		// The current language is the default, so a missing "lang" entry never forces a download
		// by itself.
		String lastLang = settings.getString("lang", Locale.getDefault().getLanguage());

		Cursor c = getContentResolver().query(Poi.CONTENT_URI, Poi.PROJECTION, "group_id=?",
				new String[] { Long.toString(mCurrentGroupId) }, null);
		// The cursor is closed in finally so it is released even if a check throws.
		try {
			if (c.getCount() < 1) {
				isNotFirstStartForThatGroup = false;
			}
			if (!lastLang.equals(Locale.getDefault().getLanguage())) {
				isNotFirstStartForThatGroup = false;
			}
		} finally {
			c.close();
		}
		if (!isNotFirstStartForThatGroup) {
			mHeader.setVisibility(View.GONE);
			// With no network, a dialog is shown whose OK button finishes the activity. The
			// service is still started below.
			if (!Utils.isNetworkAvailable(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.NoInternetConnection);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				// Show the built AlertDialog
				builder.show();
			}
			mTabHost.setVisibility(View.GONE);
			mProgressBarLayout.setVisibility(View.VISIBLE);
			Intent iPoi = new Intent(this, DownloadPoiService.class);
			iPoi.putExtra("group-id", mCurrentGroupId);
			// The language is passed to the service so the downloaded POIs match the language
			// checked above.
			iPoi.putExtra("lang", Locale.getDefault().getLanguage());
			startService(iPoi);
		} else {
			mHeader.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.VISIBLE);
			mProgressBarLayout.setVisibility(View.GONE);
			// When the data is already present, the ids are filled before the POIs are set, and
			// the trip area is set last.
			this.fillPoiIdList();
			this.setMapPoi();
			this.setTripArea();
		}
	}
	
	private ImageView					mHeaderLeftButton;
	private ImageView					mHeaderRightButton;
	private ImageView					mAndGift;
	private View.OnClickListener		mBackButtonListener;
	private View						mHeader;
	ArrayList<MarkerOptions>			mMarkerOpRestaurations	= null;
	private View						mProgressBarLayout;
	private View						mAboutTripView;
	private View						m40AboutTripView;
	private View						m40PrepareTripView;
	private View						mCategoryView;
	private String						categoryFromCategoryListId	= "0";
	private TextView					mHeaderText;
	private String						tripName;
	
	
	
	/**
	 * Swaps the handle image between down and up arrows as the drawer opens and closes.
	 */
	private void setSlidingDrawerListeners() {
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			public void onDrawerOpened() {
				MainActivity.this.findViewById(R.id.slider_handle).setBackgroundResource(R.drawable.slider_handler_down);
			}
		});
		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			public void onDrawerClosed() {
				MainActivity.this.findViewById(R.id.slider_handle).setBackgroundResource(R.drawable.slider_handler_up);
			}
		});
	}

	/**
	 * Set 1st startup flag in preferenses
	 */
	private void setFirstStartUpFlag() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("is_not_first_start", true);
		editor.putString("trip-type", mCurrentTripMode.toString());
		editor.putLong("group-id", mCurrentGroupId);
		editor.putLong("trip-id", mCurrentTripId);
		editor.putString("trip-lang", Locale.getDefault().getLanguage());
		editor.commit();
	}

	/**
	 * Back handler that closes the activity instead of moving to an earlier screen.
	 */
	private class HardBack implements View.OnClickListener {
		
		public void onClick(View v) {
			MainActivity.this.finish();
		}
	}
}
