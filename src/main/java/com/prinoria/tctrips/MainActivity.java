package com.prinoria.tctrips;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.adapter.DiaryAdapter;
import com.prinoria.tctrips.adapter.ImageAdapter;
import com.prinoria.tctrips.adapter.PoiListAdapter;
import com.prinoria.tctrips.api.DownloadCategoryService;
import com.prinoria.tctrips.api.DownloadCommercePoiService;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.dto.ComboBoxElementDto;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.utils.TripMode;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.robotmedia.billing.helper.AbstractBillingObserver;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements LocationListener {

	public static final String TAG = "MainActivity";
	public static String categoryId;
	
	private View mCityMapView;
	private Button mapListCityMapButton;
	private View.OnClickListener mLeftButtonCityMapListener;
	
	public static HashMap<Marker, MyMarker> mMarkersHashMap;

	private View m40AboutTripView;
	private View m40PrepareTripView;
	private BroadcastReceiver mReceiver = new DownloadPoiReceiver();
	private TextView step;

	private View mHeader;
	private long mCurrentTripId;
	private TripMode mCurrentTripMode;
	private JSONObject mUserTrips;
	private long mCurrentGroupId;
	String sTripMode;
	private ProgressBar progressBar;

	private long mSelectedCity;

	private int mDotsCount;
	private TextView[] mDotsText;

	private int mCurrentCommercePoiId;
	private int mCurrentPoiPos;
	private int mCurrentQuestionNum;

	private List<Long> mPoiIdList = new ArrayList<Long>();
	private List<Pair<Long, String>> mFlipperImages = new ArrayList<Pair<Long, String>>();
	private String categoryFromCategoryListId = "0";
	private View mAboutTripView;
	private View mAboutCityView;
	private View mTripView;
	private View mPostView;
	private View mStartMapView;
	private View mCategoryView;
	private View mCategoryPoisView;
	private View mCategoryPoisListView;
	private ListView mCategoryPoisListVip;
	private View mProgressBarLayout;
	private View mPreparationToTripView;
	private ImageView mHeaderLeftButton;
	private ImageView mHeaderRightButton;
	private TextView mHeaderText;
	private TabHost mTabHost;
	private TabHost.TabSpec mTab1;
	private TabHost.TabSpec mTab2;
	private TabHost.TabSpec mTab3;
	private TabHost.TabSpec mTab4;
	private TabHost.TabSpec mTab5;
	private View mTripRatingView;
	private ListView mCategoryPoisList;
	private ListView mCategoryList;
	private View mQuestionView;
	private View mBuyView;

	GoogleMap map;
	private ImageView mStartButton;

	private View.OnClickListener mBackButtonListener;
	private ImageAdapter adapter;
	private String deviceId;
	private int mCategoryPosition;
	private AdapterView<?> mCategoryParent;
	private View mCommercePoiInformationView;
	private View mPoiInformationView;
	private Button mBuyButton;
	private ListView mMoreTripsList;
	private ArrayList<MoreTripsListItemDto> mTripsFromMoreTripsList;
	private View mMoreTripsView;
	private TextView tripRateHeader;
	private Button tripRatingNo;
	private Button tripRatingYes;
	TextView tv_groupSingle;
	TextView tv_groupCouple;
	TextView tv_groupFriends;
	TextView tv_groupFamily;
	private ImageView mAndGift;
	private String mMoreTripsTripMode;
	private ListView mSlidingList;
	private SlidingDrawer mSlidingDrawer;
	private PoiListAdapter mPoiListAdapter;
	private View mPoiRouteView;
	private ListView mCategoryPoisListCML;
	private ArrayList<Marker> mPoiMarkers;
	private int[] mPoiStateList;
	private ArrayList<String> sub_categories;
	private ArrayList<ComboBoxElementDto> mMoreTripsComboBoxItemList;
	private AbstractBillingObserver mBillingObserver;
	private Spinner selectCitySpinner;
	private ImageView category_marker;
	private int progressBarElDoneAmout = 0;
	private int progressBarElAmout;
	LatLngBounds.Builder builder;
	public static HashMap<String, Marker> mCommercePoiMap;
	public static ArrayList<Marker> mCPoiMarkers;

	ArrayList<MarkerOptions> mMarkerOpRestaurations;
	private ListView mCategoryPoisListCMLVip;
	private BroadcastReceiver mUpdateProgressBarReceiver = new UpdateProgressBarReceiver();
	private BroadcastReceiver mUpdateProgressBarActionReceiver = new UpdateProgressBarActionReceiver();
	public int back_pos=0;

	private boolean isCommercial = false;

	boolean firstFilter = true;

	public ArrayList<String> vipRestaurationPosition= new ArrayList<String>();
	public ArrayList <String> elseCommercialPoiPosition = new ArrayList<String>();

	private int dotPos;
	private LinearLayout mDotsLayout;
	private GridView grid;
	public Location lastUserLocation;
	private LocationManager locationManager;
	private ViewTreeObserver.OnScrollChangedListener onSCListener;
	private boolean cloudClicked = false;
	private String cityName;
	private String route;
	private int list_counter = 1;
	private String lastCategoryId;
	Uri	imageUri;
	File imageFile;
	String imageFileName;
	long photoTimeStamp = 0L;
	DiaryAdapter diaryAdapter;
	private String tripName;

	// Reacts to the download services: 1 - load commerce POIs, 2 - start the app, otherwise load categories
	private class DownloadPoiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) 
				Log.w(TAG,"Could not start service, null bundle");
			else {
				int mode = extras.getInt("message");

				if (mode == 1){
					Intent i = new Intent(context, DownloadCommercePoiService.class);
					// The commerce POI download is always started for category id 1 here, passed
					// as a Long extra under "cat-id".
					i.putExtra("cat-id", Long.valueOf(1l));

					MainActivity.this.startService(i);

				}else
					if (mode==2) {
						runApp();

					}
					else{
						// The progress bar is reset before the category download begins, so that
						// the third stage counts from zero.
						progressBar.setProgress(0);
						step.setText("3/3");	
						Intent imgIntent = new Intent(context, DownloadCategoryService.class);
						MainActivity.this.startService(imgIntent);

					}
			}
		}
	}

	private class HardBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MainActivity.this.finish();
		}
	}

	/**
	 * Each broadcast counts one finished element. The bar shows done*100/total in integer
	 * arithmetic; for example 3 of 12 gives 25, and 1 of 3 gives 33. Until a total has been
	 * received the count still grows, but the bar is not touched, which avoids dividing by zero.
	 */
	private class UpdateProgressBarActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			progressBarElDoneAmout++;
			if(progressBarElAmout!=0)
				progressBar.setProgress(progressBarElDoneAmout*100/progressBarElAmout);
		}

	}

	/**
	 * A new total restarts the count, so each download stage shows its own 0 to 100 progress.
	 */
	private class UpdateProgressBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The total element count is passed in the intent flags
			progressBarElAmout = intent.getFlags();
			progressBarElDoneAmout = 0;
			progressBar.setProgress(0);
		}

	}

	/**
	 * Toggles the city map tab between map and list. The button label always names the view that
	 * is not shown, so it reads "Map" while the list is visible. Before the list is made visible
	 * it is refilled through setPoiListCLM.
	 */
	private class leftButtonCityMapListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The back position is set to 7 on every toggle, whichever way the view switches.
			back_pos=7;

			if(mCityMapView.getVisibility() == View.VISIBLE) {
				mCityMapView.setVisibility(View.INVISIBLE);
				setPoiListCLM();
				mCategoryPoisListView.setVisibility(View.VISIBLE);
				mapListCityMapButton.setText(MainActivity.this.getString(R.string.Map));
			} else {
				mapListCityMapButton.setText(MainActivity.this.getString(R.string.List));
				mCityMapView.setVisibility(View.VISIBLE);
				mCategoryPoisListView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		deviceId = getDeviceUniqueId();
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setUserId(deviceId);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.init(MainActivity.this, getString(R.string.flurry_key));

		// The map must exist before the listeners below are attached, because later marker clicks
		// look up mMarkersHashMap and the current tab.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(false);
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker m) {
				// Every marker that can open an info window is expected to have an entry in
				// mMarkersHashMap. The MyMarker index is a commerce POI id for commerce markers
				// and a POI id for the others.
				MyMarker myMarker = mMarkersHashMap.get(m);
				int i = myMarker.getIndex();
				int tab = mTabHost.getCurrentTab();
				int pos = 0;

				if (myMarker.getCommercePoi()) {
					// On the trip map tab (tab 1) a commerce POI click is logged to Flurry under
					// "<index>_TM" with the position, time, device, language, trip mode and trip
					// id.
					if (tab == 1)
					{
						Map<String, String> articleParams = new HashMap<String, String>();

						String lat = "";
						String lng = "";
						String date = getDateTimeNow();

						// When no location is known yet, the event is logged with empty latitude
						// and longitude. The last known location is fetched only so that later
						// clicks can report one.
						if (lastUserLocation!=null){
							lat = String.valueOf(lastUserLocation.getLatitude());
							lng = String.valueOf(lastUserLocation.getLongitude());
						}else{
							lastUserLocation = getLastKnownLocation();
						}
						articleParams.put("Latitude",lat);
						articleParams.put("Longitude",lng);
						articleParams.put("Detetime",date);
						articleParams.put("DeviceId",deviceId);
						articleParams.put("Language",Locale.getDefault().getLanguage());

						articleParams.put("TripMode",mCurrentTripMode.toString() );
						articleParams.put("TripId",String.valueOf(mCurrentTripId));

						FlurryAgent.logEvent(i+"_"+"TM",articleParams);

						back_pos=5;
					}else {
						// From any other tab the click is marked as coming from the cloud, and
						// back returns to position 7 instead of 5.
						cloudClicked = true;
						back_pos=7;
					}
					showCommercePoiInformation(i);
				} else {
					if (tab == 1) {
						back_pos=5;
						// This maps the POI id to its position in mPoiIdList. If the id occurs
						// more than once the last match wins, and if it is absent position 0 is
						// shown.
						for (int index = 0; index < mPoiIdList.size(); index++) {
							if (mPoiIdList.get(index)==i) {
								pos = index;
							}
						}
						showPoiInformation(pos);
					}
				}
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		step = (TextView) findViewById(R.id.step);

		mBackButtonListener=new HardBack();
		mLeftButtonCityMapListener = new leftButtonCityMapListener();

		mCurrentPoiPos = 0;

		// The launching intent must carry "trip-id", "trip-type" and "group-id". "trip-type" must
		// be the exact name of a TripMode constant, otherwise Enum.valueOf throws.
		Bundle b = this.getIntent().getExtras();
		mCurrentTripId = b.getLong("trip-id");
		sTripMode = b.getString("trip-type");
		mCurrentTripMode = Enum.valueOf(TripMode.class,sTripMode);
		mCurrentGroupId = b.getLong("group-id");

		mHeader = findViewById(R.id.header);
		mHeaderLeftButton = (ImageView) mHeader.findViewById(R.id.button_left);
		mapListCityMapButton = (Button) mHeader.findViewById(R.id.mapListCityMapButton);
		mapListCityMapButton.setOnClickListener(mLeftButtonCityMapListener);
		mAndGift = (ImageView) mHeader.findViewById(R.id.andgift);
		mHeaderRightButton=(ImageView) mHeader.findViewById(R.id.button_right);

		mHeaderRightButton.setOnClickListener(new MoreTripsListener());

		mHeaderText = (TextView) mHeader.findViewById(R.id.header_text);

		mTripView = (View) findViewById(R.id.trip_tab);
		mPostView = (View) findViewById(R.id.gallery_tab);
		mPostView.setVisibility(View.GONE);

		mStartMapView = (View) findViewById(R.id.start_map_tab);
		mStartMapView.setVisibility(View.INVISIBLE);
		mStartMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);
		mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.INVISIBLE);

		// This is the same start_map_tab view as mStartMapView, so both fields control one view
		// and the trip map and city map tabs share it. The tabs differ only in which bars and
		// markers the open methods show.
		mCityMapView = (View) findViewById(R.id.start_map_tab);
		mCityMapView.setVisibility(View.INVISIBLE);
		mCityMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);

		mAboutTripView = (View) findViewById(R.id.about_trip_tab);
		mAboutTripView.setVisibility(View.INVISIBLE);

		m40AboutTripView = (View) findViewById(R.id.about40_trip_tab);
		m40AboutTripView.setVisibility(View.INVISIBLE);

		m40PrepareTripView = (View) findViewById(R.id.prepare40_trip_tab);
		m40PrepareTripView.setVisibility(View.INVISIBLE);

		mAboutCityView = (View) findViewById(R.id.about_city_tab);
		mAboutCityView.setVisibility(View.INVISIBLE);

		mCategoryView = (View) findViewById(R.id.categories_tab);
		mCategoryView.setVisibility(View.INVISIBLE);

		mCategoryPoisView = (View) findViewById(R.id.category_pois_tab);
		mCategoryPoisView.setVisibility(View.INVISIBLE);

		mCategoryPoisListView = (View) findViewById(R.id.category_pois_list_tab);
		mCategoryPoisListView.setVisibility(View.INVISIBLE);

		mPreparationToTripView = (View) findViewById(R.id.preparation_to_trip_tab);
		mPreparationToTripView.setVisibility(View.INVISIBLE);

		mMoreTripsView = (View) findViewById(R.id.more_trips_tab);
		mMoreTripsView.setVisibility(View.INVISIBLE);

		mTripRatingView = (View) findViewById(R.id.trip_rating_tab);
		mTripRatingView.setVisibility(View.INVISIBLE);

		mPoiInformationView = (View) findViewById(R.id.poi_information_tab);
		mPoiInformationView.setVisibility(View.INVISIBLE);

		mCommercePoiInformationView = (View) findViewById(R.id.commercepoi_information_tab);
		mCommercePoiInformationView.setVisibility(View.INVISIBLE);

		mQuestionView = (View) findViewById(R.id.question_tab);
		mQuestionView.setVisibility(View.INVISIBLE);

		mBuyView = (View) findViewById(R.id.buy_tab);
		mBuyView.setVisibility(View.INVISIBLE);

		mPoiRouteView = (View) findViewById(R.id.poi_route_tab);
		mPoiRouteView.setVisibility(View.INVISIBLE);

		mSlidingDrawer=(SlidingDrawer) findViewById(R.id.slider);
		mSlidingDrawer.setVisibility(View.INVISIBLE);
		mSlidingList=(ListView) findViewById(R.id.slider_list);
		mSlidingList.setOnItemClickListener(new PoiListListener());

		mProgressBarLayout =(View)  findViewById(R.id.progress_bar_layout);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup();
		// The divider is cosmetic; if the tab widget is missing, the default look is kept.
		try{
			mTabHost.getTabWidget().setDividerDrawable(R.drawable.title_bar);
		} catch(NullPointerException nullPointerException) {
		}

		mTab1 = mTabHost.newTabSpec("Menu");
		mTab1.setIndicator(createTabView(this, getString(R.string.tab_trip),
				MainActivity.this.getResources().getDrawable(R.drawable.home)));
		mTab1.setContent(R.id.trip_tab);
		mTabHost.addTab(mTab1);

		mTab2 = mTabHost.newTabSpec("Trip Map");
		mTab2.setIndicator(createTabView(this, getString(R.string.tab_trip_map),
				MainActivity.this.getResources().getDrawable(R.drawable.icon_trip)));
		mTab2.setContent(mStartMapView.getId());
		mTabHost.addTab(mTab2);

		mTab3 = mTabHost.newTabSpec("City Map");
		mTab3.setIndicator(createTabView(this, getString(R.string.tab_city_map),
				MainActivity.this.getResources().getDrawable(R.drawable.city_map_icon)));
		mTab3.setContent(R.id.start_map_tab);
		mTabHost.addTab(mTab3);

		mTab4 = mTabHost.newTabSpec(getString(R.string.Diary));
		mTab4.setIndicator(createTabView(this, getString(R.string.Diary), 
				MainActivity.this.getResources().getDrawable(R.drawable.icon_diary1)));
		mTab4.setContent(R.id.preparation_to_trip_tab);

		mTabHost.addTab(mTab4);

		// Each tab button gets its own click listener, so switching tabs runs these open methods
		// (which set up the shared map view) instead of only the default tab change. Child indexes
		// 0 to 3 follow the order in which the tabs were added above.
		mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) { 
				openMenuFragment();
				Log.d("TAG","TAB - "+mTabHost.getCurrentTab());
			}  
		});  

		mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) { 
				openTripFragment();
			}  
		}); 

		mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				openCityMapFragment();
			}  
		});

		mTabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				// Opening the diary resets the back position to 0.
				back_pos=0;
				openAddPostFragment();
			}  
		});

		// Make a query to the database to find trip with selected id
		Uri uri = ContentUris.withAppendedId(Trip.CONTENT_URI, mCurrentTripId);
		// Every view is filled from the first row of this cursor. If the trip is not found, the
		// method returns before any receiver is registered or download started, leaving all
		// content views hidden.
		Cursor c = MainActivity.this.getContentResolver().query(uri,
				Trip.PROJECTION, null, null, null);

		try {
			if (c.moveToFirst()) {
				prepareTripView(c);
				prepareAboutTripView(c);
				prepareAboutCityView(c);
				prepareMoreTripsView();
				preparePoiInformationView();
				prepareCommercePoiInformationView();
				prepareStartMapView();
				prepareTripRatingView();
				getSubCategoriesList();
				// Restaurant markers for category "9" are loaded only once per activity instance.
				if(mMarkerOpRestaurations==null)
					mMarkerOpRestaurations=loadMarkerOption("9");

				Log.d(TAG, "------------ Views prepared");
			} else {
				Log.e(TAG, "------------ Could not prepare views, empty cursor for trip with id: "
						+ mCurrentTripId);
				return;
			}
		} finally {
			c.close();
		}

		setSlidingDrawerListeners();

		// One receiver serves all three image download actions; the "message" extra decides what
		// happens next. These registrations come before startDownloadPoiService so that no early
		// broadcast is missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("DownloadImageService"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("DownloadImageCategoryService"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("DownloadImageCategoryPoiService"));
		// The two progress receivers split the work: "ProgressBarIntentTag" sets a new total and
		// "ProgressBarUpdateIntentTag" reports one finished element.
		LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateProgressBarReceiver,
				new IntentFilter("ProgressBarIntentTag"));

		LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateProgressBarActionReceiver,
				new IntentFilter("ProgressBarUpdateIntentTag"));

		startDownloadPoiService();
		postGetUserTrips();

		CheckVipChange();
		mBackButtonListener=new HardBack();
		
	}
	/**
	 * Builds one marker per POI of the current group in the device language, ordered by "pos".
	 * Each icon is drawn from mPoiStateList at the row index, so that array must have at least as
	 * many entries as the query returns.
	 */
	private ArrayList<MarkerOptions> loadMarkerOptionPOI() {
		ArrayList<MarkerOptions> mo_list = new ArrayList<MarkerOptions>();

		String where = "group_id" + "=? and " + "lang"
				+ "=?";
		String[] wher_createda = new String[] {Long.toString(mCurrentGroupId),
				Locale.getDefault().getLanguage() };
		Cursor c =  MainActivity.this.getContentResolver().query(
				Poi.CONTENT_URI, Poi.PROJECTION, where, wher_createda,
				"pos ASC");

		int i = 0;
		try {
			if (c != null) {
				while (c.moveToNext()) {
					Bitmap mPoiCustomBitmap=createFromView(i,mPoiStateList[i]);
					// Coordinates are stored as text columns and parsed here. A row with a missing
					// or malformed value throws, and the catch below then returns only the markers
					// built before that row.
					double lat = Double.parseDouble(c.getString(c
							.getColumnIndexOrThrow("orient_map_lat")));
					double lon = Double.parseDouble(c.getString(c
							.getColumnIndexOrThrow("orient_map_lng")));
					String name =  c.getString(c
							.getColumnIndexOrThrow("name"));
					// The snippet holds the route from the previous POI, which the info window can
					// show under the name.
					String route =  c.getString(c
							.getColumnIndexOrThrow("route_from_poi_prev"));

					MarkerOptions mo = new MarkerOptions()
					.position(new LatLng(lat,lon)).title(name).snippet(route).icon(BitmapDescriptorFactory.fromBitmap(mPoiCustomBitmap));
					i++;
					mo_list.add(mo);
				}

				return mo_list;
			}
		} catch (Exception e) {

		}

		// A null cursor or any failure yields an empty or partial list and never null.
		return mo_list;
	}

}
