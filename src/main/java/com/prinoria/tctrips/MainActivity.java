package com.prinoria.tctrips;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.prinoria.tctrips.activity.AR;
import com.prinoria.tctrips.adapter.CategoriesAdapter;
import com.prinoria.tctrips.adapter.CategoryPoisAdapter;
import com.prinoria.tctrips.adapter.DiaryAdapter;
import com.prinoria.tctrips.adapter.ImageAdapter;
import com.prinoria.tctrips.adapter.MoreTripsAdapter;
import com.prinoria.tctrips.adapter.MoreTripsComboBoxAdapter;
import com.prinoria.tctrips.adapter.NewDiaryAdapter;
import com.prinoria.tctrips.adapter.PoiListAdapter;
import com.prinoria.tctrips.adapter.TripsAdapter;
import com.prinoria.tctrips.api.DownloadCategoryService;
import com.prinoria.tctrips.api.DownloadCommercePoiService;
import com.prinoria.tctrips.api.DownloadPoiService;
import com.prinoria.tctrips.database.Category;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.Question;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.dto.ComboBoxElementDto;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.utils.AddCommercePOIAsyncTask;
import com.prinoria.tctrips.utils.AsyncHttpPostUtils;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.DownloadCitiesAsyncTask;
import com.prinoria.tctrips.utils.LocationUtil;
import com.prinoria.tctrips.utils.MoreTripsAsyncHttpPostUtils;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.maps.GeoPoint;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.regex.Pattern;
import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements LocationListener {

	public static final String TAG = "MainActivity";
	public static String categoryId;
	
	private View mCityMapView;
	/**
	 * Reference to the button that is shown on the city map (the city view
	 * button)
	 */
	private Button mapListCityMapButton;
	/**
	 * Variable to store the current listener for the left button while drawing
	 * the city map
	 */
	private View.OnClickListener mLeftButtonCityMapListener;
	
	/**
	 * Maps each map marker to its user defined data.
	 */
	public static HashMap<Marker, MyMarker> mMarkersHashMap;

	private View m40AboutTripView;
	private View m40PrepareTripView;
	private BroadcastReceiver mReceiver = new DownloadPoiReceiver();
	private TextView step;

	/**
	 * Header of the application, that is shared by all function
	 */
	private View mHeader;
	private long mCurrentTripId;
	// Current trip mode
	private TripMode mCurrentTripMode;
	private JSONObject mUserTrips;
	// current group id of the trip
	private long mCurrentGroupId;
	String sTripMode;
	private ProgressBar progressBar;

	private long mSelectedCity;

	private int mDotsCount;
	private TextView[] mDotsText;

	private int mCurrentCommercePoiId;
	/**
	 * Index into mPoiIdList; a value equal to the list size means every POI has been visited.
	 */
	private int mCurrentPoiPos;
	private int mCurrentQuestionNum;

	// ids of the pois of the current trip
	private List<Long> mPoiIdList = new ArrayList<Long>();
	private List<Pair<Long, String>> mFlipperImages = new ArrayList<Pair<Long, String>>();
    /**
     * Category ids are kept as strings, and "0" is the default used before any category has been
     * picked.
     */
    private String categoryFromCategoryListId = "0";
	private View mAboutTripView;
	private View mAboutCityView;
	private View mTripView;
	private View mPostView;
	/**
	 * View to be shown depending of the selected tab.
	 */
	private View mStartMapView;
	private View mCategoryView;
	private View mCategoryPoisView;
	private View mCategoryPoisListView;
	private ListView mCategoryPoisListVip;
	private View mProgressBarLayout;
	private View mPreparationToTripView;
	/**
	 * Reference to the headers attributes
	 */
	private ImageView mHeaderLeftButton;
	private ImageView mHeaderRightButton;
	private TextView mHeaderText;
	/**
	 * TabHost that is shared by all functions
	 */
	private TabHost mTabHost;
	/**
	 * Reference to the first tab. Used for changing the content of the tab
	 */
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

	/**
	 * Variable to store the current listener for the left button
	 */
	private View.OnClickListener mBackButtonListener;
	private ImageAdapter adapter;
	private String deviceId;
	private int mCategoryPosition;
	private AdapterView<?> mCategoryParent;
	private View mCommercePoiInformationView;
	private View mPoiInformationView;
	// settings for google billing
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
	// Poi list state
	private int[] mPoiStateList;
	private ArrayList<String> sub_categories;
	private ArrayList<ComboBoxElementDto> mMoreTripsComboBoxItemList;
	private AbstractBillingObserver mBillingObserver;
	private Spinner selectCitySpinner;
	private ImageView category_marker;
	private int progressBarElDoneAmout = 0;
	private int progressBarElAmout;
    /**
     * Shared by centerOverlays and the zoom methods; the camera listener in centerOverlays
     * rebuilds from whatever builder holds when it fires.
     */
    LatLngBounds.Builder builder;
	public static HashMap<String, Marker> mCommercePoiMap;
	public static ArrayList<Marker> mCPoiMarkers;

	ArrayList<MarkerOptions> mMarkerOpRestaurations;
	private ListView mCategoryPoisListCMLVip;
	private BroadcastReceiver mUpdateProgressBarReceiver = new UpdateProgressBarReceiver();
	private BroadcastReceiver mUpdateProgressBarActionReceiver = new UpdateProgressBarActionReceiver();
    /**
     * back_pos records which screen the user is on: BACK_GUIDE_CATEGORY after the category map
     * and BACK_TO_CPOI_INFO after the commerce POI map. It is public, so code outside this class
     * can read or change it.
     */
    public int back_pos = Constants.BACK_HOME;

	/**
	 * Chooses between the commercial and regular POI tables in the directions handlers.
	 */
	private boolean isCommercial = false;

	/**
	 * True until the spinner's automatic first selection has been swallowed; reset to true each
	 * time category 9 is opened.
	 */
	boolean firstFilter = true;

	/**
	 * The list indexes of the VIP entries, as strings. It is rebuilt by getVipRestauration and
	 * getVipRestaurationPoi, and its size is used by setListViewHeightBasedOnChildren.
	 */
	public ArrayList<String> vipRestaurationPosition = new ArrayList<String>();
	public ArrayList <String> elseCommercialPoiPosition = new ArrayList<String>();

	private int dotPos;
	private LinearLayout mDotsLayout;
	private GridView grid;
	/**
	 * Written by the location callbacks and read by the directions and AR handlers, which treat
	 * null as "no known position".
	 */
	public Location lastUserLocation;
	// LocationManager
	 private LocationManager locationManager;
	private ViewTreeObserver.OnScrollChangedListener onSCListener;
	private boolean cloudClicked = false;
	/**
	 * Shown in the header after the about-town label when a category is opened.
	 */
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

						back_pos=Constants.BACK_TRIP;
					}else {
						// From any other tab the click is marked as coming from the cloud, and
						// back returns to BACK_CITY_MAP instead of BACK_TRIP.
						cloudClicked = true;
						back_pos=Constants.BACK_CITY_MAP;
					}
					showCommercePoiInformation(i);
				} else {
					if (tab == 1) {
						back_pos=Constants.BACK_TRIP;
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

		mTripView = findViewById(R.id.trip_tab);
		mPostView = findViewById(R.id.gallery_tab);
		mPostView.setVisibility(View.GONE);

		mStartMapView = findViewById(R.id.start_map_tab);
		mStartMapView.setVisibility(View.INVISIBLE);
		mStartMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);
		mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.INVISIBLE);

		// This is the same start_map_tab view as mStartMapView, so both fields control one view
		// and the trip map and city map tabs share it. The tabs differ only in which bars and
		// markers the open methods show.
		mCityMapView = findViewById(R.id.start_map_tab);
		mCityMapView.setVisibility(View.INVISIBLE);
		mCityMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);

		mAboutTripView = findViewById(R.id.about_trip_tab);
		mAboutTripView.setVisibility(View.INVISIBLE);

		m40AboutTripView = findViewById(R.id.about40_trip_tab);
		m40AboutTripView.setVisibility(View.INVISIBLE);

		m40PrepareTripView = findViewById(R.id.prepare40_trip_tab);
		m40PrepareTripView.setVisibility(View.INVISIBLE);

		mAboutCityView = findViewById(R.id.about_city_tab);
		mAboutCityView.setVisibility(View.INVISIBLE);

		mCategoryView = findViewById(R.id.categories_tab);
		mCategoryView.setVisibility(View.INVISIBLE);

		mCategoryPoisView = findViewById(R.id.category_pois_tab);
		mCategoryPoisView.setVisibility(View.INVISIBLE);

		mCategoryPoisListView = findViewById(R.id.category_pois_list_tab);
		mCategoryPoisListView.setVisibility(View.INVISIBLE);

		mPreparationToTripView = findViewById(R.id.preparation_to_trip_tab);
		mPreparationToTripView.setVisibility(View.INVISIBLE);

		mMoreTripsView = findViewById(R.id.more_trips_tab);
		mMoreTripsView.setVisibility(View.INVISIBLE);

		mTripRatingView = findViewById(R.id.trip_rating_tab);
		mTripRatingView.setVisibility(View.INVISIBLE);

		mPoiInformationView = findViewById(R.id.poi_information_tab);
		mPoiInformationView.setVisibility(View.INVISIBLE);

		mCommercePoiInformationView = findViewById(R.id.commercepoi_information_tab);
		mCommercePoiInformationView.setVisibility(View.INVISIBLE);

		mQuestionView = findViewById(R.id.question_tab);
		mQuestionView.setVisibility(View.INVISIBLE);

		mBuyView = findViewById(R.id.buy_tab);
		mBuyView.setVisibility(View.INVISIBLE);

		mPoiRouteView = findViewById(R.id.poi_route_tab);
		mPoiRouteView.setVisibility(View.INVISIBLE);

		mSlidingDrawer=(SlidingDrawer) findViewById(R.id.slider);
		mSlidingDrawer.setVisibility(View.INVISIBLE);
		mSlidingList=(ListView) findViewById(R.id.slider_list);
		mSlidingList.setOnItemClickListener(new PoiListListener());

		mProgressBarLayout = findViewById(R.id.progress_bar_layout);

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
				// Opening the diary resets the back position to BACK_HOME.
				back_pos=Constants.BACK_HOME;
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
		String[] whereArgs = new String[] {Long.toString(mCurrentGroupId),
				Locale.getDefault().getLanguage() };
		Cursor c =  MainActivity.this.getContentResolver().query(
				Poi.CONTENT_URI, Poi.PROJECTION, where, whereArgs,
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
		
		back_pos = Constants.BACK_HOME;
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
		back_pos = Constants.BACK_HOME;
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
		// The previous adapter's cursor is closed before a new adapter replaces it.
		if (diaryAdapter != null)
			diaryAdapter.changeCursor(null);
		diaryAdapter = new DiaryAdapter(this, diaryCursor, 2, R.layout.diary_list_item);
		diaryAdapter.notifyDataSetChanged();
		list.setAdapter(diaryAdapter);
		list.setVisibility(View.VISIBLE);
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
				diaryCursor.close();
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
		back_pos = Constants.BACK_HOME;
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
		return sdf.format(c.getTime());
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
		// The language of the last download, stored by setFirstStartUpFlag; the current language is
		// the default, so a missing entry never forces a download by itself.
		String lastLang = settings.getString("trip-lang", Locale.getDefault().getLanguage());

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


	public void onBackPressed() {
		Log.d("MainActivity", "kliknalem BACK BACK BACK");
		if (this.mCommercePoiInformationView != null) {
			RelativeLayout rl_way_to = (RelativeLayout) this.mCommercePoiInformationView
					.findViewById(R.id.rl_way_to);
			// The "way to" panel is removed on every back press, whatever back_pos is.
			rl_way_to.setVisibility(View.GONE);
		}
		
		// A position equal to the list size is one past the last POI, so it is pulled back to the
		// last valid index before any case below uses mCurrentPoiPos.
		if(this.mCurrentPoiPos==this.mPoiIdList.size())
			mCurrentPoiPos--;
		
		// These lookups assume mPoiInformationView and mStartMapView are already inflated. If
		// either is null, back throws before any navigation happens.
		this.tripRateHeader = ((TextView) this.mPoiInformationView
				.findViewById(R.id.rateTripHeader));
		this.tripRatingYes = ((Button) this.mPoiInformationView
				.findViewById(R.id.rateTripYes));
		this.tripRatingNo = ((Button) this.mPoiInformationView
				.findViewById(R.id.rateTripNo));

		Button tripDesc = (Button) this.mPoiInformationView
				.findViewById(R.id.tripDesc);
		Button googleDir = (Button) this.mPoiInformationView
				.findViewById(R.id.googleDir);
		Button arDir = (Button) this.mPoiInformationView
				.findViewById(R.id.arDir);
		Button cancel = (Button) this.mPoiInformationView
				.findViewById(R.id.cancel2);
		TextView tripTips = (TextView) this.mPoiInformationView
				.findViewById(R.id.tripTips);

		Button tripDesc2 = (Button) this.mStartMapView
				.findViewById(R.id.tripDesc);
		Button googleDir2 = (Button) this.mStartMapView
				.findViewById(R.id.googleDir);
		Button arDir2 = (Button) this.mStartMapView.findViewById(R.id.arDir);
		Button cancel2 = (Button) this.mStartMapView.findViewById(R.id.cancel2);
		TextView tripTips2 = (TextView) this.mStartMapView
				.findViewById(R.id.tripTips);

		// Every back press hides the direction, cancel, tips and rating controls on both the POI
		// view and the start map view.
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

		this.tripRateHeader.setVisibility(View.GONE);
		this.tripRatingYes.setVisibility(View.GONE);
		this.tripRatingNo.setVisibility(View.GONE);

		if (this.mCommercePoiInformationView != null) {
			RelativeLayout bottom_bar = (RelativeLayout) this.mCommercePoiInformationView
					.findViewById(R.id.bottom_bar);
			// The commerce bottom bar is restored whenever that view exists.
			bottom_bar.setVisibility(View.VISIBLE);
		}

		
		
		Log.d("MainActivity", "KLIKNALEM BACK!!! \t"
				+ this.mTabHost.getCurrentTabTag() + "  "
				+ this.mTabHost.getCurrentView().getId() + "  "
				+ this.mTabHost.getCurrentView().toString());
		// Back from the Gallery tab always returns to tab 0 and hides the drawer, ignoring
		// back_pos.
		if (this.mTabHost.getCurrentTabTag().equals("Gallery")) {
			this.mTabHost.setCurrentTab(0);
			this.mSlidingDrawer.setVisibility(View.INVISIBLE);
		}
		else
		{
			// back_pos selects which screen back returns to. The BACK_TRIP, BACK_CITY_MAP and
			// BACK_MY_INFO cases reset it to BACK_HOME so the next back press takes the default
			// path.
			switch (back_pos) {			
				case Constants.BACK_HOME: 
					// On a tab other than the first, back opens the menu. Only on tab 0 does it go
					// to the shared back listener.
					if (this.mTabHost.getCurrentTab() != 0) 
						openMenuFragment();
					else
						mBackButtonListener.onClick(null);
					break;
				case Constants.BACK_ABOUT_TRIP: (new AboutTripListener()).onClick(null); break;
				case Constants.BACK_CITY_GUIDE: (new AboutCityListener()).onClick(null); break;
				case Constants.BACK_GUIDE_CATEGORY: 
					clearMapTab();
					this.mTabHost.setCurrentTab(0);
					this.mCategoryPoisView.setVisibility(View.VISIBLE);
					CategoriesListListener listener_c = new CategoriesListListener();
					// This re-runs the category click with the stored parent and position, so
					// those must have been saved by an earlier category selection.
					listener_c.onItemClick(this.mCategoryParent, null, this.mCategoryPosition, 0L); 
					break;
				case Constants.BACK_TO_CPOI_INFO: showCommercePoiInformation(mCurrentCommercePoiId); break;
				case Constants.BACK_TRIP: (new PoiInformationBack()).onClick(null);
						mCategoryPoisListView.setVisibility(View.INVISIBLE);
						// This case relies on mCommercePoiInformationView being non-null. Unlike
						// the top of this method, it is not checked here.
						mCommercePoiInformationView.setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.cpoi_address).setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.cpoi_description).setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.cpoi_name).setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.cgesture_view).setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.cinfo).setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.cimage_count).setVisibility(View.INVISIBLE);
						mCommercePoiInformationView.findViewById(R.id.czoom).setVisibility(View.INVISIBLE);
						back_pos = Constants.BACK_HOME;
					break;
					
				case Constants.BACK_POI_INFORMATION: (new PoiInformationBack()).onClick(null); showPoiInformation(mCurrentPoiPos); break;
				case Constants.BACK_CITY_MAP: 
					if(mCategoryPoisListView.getVisibility()==View.VISIBLE)
					{
						this.mapListCityMapButton.setText(getString(R.string.List));
						mCityMapView.setVisibility(View.VISIBLE);
						mCategoryPoisListView.setVisibility(View.INVISIBLE);  
					}else
					{
						this.mapListCityMapButton.setText(getString(R.string.List));
						(new CommercePoiInformationBack()).onClick(null);
					}
					// The handle may not exist in this layout, so it is looked up and checked
					// before hiding.
					if(mStartMapView.findViewById(R.id.slider_handlea)!=null)
						mStartMapView.findViewById(R.id.slider_handlea).setVisibility(View.INVISIBLE);
					back_pos = Constants.BACK_HOME;
					break;
				
				case Constants.BACK_DEFAULT: showBottomBar(); mBackButtonListener.onClick(null);  break;
					
				case Constants.BACK_MY_INFO: back_pos = Constants.BACK_HOME; openAddPostFragment(); break;
					
					default: showBottomBar(); mBackButtonListener.onClick(null); break;
			}
		}
	}

	/**
	 * Every registration made for this activity is removed before the framework teardown, so no
	 * broadcast or billing callback reaches a destroyed activity.
	 */
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				this.mReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateProgressBarReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateProgressBarActionReceiver);
		BillingController.unregisterObserver(this.mBillingObserver);
		super.onDestroy();
	}

	/**
	 * The order matters. The trip fragment is opened before zooming to POI 0 and showing its
	 * popup, which both use the state reset just above.
	 */
	private void startTrip() {
		this.mCurrentPoiPos = 0;
		this.mCurrentQuestionNum = 0;
		// The state array is parallel to mPoiIdList, with one slot per POI id, and is rebuilt from
		// scratch on every start.
		this.mPoiStateList = new int[this.mPoiIdList.size()];
		// The trip needs at least one POI, because an empty mPoiIdList makes this index throw.
		// Only the first POI is marked with state 1 and all others start at 0.
		this.mPoiStateList[0] = 1;
		openTripFragment();
		zoomToPoi(0);
		showCurrentPoiPopup();
	}


	/**
	 * The cursor must already be positioned on the trip row. The column names depend on
	 * mCurrentTripMode, and getColumnIndexOrThrow fails if the mode's column is absent.
	 */
	private void prepareAboutTripView(Cursor c) {
		String leadTextColumn = null;
		String textColumn = null;
		switch (this.mCurrentTripMode) {
		case SINGLE:
			leadTextColumn = "lead_single";
			textColumn = "text_single";

			break;
		case COUPLE:
			leadTextColumn = "lead_couple";
			textColumn = "text_couple";

			break;
		case FRIENDS:
			leadTextColumn = "lead_friends";
			textColumn = "text_friends";

			break;
		case FAMILY:
			leadTextColumn = "lead_family";
			textColumn = "text_family";

			break;
		// An unknown mode returns before any view is touched, so both about views keep their
		// previous content.
		default:
			Log.e("MainActivity",
					"Invalid trip type: " + this.mCurrentTripMode);
			return;
		}
		String leadText = c.getString(c.getColumnIndexOrThrow(leadTextColumn));
		String text = c.getString(c.getColumnIndexOrThrow(textColumn));

		TextView oboutTripText = (TextView) this.mAboutTripView
				.findViewById(R.id.about_trip_text);
		oboutTripText.setMovementMethod(new ScrollingMovementMethod());

		View new40About = this.mAboutTripView.findViewById(R.id.new40About);
		new40About.setOnClickListener(new new40AboutListener());
		TextView about40Text = (TextView) this.m40AboutTripView
				.findViewById(R.id.about40_text);
		about40Text.setMovementMethod(new ScrollingMovementMethod());

		about40Text.setText(leadText + "\n\n" + text);

		View new40Prepare = this.mAboutTripView
				.findViewById(R.id.new40Prepare);
		new40Prepare.setOnClickListener(new new40PrepareListener());
		// This second switch reuses textColumn for the preparation column. An unknown mode returns
		// here after the 40 about text and listeners are already set, leaving the preparation and
		// short texts unchanged.
		switch (this.mCurrentTripMode) {
		case SINGLE:
			textColumn = "single";

			break;
		case COUPLE:
			textColumn = "couple";

			break;
		case FRIENDS:
			textColumn = "friends";

			break;
		case FAMILY:
			textColumn = "family";

			break;
		default:
			Log.e("MainActivity",
					"Invalid trip type: " + this.mCurrentTripMode);
			return;
		}
		String textPrepare = c.getString(c.getColumnIndexOrThrow(textColumn));

		TextView prepare40Text = (TextView) this.m40PrepareTripView
				.findViewById(R.id.prepare40_text);
		prepare40Text.setMovementMethod(new ScrollingMovementMethod());

		prepare40Text.setText(textPrepare);

		// The short about text shows the first three lines of the preparation text, or all of a
		// shorter one
		String[] lines = textPrepare.split("\n");
		String aboutShortText = "";
		for (int i = 0; i < lines.length && i < 3; i++)
			aboutShortText += lines[i] + "\n";
		oboutTripText.setText(aboutShortText);
	}

	/**
	 * This must run after mTripView, mHeaderText, mHeaderRightButton, mCurrentGroupId and
	 * mCurrentTripId are set. The cursor must be positioned on a row with "name" and "city_name".
	 */
	private void prepareTripView(Cursor c) {
		View aboutTrip = this.mTripView.findViewById(R.id.about_trip);
		aboutTrip.setOnClickListener(new AboutTripListener());

		View aboutCity = this.mTripView.findViewById(R.id.about_city_lo);
		aboutCity.setOnClickListener(new AboutCityListener());

		View moreTrips = this.mTripView.findViewById(R.id.more_trips);
		moreTrips.setOnClickListener(new MoreTripsListener());

		View preparationToTrips = this.mTripView.findViewById(R.id.diary);
		preparationToTrips.setOnClickListener(new PreparationToTripListener());

		this.mStartButton = ((ImageView) this.mTripView
				.findViewById(R.id.start_trip_button));
		this.mStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.startTrip();
			}
		});
		ImageView mainImage = (ImageView) this.mTripView
				.findViewById(R.id.main_image);

		mainImage.setBackgroundResource(R.drawable.transparent_drawable);

		mainImage.setAdjustViewBounds(true);
		mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Sample size 1 decodes the photo at full resolution. If the file is missing, decodeFile
		// returns null and the image view is simply left empty.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inDither = false;
		o.inPurgeable = true;
		o.inSampleSize = 1;
		o.inInputShareable = true;
		
		Bitmap b = BitmapFactory.decodeFile(Utils.getTripPhotoPath(this.mCurrentGroupId, this.mCurrentTripId, "photo.jpg"), o);
		mainImage.setImageBitmap(b);

		TextView tripModeText = (TextView) this.mTripView
				.findViewById(R.id.trip_type_text);
		switch (Constants.CURRENT_TRIP_TYPE) {
		case 2:
			tripModeText.setText(R.string.city_play_trip);
			break;
		case 3:
			tripModeText.setText(R.string.standart_trip);
			break;
		
		case 1: case 4: default:
			break;
		}
		this.tripName = c.getString(c.getColumnIndexOrThrow("name"));

		this.mHeaderText.setText(this.tripName);

		// The trip name is stored and set on the header but kept invisible. The header's right
		// button shows the trip-mode icon instead.
		this.mHeaderText.setVisibility(View.INVISIBLE);
		int tripModeIcon = -1;
		// The icon stays -1 only if the mode is none of the four listed values.
		if(this.mCurrentTripMode.equals(TripMode.SINGLE)) tripModeIcon = R.drawable.icon_single;
		if(this.mCurrentTripMode.equals(TripMode.COUPLE)) tripModeIcon = R.drawable.icon_couple;
		if(this.mCurrentTripMode.equals(TripMode.FAMILY)) tripModeIcon = R.drawable.icon_family;
		if(this.mCurrentTripMode.equals(TripMode.FRIENDS)) tripModeIcon = R.drawable.icon_friends;
		this.mHeaderRightButton.setBackgroundResource(tripModeIcon);

		TextView tripName = (TextView) this.mTripView
				.findViewById(R.id.trip_name);
		this.cityName = c.getString(c.getColumnIndexOrThrow("city_name"));
		tripName.setText(this.cityName);

		TextView about_city = (TextView) this.mTripView
				.findViewById(R.id.about_city);
		// The city label is built from the same "city_name" column read just above, prefixed with
		// "GUIDE ".
		about_city
				.setText("GUIDE "
						+ c.getString(c.getColumnIndexOrThrow("city_name")));

		((TextView) this.mTripView.findViewById(R.id.trip_description))
				.setText(c.getString(c.getColumnIndexOrThrow("name")));
	}

/**
 * Screen listing further trips; the trip mode picked here only drives which list is shown, while
 * mCurrentTripMode is read just once to set the starting highlight.
 */
	
	/**
	 * Needs mMoreTripsView inflated and mCurrentTripMode set before the call: both are
	 * dereferenced without a null check, and a null mode throws at the first equals.
	 */
	private void prepareMoreTripsView() {

		// Empty until a group is chosen or the startup mode matches; the confirmation text then
		// shows an empty mode name.
		mMoreTripsTripMode = "";
		mTripsFromMoreTripsList = new ArrayList<MoreTripsListItemDto>();
		mMoreTripsComboBoxItemList = new ArrayList<ComboBoxElementDto>();

		// The list keeps this one id because online and offline modes feed it different row types
		// (DTOs online, a MatrixCursor offline).
		mMoreTripsList = (ListView) mMoreTripsView
				.findViewById(android.R.id.list);

		// get cities spinner for more trips function
		selectCitySpinner = (Spinner) mMoreTripsView
				.findViewById(R.id.city_spinner);

		// prepare custom adapter for more trips spinner
		MoreTripsComboBoxAdapter adapter = new MoreTripsComboBoxAdapter(this,
				R.layout.city_spinner_item, mMoreTripsComboBoxItemList);

		// Set the ArrayAdapter(MoreTripsComboBoxItemList) data on the Spinner
		// which binds data to spinner
		selectCitySpinner.setAdapter(adapter);

		// Each selection, including the one the Spinner fires by itself once the adapter has data,
		// stores the city id and starts a new download for it.
		selectCitySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						ComboBoxElementDto comboBoxElementDto = (ComboBoxElementDto) parent
								.getItemAtPosition(position);

						// Stored before downloading so the trip-type-3 dialog can check whether
						// the chosen city is city 1.
						mSelectedCity = comboBoxElementDto.getId();

						downloadMoreTrips(comboBoxElementDto.getId());

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		ImageView groupAll = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_all);
		final ImageView groupSingle = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_single);
		final ImageView groupCouple = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_couple);
		final ImageView groupFriends = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_friends);
		final ImageView groupFamily = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_family);

		tv_groupSingle = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_single);
		tv_groupCouple = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_couple);
		tv_groupFriends = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_friends);
		tv_groupFamily = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_family);

		// at startup the single label is highlighted
		tv_groupSingle.setTextColor(getResources().getColor(R.color.black));

		// more list - all
		groupAll.setOnClickListener(new View.OnClickListener() {

			// Opens the store search for the publisher, with no online check; without an app or
			// browser that handles the link, startActivity throws.
			@Override
			public void onClick(View v) {
				// market search link
				final Intent marketIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:\"Example Publisher Ltd.\""));
				startActivity(marketIntent);
			}
		});

		// more list - single
		groupSingle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each group button sets all four icons and all four labels, so exactly one group
				// looks active whatever was active before.
				groupSingle.setImageResource(R.drawable.grupy_single_active);
				groupCouple.setImageResource(R.drawable.grupy_couple_market);
				groupFriends.setImageResource(R.drawable.grupy_friends_market);
				groupFamily.setImageResource(R.drawable.grupy_family_market);

				tv_groupSingle.setTextColor(getResources()
						.getColor(R.color.black));
				tv_groupCouple.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFriends.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFamily.setTextColor(getResources().getColor(
						android.R.color.white));

				mMoreTripsTripMode = TripMode.SINGLE.toString();
				
				if(isOnline()){
					// Online filter codes are 0 single, 1 couple, 2 family, 3 friends; friends and
					// family are not in button order, so keep these numbers matched to the startup
					// block below.
					filterMoreTripsList3(0);			
				}
				else{
					UpdateOfflineTripsList(TripMode.SINGLE);
				}

			}

		});

		// more list - couple
		groupCouple.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				groupSingle.setImageResource(R.drawable.grupy_single_market);
				groupCouple.setImageResource(R.drawable.grupy_couple_active);
				groupFriends.setImageResource(R.drawable.grupy_friends_market);
				groupFamily.setImageResource(R.drawable.grupy_family_market);

				tv_groupSingle.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupCouple.setTextColor(getResources().getColor(
						R.color.black));
				tv_groupFriends.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFamily.setTextColor(getResources().getColor(
						android.R.color.white));

				mMoreTripsTripMode = TripMode.COUPLE.toString();
				
				if(isOnline()){
					filterMoreTripsList3(1);			
				}
				else{
					UpdateOfflineTripsList(TripMode.COUPLE);
				}
				

			}
		});

		// more list - friends
		groupFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				groupSingle.setImageResource(R.drawable.grupy_single_market);
				groupCouple.setImageResource(R.drawable.grupy_couple_market);
				groupFriends.setImageResource(R.drawable.grupy_friends_active);
				groupFamily.setImageResource(R.drawable.grupy_family_market);

				tv_groupSingle.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupCouple.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFriends.setTextColor(getResources().getColor(
						R.color.black));
				tv_groupFamily.setTextColor(getResources().getColor(
						android.R.color.white));

				mMoreTripsTripMode = TripMode.FRIENDS.toString();
				
				if(isOnline()){
					// Friends uses 3, not 2; see the mapping at the single button.
					filterMoreTripsList3(3);			
				}
				else{
					UpdateOfflineTripsList(TripMode.FRIENDS);
				}

			}
		});

		// more list - family
		groupFamily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				groupSingle.setImageResource(R.drawable.grupy_single_market);
				groupCouple.setImageResource(R.drawable.grupy_couple_market);
				groupFriends.setImageResource(R.drawable.grupy_friends_market);
				groupFamily.setImageResource(R.drawable.grupy_family_active);

				tv_groupSingle.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupCouple.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFriends.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFamily.setTextColor(getResources().getColor(
						R.color.black));

				mMoreTripsTripMode = TripMode.FAMILY.toString();
				
				if(isOnline()){
					// Family uses 2, not 3.
					filterMoreTripsList3(2);			
				}
				else{
					UpdateOfflineTripsList(TripMode.FAMILY);
				}

			}
		});

		// setting more trips list on the startup is based on the current
		// trip mode
		if (mCurrentTripMode.equals(TripMode.SINGLE)) {

			// Here the list is loaded before the icons change, the reverse of the click handlers;
			// either order gives the same end state.
			if(isOnline()){
				filterMoreTripsList3(0);			
			}
			else{
				UpdateOfflineTripsList(TripMode.SINGLE);
			}

			groupSingle.setImageResource(R.drawable.grupy_single_active);
			groupCouple.setImageResource(R.drawable.grupy_couple_market);
			groupFriends.setImageResource(R.drawable.grupy_friends_market);
			groupFamily.setImageResource(R.drawable.grupy_family_market);

			tv_groupSingle.setTextColor(getResources().getColor(R.color.black));
			tv_groupCouple.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFriends.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFamily.setTextColor(getResources().getColor(
					android.R.color.white));

			mMoreTripsTripMode = TripMode.SINGLE.toString();

		}

		if (mCurrentTripMode.equals(TripMode.COUPLE)) {

			if(isOnline()){
				filterMoreTripsList3(1);			
			}
			else{
				UpdateOfflineTripsList(TripMode.COUPLE);
			}
			

			groupSingle.setImageResource(R.drawable.grupy_single_market);
			groupCouple.setImageResource(R.drawable.grupy_couple_active);
			groupFriends.setImageResource(R.drawable.grupy_friends_market);
			groupFamily.setImageResource(R.drawable.grupy_family_market);

			tv_groupSingle.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupCouple
					.setTextColor(getResources().getColor(R.color.black));
			tv_groupFriends.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFamily.setTextColor(getResources().getColor(
					android.R.color.white));

			mMoreTripsTripMode = TripMode.COUPLE.toString();

		}

		if (mCurrentTripMode.equals(TripMode.FAMILY)) {

			if(isOnline()){
				filterMoreTripsList3(2);			
			}
			else{
				UpdateOfflineTripsList(TripMode.FAMILY);
			}

			groupSingle.setImageResource(R.drawable.grupy_single_market);
			groupCouple.setImageResource(R.drawable.grupy_couple_market);
			groupFriends.setImageResource(R.drawable.grupy_friends_market);
			groupFamily.setImageResource(R.drawable.grupy_family_active);

			tv_groupSingle.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupCouple.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFriends.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFamily
					.setTextColor(getResources().getColor(R.color.black));

			mMoreTripsTripMode = TripMode.FAMILY.toString();

		}

		if (mCurrentTripMode.equals(TripMode.FRIENDS)) {

			if(isOnline()){
				filterMoreTripsList3(3);			
			}
			else{
				UpdateOfflineTripsList(TripMode.FRIENDS);
			}
			

			groupSingle.setImageResource(R.drawable.grupy_single_market);
			groupCouple.setImageResource(R.drawable.grupy_couple_market);
			groupFriends.setImageResource(R.drawable.grupy_friends_active);
			groupFamily.setImageResource(R.drawable.grupy_family_market);

			tv_groupSingle.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupCouple.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFriends.setTextColor(getResources().getColor(R.color.black));
			tv_groupFamily.setTextColor(getResources().getColor(
					android.R.color.white));

			mMoreTripsTripMode = TripMode.FRIENDS.toString();

		}

		mMoreTripsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int pos, long id) {

				// The row's type tells how the list was filled: online rows are DTOs and offline
				// rows come from a cursor, whatever the connection is at click time.
				if(parent.getItemAtPosition(pos) instanceof MoreTripsListItemDto){
				
				final MoreTripsListItemDto moreTripsListItemDto = (MoreTripsListItemDto) parent
						.getItemAtPosition(pos);

				// Only type 3 trips can open inside the app; every other type goes straight to its
				// store link.
				if (moreTripsListItemDto.getTripType() != Constants.CURRENT_TRIP_TYPE) {

					// other trip types are opened in Google Play
					startGooglePlay(moreTripsListItemDto.getMarketUrl());
					
				} else {
					// trip type 3: ask for confirmation first
					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());

					builder.setMessage(String.format(getResources().getString(
							R.string.DidChoose), moreTripsListItemDto
							.getName(), mMoreTripsTripMode));

					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// Only city 1 can be switched inside the app; for trips of
									// other cities the store link is always used.
									if(Constants.CURRENT_CITY_ID==mSelectedCity){
										
										//guideVersionTrip is true if the user selected Guide version
										boolean guideVersionTrip = moreTripsListItemDto.isGuide();
										//voiceVersionTrip is true if the user selected Voice version
										boolean voiceVersionTrip = moreTripsListItemDto.isVoice();
	
										// Guide without voice opens in-app, guide with voice goes
										// to the store, and a trip with neither is checked for a
										// separate guide entry.
										if ((guideVersionTrip)&&(!voiceVersionTrip)) {
											//user selected Guide version
											switchTripInSameInstance(moreTripsListItemDto);
										}
										else if((guideVersionTrip)&&(voiceVersionTrip)){
											//user selected Voice version
											startGooglePlay(moreTripsListItemDto.getMarketUrl());
										}
										else if((!guideVersionTrip)&&(!voiceVersionTrip)){
											//user selected trip with no Voice version and no Guide option, possible Guide version for this trip
											final String marketUrl = findGuideVersionOfTripNoVoice(mTripsFromMoreTripsList, moreTripsListItemDto);
											// An empty string from the lookup means no guide entry
											// exists, so the trip opens in-app with no question
											// asked.
											if("".equals(marketUrl)) {
												//no Guide version for this trip
												switchTripInSameInstance(moreTripsListItemDto);
											}
											else{
												// A final copy is kept for the anonymous listener
												// below.
												final MoreTripsListItemDto temp = moreTripsListItemDto;
												//there is a Guide option, user must select option in the dialog
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
												// Inflated with the application context, not the
												// activity, while the dialog itself is built on the
												// activity.
												View view = View.inflate(MainActivity.this.getApplicationContext(),
														R.layout.poi_information_dialog, null);
												
												builder.setView(view);
												TextView tv = (TextView)view.findViewById(R.id.text);
												// Left and top alignment suits the longer question
												// text.
												tv.setGravity(Gravity.TOP|Gravity.LEFT);
												tv.setText(getString(R.string.MoreTripsGuideQuestion));
												
												builder
												.setPositiveButton(getString(R.string.MoreTripsGoMarket), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														startGooglePlay(marketUrl);														
													}
												})
												.setNegativeButton(getString(R.string.MoreTripsStayInApp), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														switchTripInSameInstance(temp); 
													}
												});
												builder.show(); 
											}
										}								
										else{	
											// Voice without guide also goes to the store.
											startGooglePlay(moreTripsListItemDto.getMarketUrl());
										}
									}
									else{
										//trips from other cities are opened in Google Play
										startGooglePlay(moreTripsListItemDto.getMarketUrl());
									}

								}

							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});

					// Cancel does nothing but close the dialog, so mSelectedCity and the list stay
					// as they are.
					builder.show();

				}

			} 
			else{
				//offline trip selection
				MatrixCursor matrix = (MatrixCursor) parent.getItemAtPosition(pos);
			    // The adapter returns the whole cursor, not a row, so it must be moved to the
			    // clicked position before reading from it.
			    matrix.moveToPosition(pos);
			    // The row's _id is read as a string and passed on as the trip key.
			    String message = matrix.getString(matrix.getColumnIndex("_id"));
			    switchTripInSameInstanceById(message);
			}

			}
		});
	}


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
					// The location arrives through the callback, later; until then the device's
					// last known fix is the starting point.
					myLocation.getLocation(getApplicationContext(), lr);
					if (lastUserLocation == null)
						lastUserLocation = getLastKnownLocation();
					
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
					// onCreate and runApp both prepare this view: one listener, or a swipe moves twice
					gestures.removeAllOnGesturePerformedListeners();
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

					// distanceTo returns meters, so GDirDistance (500000) is 500 km. With no stored
					// user location, the directions button stays hidden.
					if(lastUserLocation.distanceTo(poiDistance) < Constants.GDirDistance)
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
					startActivityForResult(intent,Constants.TAKE_PICTURE);
					
				}
			});
		
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Code 100 is the request code used when a poi screen returns. It hides the commercial poi
		// views and the poi list, then shows the poi at the returned position.
		case Constants.AR_MODE_CODE:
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
		case Constants.TAKE_PICTURE_POST:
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
				startActivityForResult(i, Constants.REFRESH_GALLERY);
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
		TextView aboutCityText = (TextView) mAboutCityView
				.findViewById(R.id.about_city_text);
		aboutCityText.setMovementMethod(new ScrollingMovementMethod());

		aboutCityText.setText(c.getString(c.getColumnIndexOrThrow("description")));
		
		TextView categoryCityTitle = (TextView) mCategoryView
				.findViewById(R.id.about_city_title);
		categoryCityTitle.setMovementMethod(new ScrollingMovementMethod());
		categoryCityTitle.setText("GUIDE "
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
		
		TextView aboutCityTitle = (TextView) mAboutCityView
				.findViewById(R.id.about_city_title);
		aboutCityTitle.setText(getString(R.string.about_town) + " " + c.getString(c.getColumnIndexOrThrow("city_name")));
	}
	
	private void showPoiImageInfoDialog() {
		// A POI with no images has no photo to describe.
		if (mFlipperImages.isEmpty())
			return;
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
					mFlipperImages.get(flipper.getDisplayedChild()).second;
			Intent i = new Intent(this, PoiInfoPitchZoomActivity.class);
			i.putExtra("path", imagePath);
			i.putExtra("gallery_flag", false);
			i.putExtra("commerce-flag", false);
			i.putExtra("poi-id", mPoiIdList.get(mCurrentPoiPos));
			i.putExtra(Constants.CURRENT_GROUP_ID, mCurrentGroupId);
			startActivity(i);
		}	
	}


	/**
	 * Opens the zoom screen for the image currently shown in the commerce flipper. Nothing happens
	 * when there are no images.
	 */
	private void showImageZoomDialogC() {
		ViewFlipper vf = (ViewFlipper) mCommercePoiInformationView.findViewById(R.id.cview_flipper);

		if (!mFlipperImages.isEmpty()) {
			// The flipper's displayed child index is used directly as an index into
			// mFlipperImages, so the flipper's children must be kept in the same order as this
			// list.
			String imagePath = mFlipperImages.get(vf.getDisplayedChild()).second;
			Intent i = new Intent(MainActivity.this,
					PoiInfoPitchZoomActivity.class);
			i.putExtra("path", imagePath);
			i.putExtra("gallery_flag", false);
			i.putExtra("commerce-flag", true);
			i.putExtra("poi-id", mCurrentCommercePoiId);
			i.putExtra(Constants.CURRENT_GROUP_ID, mCurrentGroupId);
			startActivity(i);
		}
	}

	/**
	 * Shows a title/text dialog for the currently displayed photo, looked up by the photo id held
	 * in the first element of the matching mFlipperImages pair.
	 */
	private void showPoiImageInfoDialogC() {
		if (mFlipperImages.isEmpty())
			return;
		Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(getApplicationContext(),
				R.layout.poi_information_dialog, null);
		builder.setView(v);
		TextView tt = (TextView) v.findViewById(R.id.title);
		TextView tv = (TextView) v.findViewById(R.id.text);
		ViewFlipper vf = (ViewFlipper) mCommercePoiInformationView
				.findViewById(R.id.cview_flipper);
		int pos = vf.getDisplayedChild();
		Uri uri = ContentUris.withAppendedId(CategoryPhoto.CONTENT_URI,
				mFlipperImages.get(pos).first);
		Cursor c = getContentResolver().query(uri, CategoryPhoto.PROJECTION,
				null, null, null);
		Cursor c1 = null;
		try {
			if (c.moveToFirst()) {
				String name = c.getString(c
						.getColumnIndexOrThrow("name"));
				String desc = c.getString(c
						.getColumnIndexOrThrow("description"));
				// The photo's poi_id is used as the _id when looking up restauration details.
				String poiID = c.getString(c.getColumnIndex("poi_id"));
				// check if the poi is restouration
				c1 = getContentResolver()
						.query(RestaurationDetails.CONTENT_URI,
								RestaurationDetails.PROJECTION, "_id=?",
								new String[] { poiID }, null);

				// if it is set the dialog properly
				if (c1.moveToFirst() && c1.getCount() > 0 && pos == 0) {
					String title = getString(R.string.CheckInWithTcTrips);
					tt.setText(title);
					tv.setText(name + "\n" + desc);
				} else {
					tt.setText(name);
					tv.setText(desc);
				}
				builder.setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.setOwnerActivity(this);
				// The dialog is shown only when its body text is not equal to the empty string.
				if(!tv.getText().equals(""))
					dialog.show();
			} else {
				// When no row matches the photo id, nothing is shown and only a log entry is
				// written.
				Log.e("MainActivity",
						"Could not find photo with id: "
								+ uri.getLastPathSegment());
			}
		} finally {
			c.close();
		}
	}

	private void prepareCommercePoiInformationView() {
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.cview_flipper);
		// Returns before any listeners are attached if the layout has no commerce flipper. The
		// buttons then stay inert.
		if (vf == null) {
			Log.e("MainActivity", "Null view flipper while preparing POI information view");
			return;
		}

		GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.cgesture_view);
		// The gesture library is loaded from a raw resource, and its recognised gestures drive the
		// flipper's page changes.
		GestureLibrary gLibrary = GestureLibraries.fromRawResource(getApplicationContext(), R.raw.gestures);
		gLibrary.load();
		gestureOverlayView.removeAllOnGesturePerformedListeners();
		gestureOverlayView.addOnGesturePerformedListener(new ViewFlipperGestureListener(vf, gLibrary));

		ImageView img = (ImageView) mCommercePoiInformationView.findViewById(R.id.cinfo);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPoiImageInfoDialogC();
			}
		});

		img = (ImageView) mCommercePoiInformationView.findViewById(R.id.czoom);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageZoomDialogC();
			}
		});
		img = (ImageView) mCommercePoiInformationView
				.findViewById(R.id.cphotoicon);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				Calendar cal = Calendar.getInstance();
				// Fields are joined without padding, and Calendar.MONTH is zero-based. As a
				// result, names can collide: month 1 with day 11 and month 11 with day 1 both
				// start with "111".
				imageFileName = cal.get(Calendar.MONTH) + ""
						+ cal.get(Calendar.DAY_OF_MONTH)
						+ cal.get(Calendar.YEAR) + cal.get(Calendar.HOUR_OF_DAY)
						+ cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND)
						+ ".jpg";
				// Creates the photo folder before the camera is asked to write into it. mkdir does
				// nothing if the folder already exists.
				File file = new File(Environment.getExternalStorageDirectory(),
						"/TcTrips Photos/");
				file.mkdir();
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.parse("file:///sdcard/TcTrips Photos/"
								+ imageFileName));

				// Request code 115 identifies this camera capture when its result comes back.
				startActivityForResult(i, Constants.TAKE_PICTURE);
			}
		});

		img = (ImageView) mCommercePoiInformationView.findViewById(R.id.ccheck);
		img.setOnClickListener(new CheckInPoiListener());
		// The route link swaps the bottom bar for the "way to" panel. Its buttons are rebound on
		// every click, so each click replaces the previous listeners.
		TextView tv = (TextView) mCommercePoiInformationView.findViewById(R.id.croute_to_poi_information);

		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final RelativeLayout rl_way_to = (RelativeLayout) mCommercePoiInformationView
						.findViewById(R.id.rl_way_to);
				final RelativeLayout rl_bottom_bar = (RelativeLayout) mCommercePoiInformationView.findViewById(R.id.bottom_bar);

				rl_bottom_bar.setVisibility(View.GONE);
				rl_way_to.setVisibility(View.VISIBLE);
				final Button btn_google = (Button) mCommercePoiInformationView
						.findViewById(R.id.googleDir);
				final Button btn_ar = (Button) mCommercePoiInformationView
						.findViewById(R.id.arDir);

				final Button btn_calcel = (Button) mCommercePoiInformationView
						.findViewById(R.id.cancel2);

				btn_google.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Directions need a connection. When offline, only the no-internet dialog
						// is shown.
						if (isOnline()) {
							Intent i = new Intent(v.getContext(),
									GoogleDirectionsActivity.class);
							Cursor c = null;
							// isCommercial selects the table: commercial POIs are looked up by
							// mCurrentCommercePoiId, and regular POIs by the id at mCurrentPoiPos
							// in mPoiIdList.
							if (isCommercial) {
								Uri uri = ContentUris.withAppendedId(
										CommercialPoi.CONTENT_URI,
										mCurrentCommercePoiId);
								c = getContentResolver().query(uri,
										CommercialPoi.PROJECTION, null, null,
										null);
								c.moveToFirst();
							} else {
								Uri uri = ContentUris.withAppendedId( // query for the POI current position
										Poi.CONTENT_URI,
										mPoiIdList.get(mCurrentPoiPos));
								c = getContentResolver().query(uri,
										Poi.PROJECTION, null, null, null);
								c.moveToFirst();
								// The previous-leg route is stored in the route field for regular
								// POIs only.
								route = c.getString(c
										.getColumnIndexOrThrow("route_from_poi_prev"));
							}

							// Get user current FIX position
							LocationUtil.LocationResult lr = new LocationUtil.LocationResult() {
								@Override
								public void gotLocation(Location location) {
									lastUserLocation = location;
								}
							};
							LocationUtil myLocation = new LocationUtil();
							// The callback runs later; until then the device's last known fix is
							// the starting point.
							myLocation.getLocation(getApplicationContext(), lr);
							if (lastUserLocation == null)
								lastUserLocation = getLastKnownLocation();
							// Without a known user position, show an error and
							// open the location settings
							if (lastUserLocation == null) {
								Builder b = new Builder(MainActivity.this);
								View view = View.inflate(getApplicationContext(),
										R.layout.poi_information_dialog, null);
								b.setView(view);

								TextView tt = (TextView) view.findViewById(R.id.title);
								TextView tv = (TextView) view.findViewById(R.id.text);
								tv.setGravity(Gravity.TOP | Gravity.LEFT);
								tt.setText("");
								tv.setText(R.string.LocalisationError);

								b.setPositiveButton(R.string.ok, null);
								b.show();
								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(gpsOptionsIntent);

							} else {

								// The directions screen starts only when the lookup returned at
								// least one row.
								if (c != null && c.getCount() > 0) {
									i.putExtra("src-point-lan",
											lastUserLocation.getLatitude());
									i.putExtra("src-point-long",
											lastUserLocation.getLongitude());

									if (isCommercial) {
										// The destination coordinates are passed as strings read
										// from the row, while the source coordinates are passed as
										// doubles.
										i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
										i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
										i.putExtra("commerce-flag", true);
									} else {
										i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
										i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
										i.putExtra("commerce-flag", false);
									}

									// The current POI position travels with the request under the
									// key "poi-post-direction".
									i.putExtra("poi-post-direction",
											mCurrentPoiPos);

									startActivity(i);
								}
							}
						} else {
							Builder builder = new AlertDialog.Builder(MainActivity.this);
							View view = View.inflate(getApplicationContext(),
									R.layout.poi_information_dialog, null);
							builder.setView(view);
							TextView tt = (TextView) view.findViewById(R.id.title);
							TextView tv = (TextView) view.findViewById(R.id.text);
							tv.setGravity(Gravity.TOP | Gravity.LEFT);
							tv.setText(R.string.NoInternetConnectionMessage);

							builder.setPositiveButton(R.string.ok, null);
							builder.show();

						}
						// The bottom bar is restored after every outcome, whether online or
						// offline, and whether or not a fix exists.
						rl_way_to.setVisibility(View.GONE);
						rl_bottom_bar.setVisibility(View.VISIBLE);
					}
				});
				btn_ar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Location("") starts at latitude 0 and longitude 0. If parsing fails
						// below, the exception is swallowed and the distance is measured to that
						// default point.
						Location poiDistance = new Location("");
						long poiId = mPoiIdList.get(mCurrentPoiPos);
						Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
						Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
						try {
							// A missing row returns early, before the panels are reset, so the
							// "way to" panel stays visible.
							if (c == null || !c.moveToFirst()) {
								Log.e("MainActivity", "Could not find poi with id: " + poiId);
								return;
							}
							poiDistance.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))));
							poiDistance.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng"))));
						} catch (Exception e) {

						}
						rl_way_to.setVisibility(View.GONE);
						mSlidingDrawer.setVisibility(View.VISIBLE);

						if (lastUserLocation != null
								&& lastUserLocation.distanceTo(poiDistance) < Constants.ArDistance) {

							Intent i = new Intent(MainActivity.this, AR.class);
							i.putExtra("poi-number", mCurrentPoiPos);
							Log.d("MainActivity", "poid id = " + mCurrentPoiPos);
							// The cast makes the Long id go through the Serializable overload of
							// putExtra.
							i.putExtra("path", (Serializable) mPoiIdList.get(mCurrentPoiPos));
							i.putExtra("group-id", mCurrentGroupId);
							// AR mode 2 is the value this screen passes. Request code 100
							// identifies the AR result.
							i.putExtra("ar-mode", 2);
							i.putExtra("_id", mCurrentCommercePoiId);
							startActivityForResult(i, Constants.AR_MODE_CODE);
						} else {

							Builder builder = new AlertDialog.Builder(
									MainActivity.this);
							View alerView = View
									.inflate(
											getApplicationContext(),
											R.layout.poi_information_dialog,
											null);
							builder.setView(alerView);
							TextView tt = (TextView) alerView
									.findViewById(R.id.title);
							TextView tv = (TextView) alerView
									.findViewById(R.id.text);

							tt.setText("");
							tv.setText(getString(R.string.ARDistance));

							builder.setPositiveButton(R.string.ok, null);
							AlertDialog dialog = builder.create();

							dialog.setOwnerActivity(MainActivity.this);
							dialog.show();
						}

						rl_way_to.setVisibility(View.GONE);
						rl_bottom_bar.setVisibility(View.VISIBLE);
						}
				});

				// Cancel only swaps the panels back.
				btn_calcel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rl_way_to.setVisibility(View.GONE);
						rl_bottom_bar.setVisibility(View.VISIBLE);
					}
				});

			}
		});

		// The second route link repeats the first. The differences are that it shows the panel
		// before hiding the bar, and that it hides the "way to" panel at the start of each button
		// click.
		TextView tv1 = (TextView) mCommercePoiInformationView.findViewById(R.id.croute_to_poi_information2);

		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final RelativeLayout rl_way_to = (RelativeLayout) mCommercePoiInformationView
						.findViewById(R.id.rl_way_to);
				final RelativeLayout rl_bottom_bar = (RelativeLayout) mCommercePoiInformationView.findViewById(R.id.bottom_bar);

				rl_way_to.setVisibility(View.VISIBLE);
				rl_bottom_bar.setVisibility(View.GONE);

				final Button btn_google = (Button) mCommercePoiInformationView
						.findViewById(R.id.googleDir);
				final Button btn_ar = (Button) mCommercePoiInformationView
						.findViewById(R.id.arDir);

				final Button btn_calcel = (Button) mCommercePoiInformationView
						.findViewById(R.id.cancel2);

				btn_google.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (isOnline()) {
							rl_way_to.setVisibility(View.GONE);

							Intent i = new Intent(v.getContext(),
									GoogleDirectionsActivity.class);
							Cursor c = null;
							if (isCommercial) {
								Uri uri = ContentUris.withAppendedId(
										CommercialPoi.CONTENT_URI,
										mCurrentCommercePoiId);
								c = getContentResolver().query(uri,
										CommercialPoi.PROJECTION, null, null,
										null);
								c.moveToFirst();
							} else {
								Uri uri = ContentUris.withAppendedId( // query
																		// for
																		// the
																		// POI
																		// current
																		// position
										Poi.CONTENT_URI,
										mPoiIdList.get(mCurrentPoiPos));
								c = getContentResolver().query(uri,
										Poi.PROJECTION, null, null, null);
								c.moveToFirst();
								route = c.getString(c
										.getColumnIndexOrThrow("route_from_poi_prev"));
							}

							// Get user current FIX position
							LocationUtil.LocationResult lr = new LocationUtil.LocationResult() {
								@Override
								public void gotLocation(Location location) {
									lastUserLocation = location;
								}
							};
							LocationUtil myLocation = new LocationUtil();
							myLocation.getLocation(getApplicationContext(), lr);
							if (lastUserLocation == null)
								lastUserLocation = getLastKnownLocation();
							// Without a known user position, show an error and
							// open the location settings
							if (lastUserLocation == null) {
								Builder b = new Builder(MainActivity.this);
								View view = View.inflate(getApplicationContext(),
										R.layout.poi_information_dialog, null);
								b.setView(view);

								TextView tt = (TextView) view.findViewById(R.id.title);
								TextView tv = (TextView) view.findViewById(R.id.text);
								tv.setGravity(Gravity.TOP | Gravity.LEFT);
								tt.setText("");
								tv.setText(R.string.LocalisationError);

								b.setPositiveButton(R.string.ok, null);
								b.show();
								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(gpsOptionsIntent);

							} else {

								if (c != null && c.getCount() > 0) {
									i.putExtra("src-point-lan",
											lastUserLocation.getLatitude());
									i.putExtra("src-point-long",
											lastUserLocation.getLongitude());

									if (isCommercial) {
										i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
										i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
										i.putExtra("commerce-flag", true);
									} else {
										i.putExtra("dest-point-lan", c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
										i.putExtra("dest-point-long", c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
										i.putExtra("commerce-flag", false);
									}

									i.putExtra("poi-post-direction",
											mCurrentPoiPos);

									startActivity(i);
								}
							}
						} else {
							Builder builder = new AlertDialog.Builder(MainActivity.this);
							View view = View.inflate(getApplicationContext(),
									R.layout.poi_information_dialog, null);
							builder.setView(view);
							TextView tt = (TextView) view.findViewById(R.id.title);
							TextView tv = (TextView) view.findViewById(R.id.text);
							tv.setGravity(Gravity.TOP | Gravity.LEFT);
							tv.setText(R.string.NoInternetConnectionMessage);

							builder.setPositiveButton(R.string.ok, null);

							builder.show();
						}
						rl_way_to.setVisibility(View.GONE);
						rl_bottom_bar.setVisibility(View.VISIBLE);
					}
				});
				btn_ar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rl_way_to.setVisibility(View.GONE);
						// Declared final, but it is read only inside this method.
						final Location poiDistance = new Location("");
						long poiId = mPoiIdList.get(mCurrentPoiPos);
						Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
						Cursor c = getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
						try {
							if (c == null || !c.moveToFirst()) {
								Log.e("MainActivity", "Could not find poi with id: " + poiId);
								return;
							}
							poiDistance.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))));
							poiDistance.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng"))));
						} catch (Exception e) {

						}
						// The panel is hidden again here as well as at the start of the click. The
						// end of this handler also restores the bottom bar.
						rl_way_to.setVisibility(View.GONE);
						mSlidingDrawer.setVisibility(View.VISIBLE);

						if (lastUserLocation != null
								&& lastUserLocation.distanceTo(poiDistance) < Constants.ArDistance) {
							Intent i = new Intent(MainActivity.this, AR.class);
							i.putExtra("poi-number", mCurrentPoiPos);
							Log.d("MainActivity", "poid id = " + mCurrentPoiPos);
							i.putExtra("path", (Serializable) mPoiIdList.get(mCurrentPoiPos));
							i.putExtra("group-id", mCurrentGroupId);
							i.putExtra("ar-mode", 2);
							i.putExtra("_id", mCurrentCommercePoiId);
							startActivityForResult(i, Constants.AR_MODE_CODE);
						} else {
							Builder builder = new AlertDialog.Builder(
									MainActivity.this);
							View alerView = View
									.inflate(
											getApplicationContext(),
											R.layout.poi_information_dialog,
											null);
							builder.setView(alerView);
							TextView tt = (TextView) alerView
									.findViewById(R.id.title);
							TextView tv = (TextView) alerView
									.findViewById(R.id.text);

							tt.setText("");
							tv.setText(getString(R.string.ARDistance));

							builder.setPositiveButton(R.string.ok, null);
							AlertDialog dialog = builder.create();

							dialog.setOwnerActivity(MainActivity.this);
							dialog.show();
						}

						rl_way_to.setVisibility(View.GONE);
						rl_bottom_bar.setVisibility(View.VISIBLE);
					}
				});

				btn_calcel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rl_way_to.setVisibility(View.GONE);
						rl_bottom_bar.setVisibility(View.VISIBLE);
					}
				});

			}
		});
	}

	
	/**
	 * Sets up the start map view and its category buttons.
	 */
	private void prepareStartMapView() {
		// The location result comes back asynchronously, so lastUserLocation stays null until the
		// first fix.
		final LocationUtil.LocationResult locationResult = new LocationUtil.LocationResult(){
		    @Override
			public void gotLocation(Location location){
		    	lastUserLocation = location;
		    }
		};
		LocationUtil myLocation = new LocationUtil();
		myLocation.getLocation(this, locationResult);
		Cursor cCategory = this.getContentResolver().query(Category.CONTENT_URI, Category.PROJECTION, null, null, null);

		ArrayList<Integer> cList = new ArrayList<Integer>();
		try {
			// Reads each category row's _id. A non-numeric id would make Integer.valueOf throw.
			while (cCategory.moveToNext()) {
				Log.e("MainActivity", "CATEGORY ID = " + cCategory.getString(cCategory.getColumnIndexOrThrow("_id")));
				cList.add(Integer.valueOf(cCategory.getString(cCategory.getColumnIndexOrThrow("_id"))));
			}		
		} finally {
			cCategory.close();
		}
		ImageButton b0 = (ImageButton) mStartMapView.findViewById(R.id.button0);
		// Button 0 (all categories) starts enlarged; from is null so nothing is shrunk first.
		switchMarkers(null, b0);
		category_marker = b0;
		b0.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				switchMarkers(category_marker, v);
		         setCityMapPoi("0");
		         categoryFromCategoryListId = "0"; 
			}
		});
		
		// Each button is shown and wired only when its category id is present in the content
		// provider. The button number is not the category id; the pairs must match getResName.
		if(cList.contains(2)){
			  ImageButton b1 = (ImageButton) mStartMapView.findViewById(R.id.button1);
			  b1.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);  
				  setCityMapPoi("2");
		          categoryFromCategoryListId = "2";
				  }
		
			  });  	
			mStartMapView.findViewById(R.id.button1).setVisibility(ImageView.VISIBLE); 
		} else {
			mStartMapView.findViewById(R.id.button1).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(4)){
			  ImageButton b2 = (ImageButton) mStartMapView.findViewById(R.id.button2);
			  b2.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("4");
		          categoryFromCategoryListId = "4";
				  }
		
			  });  
			mStartMapView.findViewById(R.id.button2).setVisibility(ImageView.VISIBLE); 
		} else {	
		mStartMapView.findViewById(R.id.button2).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(5)){
			  ImageButton b3 = (ImageButton) mStartMapView.findViewById(R.id.button3);
			  b3.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("5");
		          categoryFromCategoryListId = "5";
				  }
		
			  });  
			mStartMapView.findViewById(R.id.button3).setVisibility(ImageView.VISIBLE); 
		} else {	
			mStartMapView.findViewById(R.id.button3).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(3)){
			  ImageButton b4 = (ImageButton) mStartMapView.findViewById(R.id.button4);
			  b4.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("3");
		          categoryFromCategoryListId = "3";
				  }
		
			  });  
			mStartMapView.findViewById(R.id.button4).setVisibility(ImageView.VISIBLE); 
		} else {	
			mStartMapView.findViewById(R.id.button4).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(1)){
			  ImageButton b5 = (ImageButton) mStartMapView.findViewById(R.id.button5);
			  b5.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("1");
		          categoryFromCategoryListId = "1";
				  }
		
			  });  
			mStartMapView.findViewById(R.id.button5).setVisibility(ImageView.VISIBLE); 
		} else {	
			mStartMapView.findViewById(R.id.button5).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(6)){
			  ImageButton b6 = (ImageButton) mStartMapView.findViewById(R.id.button6);
			  b6.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("6");
				  categoryFromCategoryListId = "6"; 
				  }
		
			  });  
			mStartMapView.findViewById(R.id.button6).setVisibility(ImageView.VISIBLE); 
		} else {	
				mStartMapView.findViewById(R.id.button6).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(7)){
			  ImageButton b7 = (ImageButton) mStartMapView.findViewById(R.id.button7);
			  b7.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("7");
		          categoryFromCategoryListId = "7";
				  }
		
			  });  
			mStartMapView.findViewById(R.id.button7).setVisibility(ImageView.VISIBLE); 
		} else {	
				mStartMapView.findViewById(R.id.button7).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(9)){
			  ImageButton b8 = (ImageButton) mStartMapView.findViewById(R.id.button8);
			  b8.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("9");
		          categoryFromCategoryListId = "9";
				  }
			  });  
			mStartMapView.findViewById(R.id.button8).setVisibility(ImageView.VISIBLE); 
		} else {	
			mStartMapView.findViewById(R.id.button8).setVisibility(ImageView.GONE); 
		}
		
		if(cList.contains(8)){
			  ImageButton b9 = (ImageButton) mStartMapView.findViewById(R.id.button9);
			  b9.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
				  switchMarkers(category_marker,v);
				  setCityMapPoi("8");
				  categoryFromCategoryListId = "8"; 
				  }
		
			  });  
			
			mStartMapView.findViewById(R.id.button9).setVisibility(ImageView.VISIBLE); 
		} else {	
			mStartMapView.findViewById(R.id.button9).setVisibility(ImageView.GONE); 
		}
	}

	/**
	 * Shrinks the old marker by 1.3 and enlarges the new one by 1.3, then stores the new one as
	 * category_marker. The int casts truncate, so a 100 px button grows to 130 and shrinks back to
	 * 100, but a 33 px one goes to 42 and back to 32; repeated switching can slowly shrink a
	 * button.
	 */
	private void switchMarkers(ImageView from, View v) {
		if(from != null){
			ViewGroup.LayoutParams lpf = from.getLayoutParams();
			lpf.height = (int) (lpf.height/1.3);
			lpf.width = (int) (lpf.width/1.3);
			from.setLayoutParams(lpf);
		}
		if(v != null){
			ViewGroup.LayoutParams lpt = v.getLayoutParams();
			lpt.height = (int) (lpt.height*1.3);
			lpt.width = (int) (lpt.width*1.3);
			v.setLayoutParams(lpt);
			
			// Every click handler passes category_marker as "from", so this must stay current or
			// the wrong button is shrunk next time.
			category_marker = (ImageView) v;
		}
	}
	
	/**
	 * Shrinks a marker without enlarging any other; category_marker is left pointing at the shrunk
	 * view.
	 */
	private void switchMarkers(ImageView from) {
		if(from != null){
			ViewGroup.LayoutParams lpf = from.getLayoutParams();
			lpf.height = (int) (lpf.height/1.3);
			lpf.width = (int) (lpf.width/1.3);
			from.setLayoutParams(lpf);
		}
	}

	/**
	 * Same as switchMarkers(ImageView, View), but finds the target button from a category id by
	 * way of getResName and getResId. If the id has no button, getResId returns -1 and
	 * findViewById returns null, so the cast and getLayoutParams fail.
	 */
	private void switchMarkers(ImageView from, String id1) {
		if(from != null){
			ViewGroup.LayoutParams lpf = from.getLayoutParams();
			lpf.height = (int) (lpf.height/1.3);
			lpf.width = (int) (lpf.width/1.3);
			from.setLayoutParams(lpf);
		}
		String resName = getResName(id1);
		int resId = getResId(resName, R.id.class);
		
		ImageButton v = (ImageButton) mStartMapView.findViewById(resId);
		ViewGroup.LayoutParams lpt = v.getLayoutParams();
		lpt.height = (int) (lpt.height*1.3);
		lpt.width = (int) (lpt.width*1.3);
		v.setLayoutParams(lpt);
		category_marker = v;
	}

	/**
	 * Maps a category id to the start-map button that shows it; the order is not 1:1, for example
	 * category 1 is on button5 and category 8 on button9. Any id not listed, including 9, falls to
	 * button8. A non-numeric id throws NumberFormatException.
	 */
	public String getResName(String categoryID) {
		String s;
		switch (Integer.parseInt(categoryID)) {
		case 0:
			s = "button0";
			break;
		case 1:
			s = "button5";
			break;
		case 2:
			s = "button1";
			break;
		case 3:
			s = "button4";
			break;
		case 4:
			s = "button2";
			break;	
		case 5:
			s = "button3";
			break;
		case 6:
			s = "button6";
			break;		
		case 7:
			s = "button7";
			break;
		case 8:
			s = "button9";
			break;
		default:
			s = "button8";
		}
		return s;
	}

	/**
	 * Looks up a generated R.id constant by field name through reflection. Returns -1 when the
	 * name is not a field, after printing the stack trace.
	 */
	public int getResId (String resName, Class<?> c){
		int id;
		try {
			Field idField = c.getDeclaredField(resName);
			// The fields are static, so the argument to getInt is ignored.
			id = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			id = -1;
	    }
	    return id;
	}
	
	/**
	 * Prepares all listeners that are required for trip rating view and hides its header and buttons.
	 */
	private void prepareTripRatingView() {
		// Header and both answer buttons start hidden. The header's left button gets the rating
		// back listener, so mHeaderLeftButton must be set before this runs.
		tripRateHeader = (TextView) mPoiInformationView.findViewById(R.id.rateTripHeader);
		
		tripRateHeader.setVisibility(View.GONE);
		tripRatingYes = (Button) mPoiInformationView.findViewById(R.id.rateTripYes);
        tripRatingYes.setVisibility(View.GONE);
        tripRatingYes.setOnClickListener(new TripRatingListener());
        mBackButtonListener = new RatingBack();
        mHeaderLeftButton.setOnClickListener(mBackButtonListener);
		tripRatingNo = (Button) mPoiInformationView.findViewById(R.id.rateTripNo);
		tripRatingNo.setVisibility(View.GONE);
		tripRatingNo.setOnClickListener(new DefaultBack());
	}

	/**
	 * Billing starts disabled; the observer callbacks forward to this activity. The observer must
	 * be registered before the support checks run so that it receives their results.
	 */
	private void prepareTripBilling() {
		// Create the observer that monitors the different in-app billing events
		mBillingObserver = new AbstractBillingObserver(this) {
		      @Override
		      public void onBillingChecked(boolean supported) {
		      	Log.d("MainActivity", "------------------- MOGE KUPOWAC MOGE KUPOWAC MOGE KUPOWAC");

		    	  MainActivity.this.onBillingChecked(supported);
		      }

		      @Override
		      public void onPurchaseStateChanged(String itemId,
		    		  Transaction.PurchaseState state) {
		    	  MainActivity.this.onPurchaseStateChanged(itemId, state);
		      }

		      @Override
		      public void onRequestPurchaseResponse(String itemId,
		    		  BillingRequest.ResponseCode response) {
		    	  MainActivity.this.onRequestPurchaseResponse(itemId, response);
		      }

		      @Override
		      public void onSubscriptionChecked(boolean supported) {
		    	  MainActivity.this.onSubscriptionChecked(supported);
		      }
		};
		
		mBuyButton = (Button) mBuyView.findViewById(R.id.button_buy);
		// Stays disabled until a billing callback enables it.
		mBuyButton.setEnabled(false);
        Log.d("MainActivity", "------------------- D: " + getCurrentItemId() + "   = ");

		mBuyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BillingController.requestPurchase(MainActivity.this, getCurrentItemId(), true /* confirm */, null);
			}
		});
		
		Button mBuyButtonCancel = (Button) mBuyView.findViewById(R.id.button_cancel_buy);
		mBuyButtonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling returns the first tab to the start map and shows the drawer again.
				mTab1.setContent(mStartMapView.getId());
				mStartMapView.setVisibility(View.VISIBLE);
				mSlidingDrawer.setVisibility(View.VISIBLE);
				mBuyView.setVisibility(View.INVISIBLE);
				
			}
		});

		BillingController.registerObserver(mBillingObserver);
		BillingController.checkBillingSupported(this);
		BillingController.checkSubscriptionSupported(this);
	}
	
private void prepareGallery() {
        
        LinearLayout lo_my_info = (LinearLayout) findViewById(R.id.gallery_tab).findViewById(R.id.my_info_lo);
		
        
        RelativeLayout preparationToTrips = (RelativeLayout) findViewById(R.id.gallery_tab).findViewById(R.id.diaryDiary);
		preparationToTrips.setOnClickListener(new PreparationToTripListener());
		
		RelativeLayout photo = (RelativeLayout) findViewById(R.id.gallery_tab).findViewById(R.id.addphotoDiary);
		photo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				System.gc();	        	
	        	Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        	Calendar c = Calendar.getInstance(); 

	        	// The name is made from fields that are not zero-padded, and Calendar.MONTH is
	        	// 0-based. Different times can give the same name, for example 1 11 and 11 1.
	        	imageFileName = 
	        		    String.valueOf(c.get(Calendar.MONTH))+
	        		    String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + 
	        		    String.valueOf(c.get(Calendar.YEAR)) + 
	        		    String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + 
	        		    String.valueOf(c.get(Calendar.MINUTE)) +
	        		    String.valueOf(c.get(Calendar.SECOND)) + ".jpg";				        
	        	// mkdir creates only the last folder; its result is ignored, and it returns false
	        	// when the folder already exists.
	        	File imageFileFolder= new File(Environment.getExternalStorageDirectory(),"/TcTrips Diary/");
	        	
	        	imageFileFolder.mkdir();
	        	
	        	intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
			             Uri.parse("file:///sdcard/TcTrips Diary/" + imageFileName));
			   
			   // Time the camera was launched, kept for when the photo result comes back.
			   photoTimeStamp = System.currentTimeMillis();
			   
			   // 166: request code of the camera photo for the diary
	           startActivityForResult(intent, Constants.TAKE_PICTURE_POST);
			}
		});
		
		RelativeLayout nicePlaces = (RelativeLayout) findViewById(R.id.gallery_tab).findViewById(R.id.addpostDiary);
		nicePlaces.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View arg0) {
            	// BACK_MY_INFO marks that the gallery tab content was replaced by a fragment.
            	back_pos = Constants.BACK_MY_INFO;
    	        FragmentManager fragmentManager = getSupportFragmentManager();
    	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            	NicePlacesFragment login_fragment = new NicePlacesFragment();
            	fragmentTransaction.replace(R.id.gallery_tab, login_fragment);
            	
            	fragmentTransaction.commit();
            	// Hides the diary menu so the fragment that replaced gallery_tab stays visible.
            	lo_my_info.setVisibility(View.GONE);
                mTabHost.setup();
            }
		});
		RelativeLayout events = (RelativeLayout) findViewById(R.id.gallery_tab).findViewById(R.id.diaryEvents);
        events.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View arg0) {
            	back_pos = Constants.BACK_MY_INFO;
    	        FragmentManager fragmentManager = getSupportFragmentManager();
    	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            	EventsFragment login_fragment = new EventsFragment();
            	fragmentTransaction.replace(R.id.gallery_tab, login_fragment);
            	
            	fragmentTransaction.commit();	
                
            	lo_my_info.setVisibility(View.GONE);
            	mTabHost.setup();
            }
        });
        
        RelativeLayout onlynow = (RelativeLayout) findViewById(R.id.gallery_tab).findViewById(R.id.diaryOnlyNow);
        onlynow.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View arg0) {
            	back_pos = Constants.BACK_MY_INFO;
    	        FragmentManager fragmentManager = getSupportFragmentManager();
    	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            	OnlyNowActivity login_fragment = new OnlyNowActivity();
            	fragmentTransaction.replace(R.id.gallery_tab, login_fragment);            	
            	fragmentTransaction.commit();
                lo_my_info.setVisibility(View.GONE);
                mTabHost.setup();
            }
        });
}

	private void prepareCategoryView() {
		EditText search = (EditText) mCategoryPoisView.findViewById(R.id.search_category_poi_edit);
		search.setOnEditorActionListener(new CategoryPoiSearchOnEditorActionListener());
		EditText searchCityMap = (EditText) mCategoryPoisListView.findViewById(R.id.cml_search_category_poi_edit);
		searchCityMap.setOnEditorActionListener(new CategoryPoiCityMapSearchOnEditorActionListener());
	}

	/**
	 * The search runs on any editor action and always consumes it.
	 */
	private class CategoryPoiSearchOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			filterCategoryPois(v);
			return true;
		}
	}
	
	private class CategoryPoiCityMapSearchOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			filterCategoryPoisCityMap(v);
			return true;
		}
	}

	/**
	 * Moves on to the next POI and checks its purchase state.
	 */
	@Deprecated
	private void showNextPoi() {
		// mPoiStateList is indexed by position after the increment, so the position can reach
		// size() + 1. The array must be at least size() + 2 long or the store throws.
		if (mCurrentPoiPos <= mPoiIdList.size()) {
			tripBuyStateCheck(++mCurrentPoiPos);
			mPoiStateList[mCurrentPoiPos] = 1;
		} else {
			Log.e("MainActivity", "Could not get to next poi with pos: " + mCurrentPoiPos + "1 max pos value is: " + mPoiIdList.size());
		}
	}


        public void showPoiInformation(int poiPos) {
                Map<String, String> articleParams = new HashMap<String, String>();
                String lat = "";
                String lng = "";
                String date = getDateTimeNow();
                if (lastUserLocation !=null){
                        lat = String.valueOf(lastUserLocation.getLatitude());
                        lng = String.valueOf(lastUserLocation.getLongitude());
                }
                articleParams.put("Latitude", lat);
                articleParams.put("Longitude", lng);
                articleParams.put("Detetime", date);
                articleParams.put("DeviceId", deviceId);
                // poiPos must be a valid index into mPoiIdList, otherwise this throws before
                // anything is shown.
                articleParams.put("PoiId", String.valueOf(mPoiIdList.get(poiPos)));
                articleParams.put("Language", Locale.getDefault().getLanguage());
                articleParams.put("MapType", "TripMap");
                articleParams.put("TripId", String.valueOf(mCurrentTripId));
                articleParams.put("TripMode", mCurrentTripMode.toString());
                FlurryAgent.logEvent("OpenPoiInfo", articleParams);

                dotPos = 0;
                isCommercial =false;
                // When showTripOrderDialog returns true the poi is not opened; the analytics event
                // above has already been logged, and only dotPos and isCommercial have been reset.
                if (showTripOrderDialog(poiPos)) {
                        return;
                }

                mSlidingDrawer.setVisibility(View.VISIBLE);
                Log.e("MainActivity", "currPoi " + mCurrentPoiPos + " poiPos " + poiPos);
                // When the current position is one past the last index it is stepped back, so the
                // state write below stays inside mPoiStateList; a position of 0 is left as is.
                if (mCurrentPoiPos == mPoiIdList.size() && mCurrentPoiPos != 0) {
                        mCurrentPoiPos--;
                }
                // 2 marks the previous poi as visited, 1 marks the current one
                mPoiStateList[mCurrentPoiPos] = 2;
                mCurrentPoiPos = poiPos;
                mPoiStateList[mCurrentPoiPos] = 1;
                mCurrentQuestionNum = 0;
                mPoiListAdapter.notifyDataSetChanged();

                long poiId = mPoiIdList.get(poiPos);

                new PoiInformationListener(mStartMapView).onClick(mStartMapView);
                String where;

                Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
                Cursor poiC =
                        getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
                if (poiC != null && poiC.moveToFirst()) {
                        // The orient map coordinates are parsed before the try, so a missing or
                        // non-numeric value throws out of this method instead of being logged, and
                        // the cursor is then left open.
                        double lat1 = Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lat")));
                        double lng1 =  Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lng")));
                        try {
                                route = poiC.getString(poiC.getColumnIndexOrThrow("route_from_poi_prev"));
                                ScrollView scroll = (ScrollView) mPoiInformationView
                                                .findViewById(R.id.scroll);

                                scroll.fullScroll(View.FOCUS_UP);




                                String poiName = poiC.getString(poiC.getColumnIndexOrThrow("name"));
                                TextView poiNameText = (TextView) mPoiInformationView
                                                .findViewById(R.id.poi_name);
                                poiNameText.setText(poiName);
                                TextView poiPosText = (TextView) mPoiInformationView
                                                .findViewById(R.id.poi_position);
                                TextView poiAddress = (TextView)mPoiInformationView
                                        .findViewById(R.id.poi_address);
                                TextView next = (TextView) mPoiInformationView
                                        .findViewById(R.id.next_poi);
                                TextView routeToPoi = (TextView) mPoiInformationView
                                        .findViewById(R.id.route_to_poi_information);
                                if(poiPos == 0){
                                        routeToPoi.setText(getString(R.string.WayToPoiStart) + " " + getString(R.string.Orient));
                                }else{
                                        // The route label uses the list position, so the poi at
                                        // index 3 reads as the way to poi 3; index 0 is the start
                                        // and gets the orient wording instead.
                                        routeToPoi.setText(getString(R.string.WayToPoi) + " " + mCurrentPoiPos);
                                }

                                // Index 0 is the orient start and the last index is the finish, so
                                // only the positions in between show a plain number; with 3 pois
                                // only position 1 takes this branch.
                                if (mCurrentPoiPos > 0 && mCurrentPoiPos < mPoiIdList.size() - 1) {
                                        poiPosText.setText(Integer.toString(mCurrentPoiPos));
                                        next.setText(getString(R.string.GoPoi) + " " + (mCurrentPoiPos + 1));
                                        next.setOnClickListener(new MapPoiListener());


                                } else if (mCurrentPoiPos == 0) {
                                        poiPosText.setText(R.string.Orient);
                                        poiAddress.setVisibility(View.GONE);
                                        next.setText(getString(R.string.GoPoi) + " " + (mCurrentPoiPos + 1));
                                        next.setOnClickListener(new MapPoiListener());
                                } else if (mCurrentPoiPos == mPoiIdList.size() - 1) {
                                        poiPosText.setText(R.string.Finish);
                                        next.setOnClickListener(new MapPoiListener());
                                        next.setText(getString(R.string.Finish));
                                } else {
                                        Log.e("MainActivity", "Invalid poi pos value: " + mCurrentPoiPos);
                                }
                                // Shown again on every path, so the GONE set for the start poi
                                // above never lasts; the orient name is always written.
                                poiAddress.setVisibility(View.VISIBLE);
                                poiAddress.setText(poiC.getString(poiC.getColumnIndexOrThrow("orient_name")));

                                TextView poiDescriptionText = (TextView) mPoiInformationView
                                                .findViewById(R.id.poi_description);
                                String poiDescription;
                                // The start poi has no mode text, so its route text is shown as
                                // the description.
                                if (mCurrentPoiPos == 0) {
                                        poiDescription =
                                                poiC.getString(poiC
                                                                .getColumnIndexOrThrow("route_from_poi_prev"));
                                        poiDescriptionText.setText(poiDescription);
                                } else {
                                        String textColumn;
                                        String ideaColumn;
                                        // The description and idea columns depend on the trip
                                        // mode; an unknown mode logs and returns before the
                                        // photos, dots and commercial list are filled, while the
                                        // finally below still closes the cursor.
                                        switch (mCurrentTripMode) {
                                                case COUPLE:
                                                        textColumn = "text_couple";
                                                        ideaColumn = "text_idea_couple";
                                                        break;
                                                case FRIENDS:
                                                        // The column is named text_fiends, spelled that way,
                                                        // and must match the schema as it stands.
                                                        textColumn = "text_fiends";
                                                        ideaColumn = "text_idea_friends";
                                                        break;
                                                case FAMILY:
                                                        textColumn = "text_family";
                                                        ideaColumn = "text_idea_family";
                                                        break;
                                                case SINGLE:
                                                        textColumn = "text_single";
                                                        ideaColumn = "text_idea_single";
                                                        break;
                                                default:
                                                        Log.e("MainActivity", "Invalid trip type: " + mCurrentTripMode);
                                                        return;
                                        }
                                        poiDescription =
                                                poiC.getString(poiC.getColumnIndexOrThrow(textColumn));
                                        String ideaText = poiC.getString(poiC.getColumnIndexOrThrow(ideaColumn));
                                        poiDescriptionText.setText(poiDescription  + "\n\n" + ideaText);

                                }

                                ViewFlipper flipper =
                                                (ViewFlipper) mPoiInformationView.findViewById(R.id.view_flipper);

                                // The flipper and mFlipperImages are cleared before they are
                                // refilled, so a photo in mFlipperImages and a view in the flipper
                                // share the same position.
                                flipper.removeAllViews();


                                where = "poi_id" + "=?";
                                String[] args = new String[] {Long.toString(poiId)};
                                Cursor pc =
                                                getContentResolver().query(Photo.CONTENT_URI, Photo.PROJECTION, where, args,
                                                                "_id ASC");
                                try {
                                        mFlipperImages.clear();
                                        while (pc.moveToNext()) {

                                                String fileName =
                                                                pc.getString(pc
                                                                                .getColumnIndexOrThrow("thumbnail"));
                                                String zoomFileName =
                                                                pc.getString(pc
                                                                                .getColumnIndexOrThrow("filename_on_server"));
                                                long pId = pc.getLong(pc.getColumnIndexOrThrow("_id"));
                                                String photoPath =
                                                                Utils.getPoiPhotoPath(mCurrentGroupId, poiId, fileName);
                                                String zoomPhotoPath =
                                                                Utils.getPoiPhotoPath(mCurrentGroupId, poiId,
                                                                                zoomFileName);
                                                // The zoom path is kept alongside the photo _id,
                                                // while only the thumbnail is decoded for the
                                                // flipper.
                                                mFlipperImages.add(new Pair<Long, String>(pId, zoomPhotoPath));
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inDither = false;
                                                options.inPurgeable = true;
                                                options.inInputShareable = true;

                                                Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
                                                // Each thumbnail is scaled to a fixed 256dp height
                                                // with its aspect ratio kept: a 400x200 px image at
                                                // 2x density (h = 512) becomes 1024x512.
                                                int h = (int) Utils.dp2px(256, getApplicationContext());
                                                // decodeFile returns null for a missing or
                                                // unreadable file, which throws here and skips the
                                                // remaining photos through the outer catch.
                                                double hr = h / (double) bm.getHeight();
                                                int w = (int) (bm.getWidth() * hr);
                                                bm = Bitmap.createScaledBitmap(bm, w, h, false);

                                                ImageView iv = new ImageView(getApplicationContext());
                                                iv.setImageBitmap(bm);
                                                iv.setAdjustViewBounds(true);
                                                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                flipper.addView(iv, new ViewGroup.LayoutParams(
                                                                ViewGroup.LayoutParams.FILL_PARENT, (int) Utils.dp2px(
                                                                                256, getApplicationContext())));
                                        }
                                } finally {
                                        pc.close();
                                }
                                mDotsLayout = (LinearLayout)findViewById(R.id.image_count);
                                mDotsLayout.removeAllViews();
                                // One dot per photo, so the dots row stays in step with the
                                // flipper.
                                mDotsCount =  mFlipperImages.size();
                                mDotsText = new TextView[mDotsCount];

                                for(int i = 0; i < mDotsCount; i++)
                                {
                                        mDotsText[i] = new TextView(this);
                                        mDotsText[i].setText(".");
                                        mDotsText[i].setTextSize(45);
                                        mDotsText[i].setTypeface(null, Typeface.BOLD);
                                        mDotsText[i].setTextColor(Color.GRAY);
                                        mDotsLayout.addView(mDotsText[i]);
                                }

                                // Highlights the first dot, which pairs with the first flipper
                                // image; with no photos the array is empty, so this throws and
                                // lands in the catch below, leaving the dots row empty.
                                mDotsText[0].setTextColor(Color.WHITE);
                        } catch (Exception e) {
                                Log.e( "MainActivity", e.toString() );
                        } finally {
                                poiC.close();
                                // Runs in finally, so the nearby gift restaurants are shown even
                                // when filling the text or photos failed; the coordinates were
                                // parsed before the try, so they are always set here.
                                showCommercialPoiInTripPoi(lat1, lng1);
                        }
                } else {
                        Log.e("MainActivity", "Could not find poi with id: " + poiId);
                }
        }

        // When opening Poi information update the information block in the
        // PoiInformation
        // view and start the commerce elements if any
        private void showCommercialPoiInTripPoi(double lat,double lng) {

                ScrollView scroll = (ScrollView)mPoiInformationView.findViewById(R.id.scroll);

                ListView lv_commercial = (ListView)mPoiInformationView.findViewById(R.id.commercial_lv);
                TextView tv_restauration = (TextView)mPoiInformationView.findViewById(R.id.restauration_with_gift) ;
                View v_line = mPoiInformationView.findViewById(R.id.line);
                ArrayList<CommercialElement> vipList = getVipRestaurationPoi(lat,lng);

                // vipRestaurationPosition is filled by getVipRestaurationPoi above, so the list is
                // shown only when that call found entries.
                if (vipRestaurationPosition.size() > 0){
                    lv_commercial.setAdapter(new CategoryPoisAdapter(MainActivity.this,vipRestaurationPosition,vipList));
                    lv_commercial.setVisibility(View.VISIBLE);
                    tv_restauration.setVisibility(View.VISIBLE);
                    v_line.setVisibility(View.VISIBLE);
                    lv_commercial.setOnItemClickListener(new CategoryPoiListListener());

                    // The list is sized to all its rows, since a ListView inside a ScrollView
                    // would otherwise show only part of them.
                    setListViewHeightBasedOnChildren(lv_commercial);
                }else{
                    lv_commercial.setVisibility(View.GONE);
                    tv_restauration.setVisibility(View.GONE);
                    v_line.setVisibility(View.GONE);
                }

                // A new listener is added on every call and none is removed, so each later layout
                // pass scrolls the page back to the top.
                ViewTreeObserver vto = lv_commercial.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The scroll is posted so that it runs after the layout pass has finished,
                        // when the full height is known.
                        scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.fullScroll(View.FOCUS_UP);
                            }
                        });
                    }
                });






        }

    // When opening commercial Poi information show the gift restaurants
    // near it, unless the poi itself is one of them
    private void showCommercialPoiInCommPoi(boolean isCommerce,double lat,double lng) {
        ScrollView scroll = (ScrollView) mCommercePoiInformationView
                .findViewById(R.id.cscroll);
        try {
            // Scrolling is switched off while the list is rebuilt and switched on again once it is
            // done; if anything throws first, it stays off.
            scroll.setEnabled(false);
            ListView lv_commercial = (ListView) mCommercePoiInformationView
                    .findViewById(R.id.ccommercial_lv);
            ArrayList<CommercialElement> vipList = getVipRestaurationPoi(lat,
                    lng);
            LinearLayout lo_with_gift = (LinearLayout) mCommercePoiInformationView
                    .findViewById(R.id.lo_with_gift);
            // Gift restaurants are hidden when the opened poi is itself commercial.
            if (vipRestaurationPosition.size() > 0 && !isCommerce) {
                lo_with_gift.setVisibility(View.VISIBLE);
                lv_commercial.setAdapter(new CategoryPoisAdapter(
                        MainActivity.this, vipRestaurationPosition, vipList));
                lv_commercial.setOnItemClickListener(new CategoryPoiListListener());
                setListViewHeightBasedOnChildren(lv_commercial);
            } else {
                lo_with_gift.setVisibility(View.GONE);
            }

            final ScrollView s = scroll;

            ViewTreeObserver vto = lv_commercial.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    s.post(new Runnable() {
                        @Override
                        public void run() {
                            s.fullScroll(View.FOCUS_UP);
                        }
                    });
                }
            });

            scroll.setEnabled(true);
        } catch (Exception e) {

        } finally {
            // Runs even after a failure, so the view always opens at the top.
            scroll.fullScroll(View.FOCUS_UP);
        }

    }

        private void fillPoiIdList() {
                // A new list object replaces the old one, so any holder of the previous list no
                // longer sees changes.
                mPoiIdList = new ArrayList<Long>();
                String where = "group_id" + "=? and " + "lang" + "=?";
                String[] args =
                                new String[] {Long.toString(mCurrentGroupId),
                                                Locale.getDefault().getLanguage()};

                Cursor c =
                                getContentResolver().query(Poi.CONTENT_URI, Poi.PROJECTION, where, args,
                                                "pos ASC");
                try {
                        while (c.moveToNext()) {
                                Long poiId = c.getLong(c.getColumnIndexOrThrow("_id"));
                                mPoiIdList.add(poiId);
                        }

                        if (!mPoiIdList.isEmpty()) {
                                mCurrentPoiPos = 0;
                        } else {
                                Log.w("MainActivity", "There is no poi for trip with id: " + mCurrentTripId);
                        }

                        // The state array is sized to the poi list, which may be empty.
                        mPoiStateList = new int[mPoiIdList.size()];
                        // The first poi starts as current, which matches mCurrentPoiPos being 0.
                        if (!mPoiIdList.isEmpty())
                                mPoiStateList[0] = 1;
                } finally {
                        c.close();
                }

        }

        private void filterMoreTripsList(TextView v) {
                String constraint = v.getText().toString();
                String where = "name" + " like ?";
                // The typed text is wrapped for a substring match; the % and _ characters in it
                // keep their LIKE meaning.
                String[] args = new String[] {"%" + constraint + "%"};
                Cursor c =
                                getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, where, args,
                                                "name COLLATE NOCASE;");
                // The rows are copied into a MatrixCursor, so the adapter still has data after the
                // source cursor is closed.
                MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);
                try {
                        Utils.cursor2MatrixCursorTrip(c, mc);
                } finally {
                        c.close();
                }

                mMoreTripsList.setAdapter(new TripsAdapter(this, mc, 2, R.layout.category_list_item));
        }

        // special adapter for categories pois list
        private void filterCategoryPois(TextView v) {


                ArrayList<CommercialElement> elseList = getElseRestauration(this.categoryFromCategoryListId);
                mCategoryPoisList.setAdapter(new CategoryPoisAdapter(MainActivity.this, filterCommercialPoiName(v.getText().toString(), elseCommercialPoiPosition, elseList), elseList));
        }

        // filter categories pois list
        private void filterCategoryPoisCityMap(TextView v) {
                String constraint = v.getText().toString();
                String where;
                String orderBy;
                String[] args;
                // A category id of "0" means no category filter, so only the name is matched.
                if ("0".equals(categoryFromCategoryListId)) {
                        where = "name" + " like ?";
                        orderBy = null;
                        args = new String[] {"%" + constraint + "%"};
                        // The cursor from this query is closed unread; the list below is the
                        // category's from getElseRestauration, filtered by the typed name.
                        getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION,
                                        where, args, orderBy).close();
                } else {
                        where = "name" + " like ? and " + "ac_id" + "=?";
                        orderBy = "name ASC";
                        args = new String[] {"%" + constraint + "%", categoryFromCategoryListId};
                        getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION,
                                        where, args, orderBy).close();
                }

                ArrayList<CommercialElement> elseList = getElseRestauration(this.categoryFromCategoryListId);
                mCategoryPoisListCML.setAdapter(new CategoryPoisAdapter(MainActivity.this, filterCommercialPoiName(constraint, elseCommercialPoiPosition, elseList), elseList));
        }

        /**
         * Only trips with family_active set to 1 are loaded; typeId is passed on to the copy step
         * to select the trips of that kind.
         */
        private void filterMoreTripsList2(int typeId) {
                Log.d("MainActivity", "Filter for type id =" + typeId);
                String where = "family_active" + "=?";
                String[] args = new String[] {"1"};

                Cursor c =
                                getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, where, args,
                                                "name ASC");
                MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);
                try {
                        Utils.cursor2MatrixCursorTripForTripKind(c, mc, typeId);
                } finally {
                        c.close();
                }
                mMoreTripsList.setAdapter(new TripsAdapter(this, mc, 2, R.layout.more_trip_list_item));
        }

    
    public class PointComparable implements Comparator<Loc> 
    {
      @Override
      public int compare(Loc o1, Loc o2) {
          // Orders by latitude from largest to smallest, and equal latitudes compare as 0, so the
          // hull walk sees points in descending latitude.
          return  o1.m_lat>o2.m_lat?-1 : o1.m_lat==o2.m_lat?0 : 1;
      }
    }
	/**
	 * Show next question from set
	 */
	private void showNexQuestion() {
		// Hide Slider
		mSlidingDrawer.setVisibility(View.INVISIBLE);
		
		// Quiz view
		ImageView icon = (ImageView) mQuestionView.findViewById(R.id.question_icon);
		TextView title = (TextView) mQuestionView.findViewById(R.id.question_title);
		TextView text = (TextView) mQuestionView.findViewById(R.id.question_text);
		Button ba1 = (Button) mQuestionView.findViewById(R.id.answer1);
		Button ba2 = (Button) mQuestionView.findViewById(R.id.answer2);
		Button ba3 = (Button) mQuestionView.findViewById(R.id.answer3);
		
		// Query poi questions
		StringBuilder selection = new StringBuilder("poi_id");
		selection.append("=?");
		String[] selectionArgs = new String[] {
			Long.toString(mPoiIdList.get(mCurrentPoiPos - 1))
		};

		Cursor c = getContentResolver().query(
				Question.CONTENT_URI, 
				Question.PROJECTION, 
				selection.toString(), 
				selectionArgs, 
				"_id DESC");

		try{
			// If no questions set.
			if (c.getCount() == 0) {
				Log.e("MainActivity", "No questions for poi at position" + mCurrentPoiPos);
				StartMapPoiListener slm = new StartMapPoiListener();
				slm.onClick(null);
				return;
			}
			
			// Return pointer to first question
			if (mCurrentQuestionNum == c.getCount()) {
				mCurrentQuestionNum = 0;
			}
			
			// Move to next Question
	
			if (c.moveToPosition(mCurrentQuestionNum)) {
				String a1 = c.getString(c.getColumnIndexOrThrow("answer1"));
				String a2 = c.getString(c.getColumnIndexOrThrow("answer2"));
				String a3 = c.getString(c.getColumnIndexOrThrow("answer3"));
				int ra = c.getInt(c.getColumnIndexOrThrow("right_answer_number"));
				String q = c.getString(c.getColumnIndexOrThrow("question")); 
				
				// Load photo 
				long pid = c.getLong(c.getColumnIndexOrThrow("PHoto_id"));
				Uri uri = ContentUris.withAppendedId(Photo.CONTENT_URI, pid);
				
				Cursor pc = getContentResolver().query(
						uri, 
						Photo.PROJECTION, 
						null, 
						null, 
						null);
				
				
				String photoPath;
				
				try{
					if (pc.moveToFirst()) {
						photoPath = pc.getString(pc.getColumnIndexOrThrow("thumbnail"));
					} else {
						Log.e("MainActivity", "Could not find question photo with id: " + pid);
						return;
					}
				} finally {
					pc.close();
				}
			
				// The stored thumbnail value is turned into a file path under this group and poi.
				photoPath = Utils.getPoiPhotoPath(mCurrentGroupId, mPoiIdList.get(mCurrentPoiPos - 1), photoPath);
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Marks the decoded bitmap purgeable and shareable with its input, which lets the
				// system reclaim its pixels under memory pressure.
				o.inDither = false;                     
			    o.inPurgeable = true;                  
			    o.inInputShareable = true;   
			    
				Bitmap bm = BitmapFactory.decodeFile(photoPath, o);
				
				icon.setImageBitmap(bm);
				
				// Set title
				if (mCurrentPoiPos < mPoiIdList.size()) {
					title.setText(getString(R.string.QuizTitle) + " " + mCurrentPoiPos);	
				} else {
					title.setText(getString(R.string.QuizTitleLast));
				}
				
				// Set question and answers
				text.setText(q);
				ba1.setText(a1);
				// right_answer_number picks which of the three buttons counts as right. A value
				// outside 1 to 3 makes all three wrong.
				if (ra == 1) {
					ba1.setOnClickListener(new RightAnswerListener());	
				} else {
					ba1.setOnClickListener(new WrongAnswerListener());
				}
				
				ba2.setText(a2);
				if (ra == 2) {
					ba2.setOnClickListener(new RightAnswerListener());	
				} else {
					ba2.setOnClickListener(new WrongAnswerListener());
				}
				
				ba3.setText(a3);
				if (ra == 3) {
					ba3.setOnClickListener(new RightAnswerListener());	
				} else {
					ba3.setOnClickListener(new WrongAnswerListener());
				}
			}
			// The counter advances even when moveToPosition fails, and the wrap check above brings
			// it back.
			++mCurrentQuestionNum;
			
		} finally {
			c.close();	
		}
		
	}
	
	private void prepareAllPoiSlider() {
		/* Query for all poi by current trip group id and 
		 * position less then last poi.
		 */

		StringBuilder selection = new StringBuilder("group_id");
		selection.append("=? and ");
		selection.append("pos");
		selection.append("<=? and ");
		selection.append("lang");
		selection.append("=?");
		// 9999 acts as the upper bound on pos, so every poi in the group and language is listed.
		String[] selectionArgs = new String[] {Long.toString(mCurrentGroupId),
				"9999", //printing all...
				Locale.getDefault().getLanguage()};
		
		Cursor c = getContentResolver().query(Poi.CONTENT_URI, 
				Poi.PROJECTION, 
				selection.toString(), 
				selectionArgs, 
				"pos ASC");
		
		// The activity manages this cursor's lifecycle, so it is not closed here; the adapter
		// keeps reading it.
		startManagingCursor(c);
		
		mPoiListAdapter = new PoiListAdapter(getApplicationContext(), c, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mPoiStateList);
		mSlidingList.setAdapter(mPoiListAdapter);
	}
	
	/**
	 * Show Route between two Poi
	 */
	private void showPoiRoute() {
		// Set current poi state to done;
		mPoiStateList[mCurrentPoiPos] = 2;
		mPoiRouteView.setVisibility(View.VISIBLE);
		mSlidingDrawer.setVisibility(View.INVISIBLE);
		
		TextView textView = (TextView) mPoiRouteView.findViewById(R.id.poi_route_text);
		TextView next = (TextView) mPoiRouteView.findViewById(R.id.next_poi);
		
		// Load poi
		Uri uri = ContentUris.withAppendedId(Poi.CONTENT_URI, mPoiIdList.get(mCurrentPoiPos));
		Cursor c = getContentResolver().query(uri, Poi.PROJECTION, null, null, null);
		
		try {
			if (!c.moveToFirst()) {
				Log.e("MainActivity", "Could not find poi at poisition: " + mCurrentPoiPos );
				return;
			}
			
			String route = c.getString(c.getColumnIndexOrThrow("route_from_poi_prev"));
			textView.setText(route);
			
			// Position 0 leads to the start, middle positions to the next poi, and a position
			// equal to the list size to the finish. Anything else only logs.
			if (mCurrentPoiPos > 0 && mCurrentPoiPos < mPoiIdList.size()) {
				next.setText(getString(R.string.GoPoi) + " " + mCurrentPoiPos);
				next.setOnClickListener(new NextPoiCityGame());
			} else if (mCurrentPoiPos == 0) {
				next.setText(getString(R.string.GoPoiStart) + getString(R.string.Orient));
				next.setOnClickListener(new NextPoiCityGame());
			}  else if (mCurrentPoiPos == mPoiIdList.size()) {
				next.setOnClickListener(new NextPoiCityGame());
				next.setText(getString(R.string.Finish));
			}else {
				Log.e("MainActivity", "Invalid poi pos value: " + mCurrentPoiPos);
			}
		} finally {
			c.close();
		}
	}
	
	public void UpdateOfflineTripsList(TripMode tripMode) {
        // make query to POI table and check groupID
        StringBuilder selection = new StringBuilder("pos");
        selection.append("=?");
        String[] selectionArgs = new String[]{"0"}; // Select only Start Poi
        
        // Load from Poi database view
        Cursor c = getContentResolver().query(
                Poi.CONTENT_URI, 
                Poi.PROJECTION, 
                selection.toString(), 
                selectionArgs, 
                null);
        
        MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);
    
        try {
        // By groups id
        int menuCnt = c.getCount();
        
        // Builds "group_id=? OR group_id=? ..." with one placeholder per start poi (its trip group), matching arg position by
        // position. With no start poi both the selection and the args are empty.
        String s = "";
        String[] arg = new String[menuCnt];
        int i = 0;
        while (c.moveToNext()) {               
            if (i < menuCnt-1) {
                s+="group_id";
                s+="=? OR ";
            } else {
                s+="group_id";
                s+="=?";
            }
            
            String id = c.getString(c.getColumnIndex("group_id"));
            arg[i] = id;
            i++;
        } 
        
        // load from trip database
        Cursor tripCursor = getContentResolver().query(
                Trip.CONTENT_URI, Trip.PROJECTION, 
                s, 
                arg, 
                null);
        
        
        // Fills mc from tripCursor, filtered by tripMode.
        Utils.cursor2MatrixCursorTripByActive(tripCursor, mc, tripMode);
        } finally {
        	c.close();
        }
        
        TripsAdapter cursorAdapter = new TripsAdapter(this, mc, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.category_list_item);
        mMoreTripsList.setAdapter(cursorAdapter);
	}

    public Bitmap createFromView(int positionNumber, int state){
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService
    	      (Context.LAYOUT_INFLATER_SERVICE);
    	
    	View view = null;
    	
    	// State 0 is the next poi, 1 the present one and 2 a past one. Any other value leaves view
    	// null.
    	switch (state) {
    		case 2:
    			view = inflater.inflate(R.drawable.poi_marker_past, null, false);
    		    break;
    		case 0:	
    			view = inflater.inflate(R.drawable.poi_marker_next, null, false);
    		    break;
    		case 1:	
    			view = inflater.inflate(R.drawable.poi_marker_present, null, false);
    		    break;
    	}
    	
    	
        TextView tv = (TextView)view.findViewById(R.id.poi_text);
        // Position 0 is the starting poi and is labelled "Start" instead of a number.
        if(positionNumber != 0)
            tv.setText(Integer.toString(positionNumber));
        else
            tv.setText("Start");
        // The unattached view must be measured and laid out before its drawing cache holds pixels.
        // The copy is taken before the cache is disabled.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false); // clear drawing cache
        
        float pixR = this.getResources().getDisplayMetrics().density;
        
        // Scales the marker to a fixed size per density bucket, keeping about a 3:4 width to
        // height ratio. Density 3 and above gives 100x134, density 2 gives 75x100, and anything
        // lower gives 50x67.
        if (pixR >= 3) {
        	b = Bitmap.createScaledBitmap(b, 100, 134, false);
        } else if (pixR >= 2) {
        	b = Bitmap.createScaledBitmap(b, 75, 100, false);
        } else {
        	b = Bitmap.createScaledBitmap(b, 50, 67, false);
        }
        
        
        return b;
    }
    
    public boolean checkDistance(Location loc) {
    	boolean result = true;
    		
    	 	// Also stores the chosen fix in lastUserLocation, which is public.
    	 	lastUserLocation = getLastKnownLocation();
			
			if (lastUserLocation != null) {
				float accuracy = lastUserLocation.getAccuracy(); 
				float distance = lastUserLocation.distanceTo(loc);
				
				Log.d("MainActivity", String.valueOf(accuracy));
				Log.d("MainActivity", String.valueOf(distance));
				// A fix is accepted only when its accuracy radius is under 50 m and half that
				// radius plus the distance stays within 50 m. With accuracy 20 and distance 35 the
				// sum is 10 + 35 = 45, which passes. With distance 41 the sum is 51, which fails.
				if (!(accuracy < 50 &&
					(accuracy/2) + distance <= 50)) {
					result = false;
				}
				
			} else {
				result = false;
	   			Toast.makeText(getApplicationContext(), getString(R.string.LocalisationError), Toast.LENGTH_LONG).show();
			} 
    	
			return result;
    }
    
    private Location getLastKnownLocation() {
		Location bestLocation = null;
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    List<String> providers = locationManager.getProviders(true);
	    for (String provider: providers) {
	      Location l = locationManager.getLastKnownLocation(provider);
	      // Keeps the fix with the smallest accuracy radius among enabled providers. The result is
	      // null when no provider has a cached fix.
	      if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
	        bestLocation = l;
	      }
	    }
	    return bestLocation;
	}
    
    private String getPoiOverlayDes(Cursor c, int pos) {
    	String s = "";
    	if (pos == 0) {
    		s = c.getString(c.getColumnIndexOrThrow("route_from_poi_prev"));
    		// substring(0, 28) needs at least 28 characters; "..." marks the cut.
    		s = s.substring(0, 28);
    		s+= "...";
    	} else {
    	try {
	    	// If the text is shorter than 28 characters, substring throws after s is assigned, and
	    	// the catch keeps the full uncut text.
	    	switch (mCurrentTripMode) {
			case SINGLE:
				s = c.getString(c.getColumnIndexOrThrow("text_single"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			case COUPLE:	
				s = c.getString(c.getColumnIndexOrThrow("text_couple"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			case FRIENDS:
				s = c.getString(c.getColumnIndexOrThrow("text_fiends"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			case FAMILY:
				s = c.getString(c.getColumnIndexOrThrow("text_family"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			default:
				s = "";
				break;
			}
    	} catch (Exception e) {
    		
    	}
    	}
		return s;
    }

    private void setMapPoi() {
    	mPoiMarkers = new ArrayList<Marker>();
    	mMarkersHashMap = new HashMap<Marker, MyMarker>();
    	map.clear();
    	// Read markers
    	StringBuilder selection = new StringBuilder("group_id");
		selection.append("=? and ");
		selection.append("lang");
		selection.append("=?");
		
		String[] selectionArgs = new String[]{ 
				Long.toString(mCurrentGroupId),
				Locale.getDefault().getLanguage()
		};
		
		Log.e("MainActivity", "setMapPoi " + Long.toString(mCurrentGroupId) + " " + Locale.getDefault().getLanguage());
    	
    	final Cursor c = getContentResolver().query(Poi.CONTENT_URI, 
				Poi.PROJECTION, 
				selection.toString(), 
				selectionArgs, 
				"pos ASC");
    	
    	if (c != null) {
    	
    	try {
			int pos = 0;
			while (c.moveToNext()) {
				// mPoiStateList and mPoiIdList are indexed by the cursor row order (pos ASC), so
				// both need at least one entry per row.
				int state = mPoiStateList[pos];
				
				final MarkerOptions mo = new MarkerOptions();
				Bitmap bitmap = createFromView(pos, state);
				
				// Online POI map view
				double lat = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
				double lng = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
				
				String title = c.getString(c.getColumnIndexOrThrow("name"));
				String snipped = c.getString(c.getColumnIndexOrThrow("route_from_poi_prev"));
	    		
				
				mo.position(new LatLng(lat, lng))
					.title(title)
					.snippet(snipped)
					.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				
				final Marker mark = map.addMarker(mo);
				
        		mPoiMarkers.add(mark);
        		
        		long poiId = mPoiIdList.get(pos);
        		MyMarker myMarker = new MyMarker(mo.getTitle(), "", mo.getSnippet(), null, mo.getPosition().latitude, mo.getPosition().longitude, false, (int) poiId);
        		// Keys the marker details by the map Marker so click handlers can find the poi id.
        		mMarkersHashMap.put(mark, myMarker);
				
				++pos;
			}
		} finally {
			c.close();
		}
    	}
    	
    	// Tab 1 also shows the commercial poi on the map.
    	if (mTabHost.getCurrentTab() == 1) {
    		setVipCommercialPoi();
    	}
    }
    
    private void setTripArea() {
        List<Loc> P = new ArrayList<Loc>();
        List<LatLng> POverlay = new ArrayList<LatLng>();
        StringBuilder selection = new StringBuilder("group_id");
        selection.append("=?");
        String[] selectionArgs = new String[] {Long.toString(mCurrentGroupId)};
        Cursor c = getContentResolver().query(Poi.CONTENT_URI, 
                Poi.PROJECTION, 
                selection.toString(), 
                selectionArgs, 
                "pos ASC");
        try {
        double lat = 0, lng = 0;
        Loc l = new Loc(0,0);
        c.moveToFirst();
        for(int i=0;i<c.getCount();i++){
            lat = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat")));
            lng = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng")));
            String name = c.getString(c.getColumnIndexOrThrow("name"));
            Log.d("MainActivity",name);
            // Remembers the first point so it can be added again after the last one, closing the
            // ring.
            if(i==0)
                l = new Loc(lat, lng);
            P.add(new Loc(lat,lng));
            if(i==c.getCount()-1)
                P.add(l);
            
            c.moveToNext();
            
        }
        } finally {
        	c.close();
        }
        // Requires more than three entries in P. Because the first point is appended again at the
        // end, this means at least three pois.
        if(3<P.size()){

            int fillColor = Color.BLACK;
            int strokeColor = Color.TRANSPARENT;
            // Keeps the RGB bits and sets alpha to 0x30 (48 of 255, about 19 %), so the black area
            // becomes a light shade.
            fillColor = (fillColor & 0x30ffffff);
            PolygonOptions rectOptions = new PolygonOptions()
                    .addAll(poiForArea(P))
                    .strokeColor(strokeColor)
                    .fillColor(fillColor)
                    .visible(true);
     
        map.addPolygon(rectOptions);
        }
    }
    private List<LatLng> poiForArea (List<Loc> P)
    {
        Collections.sort(P, new PointComparable()); 
        Loc H[] = choosePoisForOverLay(P);
        List<LatLng> poiList = new ArrayList<LatLng>(); 
        for(Loc l:H){
            if(l!=null)
                poiList.add(new LatLng(l.m_lat, l.m_lon));
        }
        return poiList;
    }
    private Loc[] choosePoisForOverLay(List<Loc> P)
    {

        // Builds a convex hull with a stack walk over P, which must already be sorted by
        // PointComparable. The sort is by descending latitude, so P.get(0) holds the largest
        // latitude even though it is named xmin. The size n comes from mPoiIdList, not from P, so
        // P must hold at least n entries. H is sized n + 1 for the closing point, and unused slots
        // stay null; poiForArea skips them.
        int     bot, top, i, n = mPoiIdList.size();
        Loc H[] = new Loc[n + 1];
        top = -1; // indices for top and bottom of the stack
        // =========================================================    

        int     minmin = 0,minmax;
        double  xmin = P.get(0).m_lat;

        for (i=1; i<n; i++)
            if (P.get(i).m_lat != xmin) break;
        minmax = i-1;
        // Every point before index n shares one latitude, so the hull collapses to a segment, or
        // to a single point when the longitudes also match.
        if (minmax == n-1) {       // degenerate case: all x-coords == xmin
            top++;
            H[top] = P.get(minmin);         // a point of the hull
            if (P.get(minmax).m_lon != P.get(minmin).m_lon) // a  nontrivial segment
                H[++top] = P.get(minmax);
            H[++top] = P.get(minmin);           // add polygon endpoint
            return H;
        }
        // Get the indices of points with max x-coord and min|max y-coord
        int     maxmin, maxmax = n-1;
        double  xmax = P.get(n-1).m_lat;
        for (i=n-2; i>=0; i--)
            if (P.get(i).m_lat != xmax) break;
        maxmin = i+1;

        // Compute the lower polygon, L(H)
        H[++top] = P.get(minmin);     // add polygon endpoint
        i = minmax;
        while (++i <= maxmin)
        {
            // the lower line joins P[minmin] with P[maxmin]
            if (isLeft(P.get(minmin), P.get(maxmin), P.get(i)) >= 0 && i < maxmin)
                continue;           // ignore P[i] above or on the lower line

            // Pops stack points that would make a non-left turn, so only points that keep the
            // chain turning one way remain.
            while (top > 0)     // there are at least 2 points on the stack
            {
                // test if P[i] is left of the line at the stack top
                if (isLeft(H[top-1], H[top], P.get(i)) > 0)
                    break;      // P[i] is a new hull vertex
                else
                    top--;      // pop top point off stack
            }
            H[++top] = P.get(i);      // push P[i] onto stack
        }      

        // Next, compute the upper polygon, U(H)
        if (maxmax != maxmin)     // if distinct xmax points
            H[++top] = P.get(maxmax); // push maxmax point onto stack
        // bot marks where the upper chain starts, so popping never eats into the lower chain
        // already built.
        bot = top;                  // the bottom point of the upper polygon
        i = maxmin;
        while (--i >= minmax)
        {
            // the upper line joins P[maxmax] with P[minmax]
            if (isLeft(P.get(maxmax), P.get(minmax), P.get(i)) >= 0 && i > minmax)
                continue;           // ignore P[i] below or on the upper line

            while (top > bot)   // at least 2 points on the upper stack
            {
                // test if P[i] is left of the line at the stack top
                if (isLeft(H[top-1], H[top], P.get(i)) > 0)
                    break;        // P[i] is a new hull vertex
                else
                    top--;         // pop top point off stack
            }
            H[++top] = P.get(i);        // push P[i] onto stack
        }
        // Closes the ring with the first point only when the first latitude group held more than
        // one point and space in H remains.
        if (minmax != minmin)
            if(top != n-1) {
                H[++top] = P.get(minmin);
            }

        return H;
    }

    /**
     * Cross product of (p2 - p1) and (p3 - p1) on (lat, lon). It is positive when p3 lies left of
     * the line p1 to p2, zero when collinear, and negative when right. For p1 = (0,0), p2 = (1,0),
     * p3 = (0,1) the result is 1*1 - 0*0 = 1.
     */
    private Double isLeft(Loc p1, Loc p2, Loc p3){
        return (   (p2.m_lat - p1.m_lat) * (p3.m_lon - p1.m_lon)
                   - (p3.m_lat -  p1.m_lat) * (p2.m_lon - p1.m_lon) );
    }

/**
 * Map screen for a trip: steps through the POIs in mPoiIdList by mCurrentPoiPos, and offers text,
 * Google and AR directions to the current one.
 */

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

				   // The location request only completes later; until then the device's last
				   // known fix is used.
				   LocationUtil.LocationResult locationResult = new LocationUtil.LocationResult(){
				        @Override
				        public void gotLocation(Location location){
				            lastUserLocation=location;
				        }
				    };
				    LocationUtil myLocation = new LocationUtil();
				    myLocation.getLocation(MainActivity.this.getApplicationContext(), locationResult);
				    if (lastUserLocation == null)
				        lastUserLocation = getLastKnownLocation();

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
			if (lastUserLocation != null &&  lastUserLocation.distanceTo(poiDistance) < Constants.ArDistance) {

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
			mBackButtonListener=new CommercePoiInformationBack();
			mHeaderLeftButton.setOnClickListener(mTabHost.getCurrentTab() == 2 ? mBackButtonListener : new DeviceBack());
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


	public void showCommercePoiInformation(Cursor poiC) {
		cloudClicked = false;
		isCommercial = true;
		dotPos = 0;
		mSlidingDrawer.setVisibility(View.INVISIBLE);
		boolean vip = false;
		// _id is read as text and parsed. A non-numeric value throws here, before the try block,
		// so poiC is then never closed.
		int poiId = Integer.valueOf(poiC.getString(poiC
				.getColumnIndexOrThrow("_id")));
		String categoryId = poiC.getString(poiC
				.getColumnIndexOrThrow("ac_id"));
		double lat = Double.parseDouble(poiC.getString(poiC
				.getColumnIndexOrThrow("orient_map_lat")));
		double lng = Double.parseDouble(poiC.getString(poiC
				.getColumnIndexOrThrow("orient_map_lng")));
		TextView cgift_name;
		TextView check_in_info;

		ImageView ccheck;
		TextView cnext_poi;
		Log.d("MainActivity", "poi " + poiId);
		try {

			StringBuilder sb1 = new StringBuilder();
			sb1.append("_id").append("=?");
			String value1 = Long.toString(poiId);
			String[] args1 = { value1 };

			Cursor c1 = getContentResolver().query(
					RestaurationDetails.CONTENT_URI,
					RestaurationDetails.PROJECTION, sb1.toString(), args1, null);
			String gift_description = "";
			String gift_name = "";
			// A RestaurationDetails row for this POI marks it as vip. That shows the gift and
			// check-in views.
			if (c1.moveToFirst()) {
				vip = true;
				gift_description = c1.getString(c1
						.getColumnIndex("gift_description"));
				gift_name = c1.getString(c1
						.getColumnIndex("gift_name"));
			}
			c1.close();
			String poiName = poiC.getString(poiC
					.getColumnIndexOrThrow("name"));

			TextView poiNameText = (TextView) mCommercePoiInformationView
					.findViewById(R.id.cpoi_name);
			poiNameText.setText(poiName);

			cgift_name = (TextView) mCommercePoiInformationView
					.findViewById(R.id.cgift_name);

			check_in_info = (TextView) mCommercePoiInformationView
					.findViewById(R.id.check_in_info);
			ccheck = (ImageView) mCommercePoiInformationView
					.findViewById(R.id.ccheck);
			cnext_poi = (TextView) mCommercePoiInformationView
					.findViewById(R.id.cnext_poi);

			TextView poiDescriptionText = (TextView) mCommercePoiInformationView
					.findViewById(R.id.cpoi_description);
			String textColumn;
			switch (mCurrentTripMode) {
			case SINGLE:
				textColumn = "text_single";
				break;
			case COUPLE:
				textColumn = "text_couple";
				break;
			case FRIENDS:
				textColumn = "text_fiends";
				break;
			case FAMILY:
				textColumn = "text_family";
				break;
			// An unknown mode returns from inside the try, so the finally still closes poiC. The
			// steps after the try are skipped, so the map tab, info button and map marker are not
			// updated.
			default:
				Log.e("MainActivity", "Invalid trip type: " + mCurrentTripMode);
				return;
			}
			String text = poiC.getString(poiC
					.getColumnIndexOrThrow(textColumn));

			poiDescriptionText.setText(text);

			ViewFlipper flipper = (ViewFlipper) mCommercePoiInformationView
					.findViewById(R.id.cview_flipper);

			flipper.removeAllViews();

			LinearLayout rl_flipper = (LinearLayout) mCommercePoiInformationView
					.findViewById(R.id.rl_gesture);

			LinearLayout ll_boczny = (LinearLayout) mCommercePoiInformationView
					.findViewById(R.id.boczny);
			LinearLayout poi_header = (LinearLayout) mCommercePoiInformationView
					.findViewById(R.id.poi_header);
			TextView tv_new_road = (TextView) mCommercePoiInformationView
					.findViewById(R.id.croute_to_poi_information2);
			TextView tv_old_road = (TextView) mCommercePoiInformationView
					.findViewById(R.id.croute_to_poi_information);
			RelativeLayout rl_bottom = (RelativeLayout) mCommercePoiInformationView
					.findViewById(R.id.bottom_bar);
			rl_bottom.setVisibility(View.VISIBLE);
			if (vip) {
				tv_new_road.setVisibility(View.GONE);
				tv_old_road.setVisibility(View.VISIBLE);
				cgift_name.setText(gift_description);
				cgift_name.setVisibility(View.VISIBLE);
				check_in_info.setVisibility(View.VISIBLE);
				ccheck.setVisibility(View.VISIBLE);
				cnext_poi.setVisibility(View.VISIBLE);
				poi_header.setBackgroundColor(getResources().getColor(
						R.color.orange_alpha05));
				ll_boczny.setVisibility(View.VISIBLE);
				poiDescriptionText.setVisibility(View.VISIBLE);
				rl_flipper.setVisibility(View.VISIBLE);

			} else {

				poi_header.setBackgroundColor(getResources().getColor(
						R.color.orange_alpha05));
				tv_new_road.setVisibility(View.GONE);
				tv_old_road.setVisibility(View.VISIBLE);

				ll_boczny.setVisibility(View.VISIBLE);
				poiDescriptionText.setVisibility(View.VISIBLE);
				rl_flipper.setVisibility(LinearLayout.VISIBLE);

				cgift_name.setVisibility(View.GONE);
				check_in_info.setVisibility(View.GONE);
				ccheck.setVisibility(View.GONE);
				cnext_poi.setVisibility(View.GONE);

				// Non-vip restaurants (category "9") get a reduced card. The photo strip, side
				// panel, description and bottom bar are hidden, the header is black and the other
				// route text is shown.
				if (categoryId.equals("9")) {
					rl_flipper.setVisibility(View.GONE);
					tv_new_road.setVisibility(View.VISIBLE);
					tv_old_road.setVisibility(View.GONE);
					poi_header.setBackgroundColor(getResources().getColor(
							R.color.black_alpha05));
					ll_boczny.setVisibility(View.GONE);
					poiDescriptionText.setVisibility(View.GONE);
					rl_bottom.setVisibility(View.GONE);
				} else {
					cnext_poi.setVisibility(View.VISIBLE);
				}

			}
			TextView poi_address = (TextView) mCommercePoiInformationView
					.findViewById(R.id.cpoi_address);

			TextView next = (TextView) mCommercePoiInformationView
					.findViewById(R.id.cnext_poi);
			next.setText(getString(R.string.AddPost));
			next.setOnClickListener(new CheckInPoiListener());

			String poiAddress = poiC.getString(poiC
					.getColumnIndexOrThrow("orient_name"));

			poi_address.setText(poiAddress);

			StringBuilder sba = new StringBuilder();
			sba.append("poi_id").append("=?");
			String value = Long.toString(poiId);
			String[] args = { value };

			Cursor pc = getContentResolver().query(
					CategoryPhoto.CONTENT_URI, //
					CategoryPhoto.PROJECTION, //
					sba.toString(), args, //
					"_id ASC");
			mCurrentCommercePoiId = poiId;
			String lat1 = "";
			String lng1 = "";
			Map<String, String> articleParams = new HashMap<String, String>();

			String date = getDateTimeNow();

			if (lastUserLocation != null) {
				lat1 = String.valueOf(lastUserLocation.getLatitude());
				lng1 = String.valueOf(lastUserLocation.getLongitude());
			}
			articleParams.put("Latitude", lat1);
			articleParams.put("Longitude", lng1);
			articleParams.put("Detetime", date);
			articleParams.put("DeviceId", deviceId);
			articleParams.put("CPoiId", String.valueOf(mCurrentCommercePoiId));
			articleParams.put("Language", Locale.getDefault().getLanguage());
			articleParams.put("TripMode", mCurrentTripMode.toString());
			articleParams.put("TripId", String.valueOf(mCurrentTripId));
			FlurryAgent.logEvent("OpenCPoiInfo", articleParams);

			try {
				mFlipperImages.clear();
				while (pc.moveToNext()) {
					String fileName = pc.getString(pc
							.getColumnIndexOrThrow("miniature"));
					String zoomFileName = pc.getString(pc
							.getColumnIndexOrThrow("miniature"));
					long pId = pc.getLong(pc
							.getColumnIndexOrThrow("_id"));
					// The photo path uses fixed ids 12/12 rather than the trip or group. Both the
					// thumbnail and the zoom path read the "miniature" column, so they name the
					// same file.
					final String photoPath = Utils.getPoiPhotoPath(
							12L, 12L, fileName);
					final String zoomPhotoPath = Utils.getPoiPhotoPath(
							12L, 12L, zoomFileName);

					mFlipperImages.add(new Pair<Long, String>(pId,
							zoomPhotoPath));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					Bitmap bm;
					bm = BitmapFactory.decodeFile(photoPath, options);
					// Each photo is scaled to 256dp tall, keeping its aspect ratio. For example, a
					// 400x300 bitmap at 2.0 density becomes h=512, scale≈1.707 and w=682.
					int h = (int) Utils.dp2px(256, getApplicationContext());
					// decodeFile returns null for a missing or unreadable file. The exception is
					// then caught by the outer handler, and the remaining photos and dots are
					// skipped.
					double scale = h / (double) bm.getHeight();
					int w = (int) (bm.getWidth() * scale);
					bm = Bitmap.createScaledBitmap(bm, w, h, false);
					ImageView iv = new ImageView(this.getApplicationContext());
					iv.setImageBitmap(bm);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					flipper.addView(iv, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, (int) Utils.dp2px(256,
									getApplicationContext())));
				}

			} finally {
				pc.close();
			}
			mDotsLayout = (LinearLayout) findViewById(R.id.cimage_count);
			mDotsLayout.removeAllViews();
			mDotsCount = mFlipperImages.size();
			// There is one dot per photo. The first one is highlighted white, and the rest stay
			// gray.
			mDotsText = new TextView[mDotsCount];
			for (int i = 0; i < mDotsCount; i++) {
				mDotsText[i] = new TextView(this);
				mDotsText[i].setText(".");
				mDotsText[i].setTextSize(45);
				mDotsText[i].setTypeface(null, Typeface.BOLD);
				mDotsText[i].setTextColor(Color.GRAY);
				mDotsLayout.addView(mDotsText[i]);
			}
			// With no photos mDotsText is empty, so this throws and lands in the catch. It is
			// logged, and the code after the try still runs.
			mDotsText[0].setTextColor(Color.WHITE);
		} catch (Exception e) {
			Log.e("MainActivity", e.toString());
		} finally {
			poiC.close();
		}

		mTab3.setContent(mStartMapView.getId());
		ImageView info = (ImageView) mCommercePoiInformationView
				.findViewById(R.id.cinfo);
		// The info button is only usable when at least one photo was loaded.
		if (mFlipperImages.size() == 0) {
			info.setEnabled(false);
		} else
			info.setEnabled(true);
		showCommercialPoiInCommPoi(vip, lat, lng);
		ScrollView scroll = (ScrollView) mCommercePoiInformationView
				.findViewById(R.id.cscroll);
		scroll.fullScroll(ScrollView.FOCUS_UP);
	}

	public void showCurrentPoiPopup() {
		try {
			// The marker list is indexed by mCurrentPoiPos only when it matches mPoiIdList in
			// size. Otherwise the indices could point at the wrong POI.
			if (mPoiMarkers != null && mPoiMarkers.size() == mPoiIdList.size()) {
				Marker m = mPoiMarkers.get(mCurrentPoiPos);
				m.showInfoWindow();
			}
		} catch (Exception e) {
			Log.e("MainActivity", "Cant show current poi popup");
		}
	}

	public void showCurrentCommercePoiPopup() {
		try {
			if (mCommercePoiMap != null) {
				// A missing id gives null here. The resulting exception is caught and logged.
				Marker m = mCommercePoiMap.get(String.valueOf(mCurrentCommercePoiId));
				m.showInfoWindow();
			}
		} catch (Exception e) {
			Log.e("MainActivity", "Cant show current poi popup");
		}
	}

	private boolean showTripOrderDialog(int poiPos) {
		return false;
	}

	private void runApp() {

		Log.d("MainActivity", "mode == 2 main");
		Uri uri = ContentUris.withAppendedId(Trip.CONTENT_URI, mCurrentTripId);
		Cursor c = getContentResolver().query(uri, Trip.PROJECTION, null, null,
				null);
		try {
			// An empty trip cursor returns early. The header and tabs stay hidden and the progress
			// bar stays shown.
			if (c.moveToFirst()) {
				switchMarkers(category_marker);
				prepareTripView(c);
				prepareAboutTripView(c);
				prepareAboutCityView(c);
				prepareMoreTripsView();
				preparePoiInformationView();
				prepareCommercePoiInformationView();
				prepareTripRatingView();
				prepareTripBilling();
				prepareGallery();
				prepareStartMapView();
			} else {
				Log.e("MainActivity",
						"------------ Could not prepare views, empty cursor for trip with id: "
								+ mCurrentTripId);
				return;
			}
		} finally {
			c.close();
		}
		mHeader.setVisibility(View.VISIBLE);
		mTabHost.setVisibility(View.VISIBLE);
		mProgressBarLayout.setVisibility(View.GONE);
		setFirstStartUpFlag();
		fillPoiIdList();
		getSubCategoriesList();
		mBackButtonListener = new HardBack();
		mMarkerOpRestaurations = loadMarkerOption("9");
		CheckVipChange();
	}

	private String getCurrentItemId() {
		// The billing item id has the form "<groupId>.<mode in lower case>". For example, group 5
		// in COUPLE mode gives "5.couple".
		return new StringBuilder(Long.toString(mCurrentGroupId)).append(".")
				.append(mCurrentTripMode.name().toLowerCase()).toString();
	}

	public void tripBuyStateCheck(int poiPos) {
		tripBuyStateCheck(poiPos, false);
	}

	public void tripBuyStateCheck(int poiPos, boolean isCommerce) {

		if (isCommerce) {
			Log.d("MainActivity", "Commerce poi buy state check");
			showCommercePoiInformation(poiPos);
		} else {

			Button button_cancel_buy = (Button) mBuyView
					.findViewById(R.id.button_cancel_buy);
			button_cancel_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTab1.setContent(mStartMapView.getId());
					mStartMapView.setVisibility(View.VISIBLE);
					mSlidingDrawer.setVisibility(View.VISIBLE);
					mBuyView.setVisibility(View.INVISIBLE);
				}
			});

			TextView tx_buyText = (TextView) mBuyView
					.findViewById(R.id.buy_text);
			tx_buyText.setText(R.string.BuyTwoMessage);
			Log.d("MainActivity", " BUY tripBuyStateCheck() pos: " + poiPos);
			// Tab 2 is excluded, so the regular POI panel is not opened there.
			if (mTabHost.getCurrentTab() != 2) {
				showPoiInformation(poiPos);
			}

		}
	}

	private String getCurrentGuideId() {
		return "city-id0";
	}

	private boolean guideBuyStateCheck(int poiPos, boolean fromMap) {
		Button button_cancel_buy = (Button) mBuyView
				.findViewById(R.id.button_cancel_buy);

		button_cancel_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuyView.setVisibility(View.INVISIBLE);
			}
		});

		// When called from the map, this opens the commercial POI panel and returns false.
		// Otherwise it returns true without showing anything.
		if (fromMap) {
			showCommercePoiInformation(poiPos);
		} else {
			return true;
		}
		return false;
	}

	public void onBillingChecked(final boolean supported) {
		Log.d("MainActivity", "onBillingChecked, support =  " + supported);
		// Transactions are restored and the buy button is enabled only when billing is supported.
		if (supported) {
			restoreTransactions();
			mBuyButton.setEnabled(true);
		}
	}

	public void onPurchaseStateChanged(String itemId,
			Transaction.PurchaseState purchaseState) {

		Log.i("MainActivity", "BUY onPurchaseStateChanged() itemId: " + itemId + " res "
				+ purchaseState);
		if (itemId.equalsIgnoreCase(getCurrentGuideId())) {
			mBuyView.setVisibility(View.INVISIBLE);
			mSlidingDrawer.setVisibility(View.INVISIBLE);
		}
	}

	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode requestStatus) {
		Log.i("MainActivity", "BUY onRequestPurchaseResponse() itemId: " + itemId
				+ " res " + requestStatus);
		if (itemId.equalsIgnoreCase(getCurrentGuideId())) {
			mBuyView.setVisibility(View.INVISIBLE);
			mSlidingDrawer.setVisibility(View.INVISIBLE);
		} else {
			mTab1.setContent(mStartMapView.getId());
			mStartMapView.setVisibility(View.VISIBLE);
			mSlidingDrawer.setVisibility(View.VISIBLE);
			mBuyView.setVisibility(View.INVISIBLE);

		}
	}

	public void onSubscriptionChecked(boolean supported) {
		Log.i("MainActivity", " BUY onSubscriptionChecked() suported: " + supported);
	}

	private void restoreTransactions() {
		// restoreTransactions is skipped once the observer reports that the transactions are
		// already restored.
		if (!mBillingObserver.isTransactionsRestored()) {
			BillingController.restoreTransactions(this);
		}
	}

	public ArrayList<MarkerOptions> loadMarkerOption(String categoryId) {

		ArrayList<MarkerOptions> mo_list = new ArrayList<MarkerOptions>();

		StringBuilder sb1 = new StringBuilder();
		sb1.append("ac_id").append("=?");
		String[] args1 = { categoryId };

		Cursor c = getContentResolver().query(CommercialPoi.CONTENT_URI,
				CommercialPoi.PROJECTION, sb1.toString(), args1, null);
		while (c.moveToNext()) {
			// Rows in other languages are left out. setCityMapPoi depends on this exact filter to
			// keep its index aligned with this list.
			if (!Locale.getDefault().getLanguage()
					.equals(c.getString(c.getColumnIndex("lang")))) {
				continue;
			}

			String snipped;
			String categoryID = c.getString(c
					.getColumnIndexOrThrow("ac_id"));

			if ("9".equals(categoryID)) {
				// The "$" separators in sub_categories become commas to form the snippet for
				// restaurant markers.
				snipped = c.getString(c
						.getColumnIndexOrThrow("sub_categories"))
						.replace("$", ",");

				String id = c.getString(c
						.getColumnIndexOrThrow("_id"));

				StringBuilder sb2 = new StringBuilder();
				sb2.append("_id").append("=?");
				String[] args2 = { id };
				Cursor c1 = getContentResolver().query(
						RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION, sb2.toString(), args2,
						null);

				// Restaurants without details get the "-1" marker style
				if (!c1.moveToFirst()) {
					categoryID = "-1";
				}
				c1.close();

			} else {
				snipped = getPoiOverlayDesForCommerce(c, 28);
			}

			double lat = Double.parseDouble(c.getString(c
					.getColumnIndexOrThrow("orient_map_lat")));
			double lng = Double.parseDouble(c.getString(c
					.getColumnIndexOrThrow("orient_map_lng")));
			String title = c.getString(c.getColumnIndexOrThrow("name"));
			Bitmap bitmap = createFromViewForCommerce(Integer
					.valueOf(categoryID));

			MarkerOptions mo = new MarkerOptions()
					.position(new LatLng(lat, lng)).title(title)
					.snippet(snipped)
					.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			mo_list.add(mo);
		}
		c.close();

		return mo_list;

	}

	private void setCityMapPoi(String catId) {

		setMapPoi();
		centerOverlays();
		// The marker map and list are replaced on every call, so lookups only see markers added
		// for the latest category. mMarkersHashMap is not reset here and keeps entries for markers
		// from earlier calls.
		mCommercePoiMap = new HashMap<String, Marker>();
		mCPoiMarkers = new ArrayList<Marker>();

		categoryId = catId;

		// runApp already loads the restaurant marker options. This load covers calls made before
		// that point. They are never rebuilt afterwards, so a language change while the activity
		// lives keeps the old set.
		if (mMarkerOpRestaurations == null) {
			mMarkerOpRestaurations = loadMarkerOption("9");
		}

		// Category "0" shows restaurants too, and also starts the async task below for the other
		// commercial POIs. Category "9" stops after the restaurant markers.
		if (catId.equals("0") || catId.equals("9")) {
			StringBuilder sb1 = new StringBuilder();
			sb1.append("ac_id").append("=?");
			String[] args1 = { "9" };

			Cursor c = getContentResolver().query(CommercialPoi.CONTENT_URI,
					CommercialPoi.PROJECTION, sb1.toString(), args1, null);
			int count = c.getCount();
			c.moveToFirst();
			String cPoiId;
			String st_vip;
			Cursor c1;
			// marker options were loaded only for rows in the current language
			int moIndex = 0;
			// The cursor is advanced by hand on every path, including the skip branch. A new
			// continue that forgets moveToNext would read the same row again.
			for (int i = 0; i < count; i++) {
				if (!Locale.getDefault().getLanguage()
						.equals(c.getString(c.getColumnIndex("lang")))) {
					c.moveToNext();
					continue;
				}

				cPoiId = c.getString(c
						.getColumnIndexOrThrow("_id"));
				st_vip = c.getString(c
						.getColumnIndexOrThrow("vip"));

				String cGiftName = "";
				// Only rows with vip equal to "1" look up a gift name. All other markers carry an
				// empty string.
				if (st_vip.equals("1")) {
					c1 = getContentResolver().query(
							RestaurationDetails.CONTENT_URI,
							RestaurationDetails.PROJECTION,
							"_id=?",
							new String[] { cPoiId }, null);
					if (c1.getCount() > 0) {
						c1.moveToFirst();
						cGiftName = c1
								.getString(c1
										.getColumnIndexOrThrow("gift_name"));
					}
					c1.close();
				}

				// Walks mMarkerOpRestaurations in step with the rows here. This holds only because
				// both passes use the same "ac_id = 9" query and skip the same rows whose "lang"
				// differs from the device language. Any change to the filter or row order on
				// either side shifts the pairing, so markers get the wrong ids and gift names.
				MarkerOptions mo = mMarkerOpRestaurations.get(moIndex++);
				Marker mark = map.addMarker(mo);
				mCPoiMarkers.add(mark);
				mCommercePoiMap.put(cPoiId, mark);
				MyMarker myMarker = new MyMarker(mo.getTitle(), cGiftName,
						mo.getSnippet(), null, mo.getPosition().latitude, mo
								.getPosition().longitude, true, Integer
								.parseInt(cPoiId));
				mMarkersHashMap.put(mark, myMarker);

				c.moveToNext();
			}
			c.close();
		}

		if (!catId.equals("9")) {
			AddCommercePOIAsyncTask aTask = new AddCommercePOIAsyncTask(this,
					mCurrentTripMode, catId);
			aTask.execute(map);
		}
	}


	/**
	 * Returns true while a network is connecting as well as when it is connected, so a request may
	 * still fail right after a true result.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the commercial marker index from scratch. Every RestaurationDetails row with a
	 * non-zero trip_id is looked up by the same _id in CommercialPoi. A marker is added only when
	 * the POI's lang matches the device language, so rows in other languages are skipped.
	 */
	private void setVipCommercialPoi() {
		mCommercePoiMap = new HashMap<String, Marker>();
		mCPoiMarkers = new ArrayList<Marker>();
		String id_trip = String.valueOf(mCurrentTripId);
		String selection = "trip_id" + "!=?";
		String[] selectionArgs = { "0" };
		ContentResolver cr = getContentResolver();
		Cursor result = cr.query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION,
				selection, selectionArgs, null);
		try{
		while (result.moveToNext()) {
			
			String selection2 = "_id" + "=?";
			String id_poi = result.getString(result.getColumnIndex("_id"));
			String[] selectionArgs2 = { id_poi };
			
			String cGiftName = result.getString(result.getColumnIndexOrThrow("gift_name"));
			
			Cursor poi = cr.query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION, selection2, selectionArgs2, null);
			
			// A RestaurationDetails id with no CommercialPoi row adds no marker.
			if (poi.moveToFirst() && Locale.getDefault().getLanguage().equals(poi.getString(poi.getColumnIndex("lang")))) {
				
				
				String categoryID = poi.getString(poi.getColumnIndexOrThrow("ac_id"));
				String selectionPhoto = "poi_id" + "=?";
				String[] selectionArgsPhoto = {poi.getString(poi.getColumnIndexOrThrow("_id"))};
				Bitmap bm;
				Cursor photos = cr.query(CategoryPhoto.CONTENT_URI, CategoryPhoto.PROJECTION, selectionPhoto, selectionArgsPhoto , null);
				try{
					photos.moveToFirst();
					String fileName= photos.getString(photos.getColumnIndexOrThrow("miniature"));
					
					// Category 9 POIs that have an empty miniature use the bundled restaurant icon
					// at 54x54 instead of a file. Any failure here, including having no photo row,
					// leaves bm null, and the marker is still added.
					if ("9".equals(categoryID) && "".equals(fileName)) {
						Options options = new Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bm=(BitmapFactory.decodeResource(this.getResources(), R.drawable.restauranticon,options));
						bm=Bitmap.createScaledBitmap(bm, 54, 54, false);
					} else {
						String photoPath = Utils.getPoiPhotoPath(12L, 12L, fileName);
						Options options = new Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bm = (BitmapFactory.decodeFile(photoPath,options));
					}
				}
				catch(Exception e){
					bm=null;
				}
				finally{
					photos.close();
				}
	
	
				String podPoiDescription ;
				// Category 9 snippets list the sub-categories, with the stored "$" separators
				// shown as commas. Other categories show the shortened mode text, limited to 28
				// characters.
				if ("9".equals(categoryID)) {
					podPoiDescription = poi.getString(poi.getColumnIndexOrThrow("sub_categories")).replace("$", ",");
				} else {
					podPoiDescription = getPoiOverlayDesForCommerce(poi, 28);
				}
				double lat = Double.parseDouble(poi.getString(poi.getColumnIndexOrThrow("orient_map_lat")));
				double lng = Double.parseDouble(poi.getString(poi.getColumnIndexOrThrow("orient_map_lng")));
				String title = poi.getString(poi.getColumnIndexOrThrow("name"));
				
				
				// Integer.valueOf throws on a non-numeric ac_id, so ac_id must be a numeric
				// category id.
				Bitmap bitmap = createFromViewForCommerce(Integer.valueOf(categoryID));
				String cPoiId= poi.getString(poi.getColumnIndexOrThrow("_id"));
				Marker mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
						.title(title).snippet(podPoiDescription)
						.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				mCPoiMarkers.add(mark);
				mCommercePoiMap.put(cPoiId, mark);				
				// The last constructor argument is the POI _id parsed as an int, so _id must be
				// numeric.
				MyMarker myMarker = new MyMarker(title, cGiftName, podPoiDescription, bm, lat, lng,true,Integer.parseInt(selectionArgsPhoto[0]));
				mMarkersHashMap.put(mark, myMarker);
			}
			poi.close();
		}

		}finally{
		result.close();
		}

	}

	/**
	 * Maps a category number from -1 to 9 to its marker drawable. The base icon is 60x74, then it
	 * is rescaled by screen density: 100x124 at density 3 or more, 75x93 at 2 or more, and 50x62
	 * otherwise. Any other state leaves d null, and the cast below throws.
	 */
	public Bitmap createFromViewForCommerce(int state) {
		Drawable d = null;
		switch (state) {
		case -1: {
			d = getResources().getDrawable(R.drawable.food_bez);
		}
			break;
		case 0: {
			d = getResources().getDrawable(R.drawable.poi_star);
		}
			break;
		case 1: {
			d = getResources().getDrawable(R.drawable.muzeum_hi);
		}
			break;
		case 2: {
			d = getResources().getDrawable(R.drawable.lornetka_hi);
		}
			break;
		case 3: {
			d = getResources().getDrawable(R.drawable.party_hi);
		}
			break;
		case 4: {
			d = getResources().getDrawable(R.drawable.ciekawostki_hi);
		}
			break;
		case 5: {
			d = getResources().getDrawable(R.drawable.cafe_hi);
		}
			break;
		case 6: {
			d = getResources().getDrawable(R.drawable.tree_hi);
		}
			break;
		case 7: {
			d = getResources().getDrawable(R.drawable.pomnik_hi);
		}
			break;
		case 8: {
			d = getResources().getDrawable(R.drawable.maska_hi);
		}
			break;
		case 9: {
			d = getResources().getDrawable(R.drawable.food_hi);
		}
			break;

		}

		Bitmap bitmap = Bitmap.createScaledBitmap(
				((BitmapDrawable) d).getBitmap(), 60, 74, true);

		float scale = getResources().getDisplayMetrics().density;
		if (scale >= 3) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 100, 124, true);
		} else if (scale >= 2) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 75, 93, true);
		} else {
			bitmap = Bitmap.createScaledBitmap(bitmap, 50, 62, true);
		}
		return bitmap;
	}

	/**
	 * Returns the first length characters of the mode-specific text followed by "...". For
	 * example, with length 28 the result is 28 characters plus "...", so 31 in all.
	 */
	private String getPoiOverlayDesForCommerce(Cursor c, int length) {

		String s = "";
		try {
			// Only these four modes write s. Any other mode, or a null mode, ends with the empty
			// string; a null mode throws, and the empty catch swallows it.
			switch (mCurrentTripMode) {
			case SINGLE:
				// substring throws when the text is shorter than length. The catch below then
				// leaves s as "", so short or missing texts give an empty snippet instead of a
				// truncated one.
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_single")).substring(0,length)).append("...").toString();
				break;
			case COUPLE:
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_couple")).substring(0,length)).append("...").toString();
				break;
			case FRIENDS:
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_fiends")).substring(0,length)).append("...").toString();
				break;
			case FAMILY:
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_family")).substring(0,length)).append("...").toString();
				break;
			}
		} catch (Exception e) {
		}

		return s;

	}

	private void setPoiListCLM() {
		mCategoryPoisListCML = (ListView) mCategoryPoisListView
				.findViewById(R.id.cml_listCategoryPois);
		mCategoryPoisListCMLVip = (ListView) mCategoryPoisListView
				.findViewById(R.id.cml_listCategoryPoisVip);
		// Resets the list counter before each rebuild. The filter callbacks below set it to 0
		// instead.
		list_counter = 1;
		ArrayList<CommercialElement> vipList = getVipRestauration();
		ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);

		final CategoryPoisAdapter cpaVip = new CategoryPoisAdapter(this,
				vipRestaurationPosition, vipList);
		final CategoryPoisAdapter cpa = new CategoryPoisAdapter(this,
				elseCommercialPoiPosition, elseList);
		final ScrollView scroll = (ScrollView) mCategoryPoisListView
				.findViewById(R.id.scrollv);
		final Spinner sp_subcategory = (Spinner) mCategoryPoisListView
				.findViewById(R.id.sp_subcategory);
		final LinearLayout linearLayout = (LinearLayout) mCategoryPoisListView
				.findViewById(R.id.clinearlayout);
		// Removes the previous scroll listener first. Without this, every rebuild would add
		// another one to the same ViewTreeObserver.
		if (onSCListener != null)
			scroll.getViewTreeObserver().removeOnScrollChangedListener(
					onSCListener);
		onSCListener = new onScrollChangedListener(sp_subcategory, linearLayout, scroll, cpa, mCategoryPoisListCML);
		scroll.getViewTreeObserver().addOnScrollChangedListener(onSCListener);
		scroll.fullScroll(ScrollView.FOCUS_UP);
		final TextView tv_withgift = (TextView) mCategoryPoisListView
				.findViewById(R.id.cml_restauration_with_gift);
		final TextView tv_else = (TextView) mCategoryPoisListView
				.findViewById(R.id.cml_else_restauration);

		if ("9".equals(categoryFromCategoryListId)) {
			// Spinner setup fires onItemSelected once on its own. This flag makes that first call
			// only clear the flag, so the lists built above are not rebuilt a second time.
			firstFilter = true;
			ArrayAdapter<String> adapterType = new ArrayAdapter<String>(MainActivity.this,
					android.R.layout.simple_spinner_item, sub_categories);
			adapterType
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_subcategory.setAdapter(adapterType);
			sp_subcategory.setVisibility(View.VISIBLE);

			sp_subcategory
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							if (!firstFilter) {
								list_counter = 0;
								ArrayList<CommercialElement> vipList = getVipRestauration();
								ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
								// Position 0 means no sub-category filter, so the full position
								// lists are restored.
								if (position != 0) {
									ArrayList<String> filteredVip = filterSubCategories(
											sub_categories.get(position),
											vipRestaurationPosition,
											vipList);
									cpaVip.update(filteredVip);
									ArrayList<String> filteredElse = filterSubCategories(
											sub_categories.get(position),
											elseCommercialPoiPosition,
											elseList);
									cpa.update(filteredElse, elseList);
									setListViewHeightBasedOnChildren(mCategoryPoisListCML);
									setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
									if (filteredElse.size() == 0) {
										tv_else.setVisibility(View.GONE);
									} else {
										tv_else.setVisibility(View.VISIBLE);

									}
									// When no VIP entries match, both headers are hidden, even if
									// other entries remain.
									if (filteredVip.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else {
										tv_withgift.setVisibility(View.VISIBLE);

									}
								} else {
									cpaVip.update(vipRestaurationPosition);
									cpa.update(elseCommercialPoiPosition,
											elseList);
									setListViewHeightBasedOnChildren(mCategoryPoisListCML);
									setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
									if (elseCommercialPoiPosition.size() == 0) {
										tv_else.setVisibility(View.GONE);
									} else {
										tv_else.setVisibility(View.VISIBLE);

									}
									if (vipRestaurationPosition.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else {
										tv_withgift.setVisibility(View.VISIBLE);
									}
								}
								scroll.fullScroll(ScrollView.FOCUS_UP);
							} else {
								firstFilter = false;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}

					});

			if ((vipRestaurationPosition.size() > 0)) {
				tv_withgift.setVisibility(View.VISIBLE);
				if (elseCommercialPoiPosition.size() > 0) {
					tv_else.setVisibility(View.VISIBLE);
				} else {
					tv_else.setVisibility(View.GONE);
				}

			} else {
				tv_withgift.setVisibility(View.GONE);
				tv_else.setVisibility(View.GONE);
			}
			mCategoryPoisListCMLVip.setVisibility(View.VISIBLE);

		} else {
			sp_subcategory.setVisibility(View.GONE);
			sp_subcategory.setVisibility(View.GONE);
			tv_withgift.setVisibility(View.GONE);
			tv_else.setVisibility(View.GONE);
			mCategoryPoisListCMLVip.setVisibility(View.GONE);

		}
		final EditText et_search = (EditText) mCategoryPoisListView
				.findViewById(R.id.cml_search_category_poi_edit);
		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean action = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					list_counter = 0;
					ArrayList<String> filteredVip = new ArrayList<String>();
					// The VIP list is searched only for category 9. Elsewhere, filteredVip stays
					// empty and hides the VIP header.
					if (categoryFromCategoryListId.equals("9")) {
						ArrayList<CommercialElement> vipList = getVipRestauration();
						filteredVip = filterCommercialPoiName(
								et_search.getText().toString(),
								vipRestaurationPosition,
								vipList);
					}
					cpaVip.update(filteredVip);
					ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
					ArrayList<String> filteredElse = filterCommercialPoiName(
							et_search.getText().toString(),
							elseCommercialPoiPosition,
							elseList);

					cpa.update(filteredElse, elseList);
					setListViewHeightBasedOnChildren(mCategoryPoisListCML);
					setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
					if (filteredElse.size() == 0) {
						tv_else.setVisibility(View.GONE);
					} else {
						tv_else.setVisibility(View.VISIBLE);

					}
					if (filteredVip.size() == 0) {
						tv_withgift.setVisibility(View.GONE);
						tv_else.setVisibility(View.GONE);
					} else {
						tv_withgift.setVisibility(View.VISIBLE);

					}
					scroll.fullScroll(ScrollView.FOCUS_UP);
					action = true;

				}
				return action;
			}
		});
		mCategoryPoisListCML.setAdapter(cpa);
		mCategoryPoisListCMLVip.setAdapter(cpaVip);

		// These ListViews sit inside a ScrollView, so their heights are set from their children
		// after the adapters are attached.
		setListViewHeightBasedOnChildren(mCategoryPoisListCML);
		setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
		mCategoryPoisListCML.setOnItemClickListener(new CategoryPoiListListener());
		mCategoryPoisListCMLVip.setOnItemClickListener(new CategoryPoiListListener());
	}

	/**
	 * Sends the user id with city 1 and the app suffix as a fire-and-forget post. No listener is
	 * registered for the result.
	 */
	public void postAddUserTrip() {
		HashMap<String, String> data = new HashMap<String, String>();
			data.put("email", getUserUniqueId());
			data.put("city_id", String.valueOf(Constants.CURRENT_CITY_ID));
			data.put("trip_idapp", Constants.APP_IDENTITY);

			AsyncHttpPostUtils asyncHttpPostUtils = new AsyncHttpPostUtils(data);
			asyncHttpPostUtils.setSendingData(true);
			asyncHttpPostUtils.execute("https://tctrips.example/api/addusertrip");
	}

	/**
	 * Fetches the trips for a city, sorts them by name, and shows them for the current mode. The
	 * modes map to indexes: SINGLE=0, COUPLE=1, FAMILY=2, FRIENDS=3. The same index is passed to
	 * both removeActualTrip and the adapter.
	 */
	public void downloadMoreTrips(final Long cityId) {
		MoreTripsAsyncHttpPostUtils async = new MoreTripsAsyncHttpPostUtils();
		//ProgressDialog
		ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("uaktualniam wycieczki");
		// The dialog cannot be cancelled, so it stays until the async task dismisses it.
		pd.setCancelable(false);
		
		async.setProgressDialog(pd);
		async.setCityId(cityId);
		async.setMoreTripsDataDownloadListener(new MoreTripsAsyncHttpPostUtils.MoreTripsDataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(final Object data) {
				/* NIE WYSWIETLAM AKTUALNEJ */
				mTripsFromMoreTripsList = (ArrayList<MoreTripsListItemDto>) data;
				// Sorting by name throws NullPointerException if any trip has a null name.
				Collections
				.sort(mTripsFromMoreTripsList,
						new Comparator<MoreTripsListItemDto>() {
							@Override
							public int compare(
									MoreTripsListItemDto result1,
									MoreTripsListItemDto result2) {
								return result1.getName().compareTo(
										result2.getName());
							}
						});
				
				if (mCurrentTripMode.equals(TripMode.SINGLE)) {

					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 0), 0));
				}
				if (mCurrentTripMode.equals(TripMode.COUPLE)) {
					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 1), 1));
				}
				if (mCurrentTripMode.equals(TripMode.FAMILY)) {
					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 2), 2));
				}
				if (mCurrentTripMode.equals(TripMode.FRIENDS)) {
					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 3), 3));
				}
			}

			@Override
			public void dataDownloadFailed() {

			}
		});
		// This argument is passed to execute as is. The city is given through setCityId above.
		async.execute("3");
	}

	public void postGetUserTrips() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("email", getUserUniqueId());
		data.put("city_id", String.valueOf(Constants.CURRENT_CITY_ID));

		AsyncHttpPostUtils aSyncHttpPostUtils = new AsyncHttpPostUtils(data);
		aSyncHttpPostUtils.setSendingData(false);
		aSyncHttpPostUtils
				.setDataDownloadListener(new AsyncHttpPostUtils.DataDownloadListener() {
					@Override
					public void dataDownloadedSuccessfully(Object data) {
						mUserTrips = (JSONObject) data;
						// pomijam zapisywanie do bazy, tylko pobieram z serwera
						Log.d("MainActivity", "odebrane wycieczki "+data.toString()+" dla usera "+getUserUniqueId());
					}

					@Override
					public void dataDownloadFailed() {
						// On failure an empty object is stored, so readers of mUserTrips get an
						// empty value instead of a stale one, provided this callback has run.
						mUserTrips = new JSONObject();
					}
				});
		aSyncHttpPostUtils.execute("https://tctrips.example/api/getusertrips");
	}
	
	

	public String getDeviceUniqueId() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, androidId;
		// Concatenating with "" turns a null device id into the string "null" instead of throwing,
		// so hashCode below always has a value.
		tmDevice = "" + tm.getDeviceId();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// Builds the id from the two hashes rather than the raw values: the ANDROID_ID hash
		// becomes the high 64 bits and the device-id hash is shifted into the upper half of the
		// low 64 bits, so its lower 32 bits are always zero. The same inputs always give the same
		// UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32));
		return deviceUuid.toString();

	}

	/**
	 * Returns the first account name that matches an email pattern. If none does, it falls back to
	 * the device-derived UUID. The server calls send this value in the "email" field, so the
	 * fallback id is sent in its place.
	 */
	public String getUserUniqueId() {
		Account[] accounts;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		accounts = AccountManager.get(getApplicationContext()).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return getDeviceUniqueId();
	}

/**
 * Implements LocationListener, but the callbacks below are empty, so lastUserLocation is only ever
 * set from outside these methods.
 */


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
	 * trip name (tripName), guide true, voice false and trip type 3. Rows are removed only when
	 * the current trip mode matches tripType (SINGLE=0, COUPLE=1, FAMILY=2, FRIENDS=3); for any
	 * other combination the list comes back as it was.
	 */
	private ArrayList<MoreTripsListItemDto> removeActualTrip(ArrayList<MoreTripsListItemDto> tripList, int tripType)
	{ //Remove current trip of the list
		ArrayList<MoreTripsListItemDto> returnTripList;
		returnTripList = tripList;
		int i;
		MoreTripsListItemDto temp = new MoreTripsListItemDto();
		temp.setName(tripName);
		temp.setVoice(false);
		temp.setGuide(true);
		temp.setTripType(Constants.CURRENT_TRIP_TYPE);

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
		String s = constraint.toLowerCase();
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
				if (dataNames.toLowerCase().contains(s))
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
		String s = constraint.toLowerCase();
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
				if (dataNames.toLowerCase().contains(s))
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
			vipCursor.close();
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
			vipCursor.close();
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
		vipCursor.close();
		return celement_list;
	}

	public ArrayList<CommercialElement> getElseRestauration(String categoryId) {
        ArrayList<CommercialElement> celement_list = new ArrayList<CommercialElement>();
        // Reset on every call so the positions the caller reads always match the list returned by
        // this call.
        elseCommercialPoiPosition = new ArrayList<String>();

        final Uri cCUri;
        final String whereCats;
        final String[] whereCatsArgs;
        Cursor cCategory = null;

        boolean toFar = false;

        // A categoryId of "0" lists every commercial POI sorted by name, VIP rows included. Any
        // other id lists only the non-VIP rows of that category, in provider order.
        if ("0".equals(categoryId)) {
            cCUri = CommercialPoi.CONTENT_URI;
            whereCats = null;
            whereCatsArgs = null;
            cCategory = getContentResolver().query(cCUri, CommercialPoi.PROJECTION, null, null, "name ASC");
        } else {
            cCUri = CommercialPoi.CONTENT_URI;
            whereCats = "ac_id" + "=? and " + "vip" + "=?";
            whereCatsArgs = new String[]{categoryId, "0"};
            cCategory = getContentResolver().query(cCUri, CommercialPoi.PROJECTION, whereCats, whereCatsArgs, null);
        }

        String name;
        String distance;
        String subCategories;
        Bitmap bitmap;
        Map<String, Integer> hashMap = new HashMap<String, Integer>();

        int i = 0;

        if (lastUserLocation != null) {
            // The search radius grows with list_counter in steps of 750 m: 1 gives 750, 2 gives
            // 1500 and 3 gives 2250. At 4 (3000) or at 0 it widens to 500000 m, and the counter
            // restarts at 0.
            int maxDistance = list_counter*Constants.LIST_DISTANCE;

            if(maxDistance == 0 || maxDistance >= Constants.LIST_MAX_DISTANCE) {
                maxDistance = 500000;
                list_counter = 0;
            }

            while (cCategory.moveToNext()) {
                String id = cCategory.getString(cCategory.getColumnIndex("_id"));
                String custom_category_id = cCategory.getString(cCategory.getColumnIndex("ac_id"));
                String vip = cCategory.getString(cCategory.getColumnIndex("vip"));

                Location poiDistance = new Location("");
                poiDistance.setLatitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lat"))));
                poiDistance.setLongitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lng"))));

                int meters = (int) lastUserLocation.distanceTo(poiDistance);

                // A single POI more than 100 km away ends distance mode. The unsorted fallback
                // below then rebuilds the list from scratch, and rows already collected here are
                // dropped.
                if (meters > 100000) {
                    toFar = true;
                    break;
                }

                // When the query returns fewer than 20 rows, every row is kept whatever the
                // radius.
                if (meters < maxDistance || cCategory.getCount() < Constants.LIST_MIN_COUNT) {
                    name = cCategory.getString(cCategory.getColumnIndex("name"));
                    distance = String.valueOf(meters);
                    // The key is the row's index in celement_list, so sorting by value yields list
                    // indices ordered nearest first.
                    hashMap.put(String.valueOf(i), meters);

                    bitmap = getBitmapForCommercialPoi(id, custom_category_id);

                    // Category "9" rows show their sub-categories joined with commas instead of
                    // "$". Only VIP rows among them can carry a gift line.
                    if (custom_category_id.equals("9")) {
                        String categories = cCategory.getString(cCategory.getColumnIndexOrThrow("sub_categories"));
                        categories = categories.replace("$", ",");
                        subCategories = categories;

                        String gift_name = "";
                        if (vip.equals("1")) {
                            Cursor rDetails = getContentResolver().query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION, "_id" + "=?", new String[]{id}, null);

                            // A gift line is shown only when exactly one details row matches the
                            // POI id. Otherwise gift_name stays empty.
                            if (rDetails.getCount() == 1 && rDetails.moveToFirst()) {
                                gift_name = rDetails.getString(rDetails.getColumnIndexOrThrow("gift_name"));

                                // Names over 40 characters are cut to their first 40 and
                                // followed by "...". Every non-empty gift gets the "Gift: "
                                // prefix.
                                if (gift_name.length() > 40) {
                                    gift_name = gift_name.substring(0, 40) + "...";
                                    gift_name = "Gift: " + gift_name;
                                } else {
                                    gift_name = "Gift: " + gift_name.concat("");
                                }

                            }
                            rDetails.close();
                        } else {
                            gift_name = "";
                        }

                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, gift_name);
                        celement_list.add(element);
                    } else {
                        subCategories = getPoiOverlayDesForCommerce(cCategory, 40);
                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, "");
                        celement_list.add(element);
                    }

                    i++;
                }
            }
            if(!toFar) {
                // Ascending order, so position 0 holds the nearest POI.
                elseCommercialPoiPosition = sortByComparator(hashMap, true);
                cCategory.close();
                return celement_list;
            }
        }

        if(lastUserLocation == null || toFar) {
            // Start the unsorted list over from the first row
            celement_list.clear();
            // Rewinds the cursor, because the distance loop may already have walked part or all of
            // it.
            cCategory.moveToPosition(-1);

            // Paging works in blocks of 20 rows: counter 1 shows 20 and counter 2 shows 40. Once
            // the block reaches the row count, or the counter is 0, all rows are shown and the
            // counter restarts at 0.
            int maxCount = list_counter*Constants.LIST_MIN_COUNT;

            if(maxCount == 0 || maxCount >= cCategory.getCount()) {
                maxCount = cCategory.getCount();
                list_counter = 0;
            }

            i = 0;
            while (cCategory.moveToNext()) {
                if(i < maxCount) {
                    String id = cCategory.getString(cCategory.getColumnIndex("_id"));
                    String custom_category_id = cCategory.getString(cCategory.getColumnIndex("ac_id"));
                    String vip = cCategory.getString(cCategory.getColumnIndex("vip"));

                    name = cCategory.getString(cCategory.getColumnIndex("name"));
                    distance = "";

                    bitmap = getBitmapForCommercialPoi(id, custom_category_id);

                    if (custom_category_id.equals("9")) {
                        String sub_categories = cCategory.getString(cCategory.getColumnIndexOrThrow("sub_categories"));
                        sub_categories = sub_categories.replace("$", ",");
                        subCategories = sub_categories;

                        String gift_name = "";
                        if (vip.equals("1")) {
                            Cursor rDetails = getContentResolver().query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION, "_id" + "=?", new String[]{id}, null);

                            if (rDetails.getCount() == 1 && rDetails.moveToFirst()) {
                                gift_name = rDetails.getString(rDetails.getColumnIndexOrThrow("gift_name"));

                                if (gift_name.length() > 40) {
                                    gift_name = gift_name.substring(0, 40) + "...";
                                    gift_name = "Gift: " + gift_name;
                                } else {
                                    gift_name = "Gift: " + gift_name.concat("");
                                }

                            }
                            rDetails.close();
                        } else {
                            gift_name = "";
                        }

                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, gift_name);
                        celement_list.add(element);
                    } else {
                        subCategories = getPoiOverlayDesForCommerce(cCategory, 40);
                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, "");
                        celement_list.add(element);
                    }

                    // In this mode positions follow cursor order, so each one equals its index in
                    // celement_list.
                    elseCommercialPoiPosition.add(String.valueOf(i));

                    i++;
                }
            }
        }
        cCategory.close();
        return celement_list;
    }

    /**
     * Returns only the keys, ordered by their values: ascending when order is true, descending
     * otherwise. Equal values keep the iteration order of the source map, which for a HashMap is
     * unspecified.
     */
    private ArrayList<String> sortByComparator(Map<String, Integer> unsortMap, final boolean order)
    {

        List<Entry<String, Integer>> list = new LinkedList<Entry<String, Integer>>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Entry<String, Integer>>()
        {
            public int compare(Entry<String, Integer> o1,
                               Entry<String, Integer> o2)
            {
                if (order)
                {
                    return o1.getValue().compareTo(o2.getValue());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        ArrayList<String> sortedMap = new ArrayList<String>();
        for (Entry<String, Integer> entry : list)
        {
            sortedMap.add(entry.getKey());
        }

        return sortedMap;
    }

    /**
     * Same ordering as sortByComparator, but it keeps the values too. The LinkedHashMap preserves
     * the sorted order on iteration.
     */
    private Map<String, Integer> sortByComparatorHashMap(Map<String, Integer> unsortMap, final boolean order)
    {

        List<Entry<String, Integer>> list = new LinkedList<Entry<String, Integer>>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Entry<String, Integer>>()
        {
            public int compare(Entry<String, Integer> o1,
                               Entry<String, Integer> o2)
            {
                if (order)
                {
                    return o1.getValue().compareTo(o2.getValue());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        // Keeps the sorted order of the entries
        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        for (Entry<String, Integer> entry : list)
        {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

	/**
	 * Collects restaurant POIs (ac_id "9") that lie within 500 m of the fixed point l2, sorted
	 * nearest first. Distances are measured from l2, not from the user, though nothing is
	 * collected unless a user location is known. The result is only logged.
	 */
	public void getRestaurationPoi() {
		String id;
		final String[] par = new String[1];
		String poiId;

        final Uri cCUri;
        final String whereCats;
        final String[] whereCatsArgs;
        Cursor cCategory = null;

        cCUri = CommercialPoi.CONTENT_URI;
        whereCats = "ac_id" + "=?";
        whereCatsArgs = new String[]{"9"};
        cCategory = getContentResolver().query(cCUri, CommercialPoi.PROJECTION, whereCats, whereCatsArgs, null);

		Map<String, Integer> hashMap = new HashMap<String, Integer>();
		ArrayList<String> lhashMap;

		while (cCategory.moveToNext()) {

			id = cCategory.getString(cCategory.getColumnIndex("_id"));
			poiId = id;
			par[0] = poiId;

			Location poiDistance = new Location(""); //provider name is unecessary
			poiDistance.setLatitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lat"))));
			poiDistance.setLongitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lng"))));

			// Set loc2_Latitude & loc2_Longitude
			Location l2 = new Location(""); //provider name is unecessary
			l2.setLatitude(52.2262375);
			l2.setLongitude(21.0217179);

			Location l3 = new Location("");
			l3.setLatitude(52.2236695);
			l3.setLongitude(21.0172885);

			if (lastUserLocation != null) {
				int meters = (int) l2.distanceTo(poiDistance);
				int meters1 = (int) l3.distanceTo(poiDistance);

				// The bound is inclusive, so a POI exactly 500 m away is counted.
				if (meters <= 500) {
					hashMap.put(poiId, meters);
				}

			}
		}
		cCategory.close();
		lhashMap = sortByComparator(hashMap, true);
		if (lhashMap.size() > 0) {
			Log.i("TAG", String.valueOf(lhashMap.size()));
		}
	}

	/**
	 * For every restaurant whose expiration_date ("yyyy-MM-dd HH:mm", read in the device time
	 * zone) has passed, this deletes its details and photos and sets vip to "0" on the POI. That
	 * POI then reappears in non-VIP category lists.
	 */
	private void CheckVipChange() {

        final Cursor c = getContentResolver().query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION, null, null, null);
        while (c.moveToNext()) {
            final String id = c.getString(c.getColumnIndex("_id"));
            String rest_exp_date = c.getString(c.getColumnIndex("expiration_date"));

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date strDate = sdf.parse(rest_exp_date);

                if (new Date().after(strDate)) {
                    // Details and photos are removed before the vip flag is cleared. If the update
                    // fails, the POI stays marked VIP with no details row, and it then shows no
                    // gift line.
                    getContentResolver().delete(RestaurationDetails.CONTENT_URI, "_id" + "=?", new String[]{id});
                    getContentResolver().delete(CategoryPhoto.CONTENT_URI, "poi_id" + "=?", new String[]{id});

                    ContentValues cv = new ContentValues();
                    cv.put("vip", "0");

                    getContentResolver().update(CommercialPoi.CONTENT_URI, cv, "_id" + "=?", new String[]{id});
                }

            } catch (final ParseException e) {
                // An unparseable date only logs and skips that row. Any other exception is
                // swallowed, so one bad row never stops the loop.
                Log.e("MainActivity", e.getMessage().toString());
            } catch (Exception e) {
                //ignore it
            }
        }
	}

    @Override
    protected void onStop() {
        // Ends the analytics session opened in onStart. The two calls must stay paired on the same
        // lifecycle steps.
        FlurryAgent.onEndSession(this);

        super.onStop();
    }

    @Override
    protected void onStart() {
        // The session key comes from string resources, so each build flavour can supply its own.
        FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));

        super.onStart();
    }

    /**
     * Returns the distance in metres from a fixed point to every POI, keyed by POI name and
     * ordered nearest first. POIs sharing a name collapse into one entry holding the last distance
     * read.
     */
    private Map<String, Integer> getDistance() {
        String id;
        ArrayList<String> listPoiId;
        Map<String,Integer> hashMap;
        Location poiDistance;
        Location poiDistanceFrom;
        Cursor poiC = getContentResolver().query(Poi.CONTENT_URI, Poi.PROJECTION, null, null, null);
        listPoiId = new ArrayList<String>();

        poiDistanceFrom = new Location(""); //provider name is unecessary
        poiDistanceFrom.setLatitude(52.2301377);
        poiDistanceFrom.setLongitude(21.0026637);

        double latitude;
        double longitude;
        int distance;
        hashMap = new HashMap<String,Integer>();

        while(poiC.moveToNext()) {
            id = poiC.getString(poiC.getColumnIndex("name"));

            latitude = Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lat")));
            longitude = Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lng")));

            poiDistance = new Location(""); //provider name is unecessary
            poiDistance.setLatitude(latitude);
            poiDistance.setLongitude(longitude);

            distance = (int)poiDistanceFrom.distanceTo(poiDistance);

            hashMap.put(id, distance);
            // The map is re-sorted after each insert. Only the ordering after the final row
            // matters to the caller.
            hashMap = sortByComparatorHashMap(hashMap, true);
        }

        Log.i("DONE", "CHECKED");

        return hashMap;
    }

	/****** OnTabChangeListeners **********************************************/

	private class AboutCityListener implements OnClickListener {
		@Override
		public void onClick(View v) {
            // Leaving for a top-level tab resets the back-navigation depth to BACK_HOME.
            back_pos = Constants.BACK_HOME;
			mTabHost.setCurrentTab(0);
			// The tab content is pointed at the about-city view, but that view is hidden right
			// after. The category list is what the user actually sees.
			mTab1.setContent(mAboutCityView.getId());

			mAboutCityView.setVisibility(View.GONE);
			mTripRatingView.setVisibility(View.INVISIBLE);

			mCategoryView.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.VISIBLE);
			mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
			mStartMapView.setVisibility(View.INVISIBLE);
			mTripView.setVisibility(View.INVISIBLE);
			mPreparationToTripView.setVisibility(View.INVISIBLE);
			mQuestionView.setVisibility(View.INVISIBLE);
			mPoiRouteView.setVisibility(View.INVISIBLE);
            // A new DefaultBack replaces whatever back handler a deeper screen installed.
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText("GUIDE " + cityName);
            mCategoryPoisView.setVisibility(View.INVISIBLE);
		}
	}

    private class AboutTripListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            back_pos = Constants.BACK_HOME;

            // Switches the tab content before changing visibility, so the about-trip view is the
            // one shown when the tab is selected below.
            mTab1.setContent(mAboutTripView.getId());
            mTripRatingView.setVisibility(View.INVISIBLE);

            mAboutTripView.setVisibility(View.VISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
            mStartMapView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);

            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);

            // Selecting the tab last means the views are already in their final visibility state
            // when the tab redraws.
            mTabHost.setCurrentTab(0);
        }
    }

/**
 * Screen for browsing a category's points of interest and opening one of them. The lists, the
 * detail view and the header all live in one layout and are switched by visibility; back_pos
 * records which screen is showing so the back handler knows where to return.
 */

	private class CategoriesListListener implements AdapterView.OnItemClickListener {

		private ArrayAdapter<String> adapterType;

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Reset to 1 on each category open. The spinner and search handlers set it to 0 once
			// the user has filtered the list.
			list_counter = 1;
			mAboutCityView.setVisibility(View.GONE);
			back_pos = Constants.BACK_CITY_GUIDE;
			mAndGift.setVisibility(View.VISIBLE);
			mHeaderLeftButton.setVisibility(View.VISIBLE);
			mCategoryParent = parent;
			mCategoryPosition = position;

			// Position 0 is the about-city entry rather than a category row, so it has no category
			// columns to read.
			if (mCategoryPosition != 0) {
				mCategoryPoisList = (ListView) mCategoryPoisView
						.findViewById(R.id.listCategoryPois);
				mCategoryPoisListVip = (ListView) mCategoryPoisView
						.findViewById(R.id.listCategoryPoisVip);
				mCategoryView.setVisibility(View.INVISIBLE);
				mCategoryPoisView.setVisibility(View.VISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);

				// The parent adapter is cursor-backed. The returned cursor is already positioned
				// on the clicked row, so it must be read here, before the adapter moves it.
				Cursor categoryCursor = (Cursor) parent
						.getItemAtPosition(mCategoryPosition);
				TextView tv = (TextView) mCategoryPoisView
						.findViewById(R.id.category_title);
				tv.setText(categoryCursor.getString(categoryCursor
						.getColumnIndexOrThrow("acn_name")));
				Button categoryInfoButton = (Button) mCategoryPoisView
						.findViewById(R.id.categoryInfoButton);
				// Captured as a final copy because the dialog's click listener runs later, when
				// the cursor may point at another row.
				final String categoryInfoText = categoryCursor
						.getString(categoryCursor
								.getColumnIndexOrThrow("abcc_text"));

				categoryInfoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						View view = View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);

						builder.setView(view);

						TextView tt = (TextView)view.findViewById(R.id.title);
						TextView tv = (TextView)view.findViewById(R.id.text);
						tv.setGravity(Gravity.TOP|Gravity.LEFT);
						tt.setText(R.string.Introduction);
						tv.setText(categoryInfoText);
						builder.setPositiveButton(R.string.ok, null);
						builder.show();
					}
				});
				final String catId = categoryCursor.getString(categoryCursor
						.getColumnIndexOrThrow("_id"));
				final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rootScroll);
				final ScrollView scroll = (ScrollView) mCategoryPoisView.findViewById(R.id.scrollv);
				// The scroll view is reused across categories, so it is sent back to the top.
				// Otherwise a new list would open at the previous offset.
				scroll.fullScroll(ScrollView.FOCUS_UP);
				Spinner sp_subcategory = (Spinner) mCategoryPoisView
						.findViewById(R.id.sp_subcategory);

				// Setup category logo
				String photoPathSingle = Utils.getTripPhotoPath(0, Long.valueOf(catId), "photo.jpg");
				ImageView icon = (ImageView) mCategoryPoisView
						.findViewById(R.id.categoryLogo);
				icon.setBackgroundResource(R.drawable.transparent_drawable);
				// No dithering, and purgeable with shared input, so the system may reclaim the
				// logo's pixels under memory pressure. decodeFile returns null if the file is
				// missing, which leaves the icon empty.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inDither = false;
				o.inPurgeable = true;
				o.inInputShareable = true;

				Bitmap bm = BitmapFactory.decodeFile(photoPathSingle, o);

				icon.setImageBitmap(bm);

				Button mapButton = (Button) mCategoryPoisView
						.findViewById(R.id.categoryListToMap);

				// Saved in a field because the search and spinner handlers read the current
				// category id from here, not from the cursor.
				categoryFromCategoryListId = catId;

				mapButton.setOnClickListener(new CityMapCategoryListener());
				lastCategoryId = catId;
				Log.d("MainActivity", "lastCategoryId" + catId);

				// Both lists are built before their adapters. The adapters take the id lists
				// vipRestaurationPosition and elseCommercialPoiPosition, and this order relies on
				// those lists having been filled first.
				final ArrayList<CommercialElement> vipList = getVipRestauration();
				final ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);

				final CategoryPoisAdapter cpaVip = new CategoryPoisAdapter(
						MainActivity.this, vipRestaurationPosition, vipList);
				final CategoryPoisAdapter cpa = new CategoryPoisAdapter(
						MainActivity.this, elseCommercialPoiPosition, elseList);

				final TextView tv_withgift = (TextView) mCategoryPoisView
						.findViewById(R.id.restauration_with_gift);
				final TextView tv_else = (TextView) mCategoryPoisView
						.findViewById(R.id.else_restauration);

				// The scroll view outlives each click. Removing the old listener first keeps
				// scroll events from reaching adapters of a category that is no longer shown.
				if (onSCListener != null)
					scroll.getViewTreeObserver().removeOnScrollChangedListener(
							onSCListener);

				onSCListener = new onScrollChangedListener(
						sp_subcategory, linearLayout, scroll, cpa,
						mCategoryPoisList);
				scroll.getViewTreeObserver().addOnScrollChangedListener(
						onSCListener);

				// Only category "9" has the gift (VIP) list and the sub-category spinner. Every
				// other category hides both headers and the VIP list.
				if (catId.equals("9")) {
					// Calling setAdapter fires onItemSelected once for position 0. This flag makes
					// that first call skip filtering.
					firstFilter = true;
					mCategoryPoisListVip.setVisibility(View.VISIBLE);
					adapterType = new ArrayAdapter<String>(
							MainActivity.this,
							android.R.layout.simple_spinner_item, sub_categories);
					adapterType
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_subcategory.setAdapter(adapterType);
					sp_subcategory.setVisibility(View.VISIBLE);
					sp_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							// Filtering always starts again from freshly queried lists, so
							// choosing another sub-category never narrows an already filtered
							// result.
							if (firstFilter)
								firstFilter = false;
							else {
								list_counter = 0;
								final ArrayList<CommercialElement> vipList = getVipRestauration();
								final ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
								// Position 0 means no sub-category filter, so the full id lists
								// are restored.
								if (position != 0) {
									ArrayList<String> filteredVip = filterSubCategories(
											sub_categories.get(position),
											vipRestaurationPosition, vipList);
									cpaVip.update(filteredVip);

									ArrayList<String> filteredElse = filterSubCategories(
											sub_categories.get(position),
											elseCommercialPoiPosition, elseList);
									cpa.update(filteredElse, elseList);

									// The lists sit inside a ScrollView, so their height has to be
									// set again after every data change or rows would be clipped.
									setListViewHeightBasedOnChildren(mCategoryPoisList);
									setListViewHeightBasedOnChildren(mCategoryPoisListVip);

									if (filteredElse.size() == 0)
										tv_else.setVisibility(View.GONE);
									else
										tv_else.setVisibility(View.VISIBLE);
									// With no VIP matches both headers are hidden, even when other
									// matches exist, so the "else" header never shows without the
									// gift header above it.
									if (filteredVip.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else
										tv_withgift.setVisibility(View.VISIBLE);
								} else {
									cpaVip.update(vipRestaurationPosition);
									cpa.update(elseCommercialPoiPosition,
											elseList);
									setListViewHeightBasedOnChildren(mCategoryPoisList);
									setListViewHeightBasedOnChildren(mCategoryPoisListVip);

									if (elseCommercialPoiPosition.size() == 0)
										tv_else.setVisibility(View.GONE);
									else
										tv_else.setVisibility(View.VISIBLE);
									if (vipRestaurationPosition.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else
										tv_withgift.setVisibility(View.VISIBLE);
								}
								scroll.fullScroll(ScrollView.FOCUS_UP);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});

					 // Initial header state for category 9 before any filtering. The "else" header
					 // shows only together with the gift header.
					 if (vipRestaurationPosition.size() > 0) {
					 tv_withgift.setVisibility(View.VISIBLE);
					 if (elseCommercialPoiPosition.size() > 0)
					 tv_else.setVisibility(View.VISIBLE);
					 else
					 tv_else.setVisibility(View.GONE);
					 } else {
					 tv_withgift.setVisibility(View.GONE);
					 tv_else.setVisibility(View.GONE);
					 }

				} else {
					sp_subcategory.setVisibility(View.GONE);
					tv_withgift.setVisibility(View.GONE);
					tv_else.setVisibility(View.GONE);
					mCategoryPoisListVip.setVisibility(View.GONE);
				}

				final EditText et_search = (EditText) mCategoryPoisView
						.findViewById(R.id.search_category_poi_edit);
				et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				et_search.setText("");
				et_search
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								// Only the search action is handled. Returning false for other
								// actions leaves them to the default editor behaviour.
								if (actionId == EditorInfo.IME_ACTION_SEARCH) {
									list_counter = 0;
									ArrayList<String> defaultPos = new ArrayList<String>();
									// Outside category 9 the VIP adapter gets an empty list, so
									// only the else list shows results.
									ArrayList<String> filteredVip = defaultPos;

									if (categoryFromCategoryListId
											.equals("9")) {
										final ArrayList<CommercialElement> vipList = getVipRestauration();
										filteredVip = filterCommercialPoiName(
												et_search.getText().toString(),
												vipRestaurationPosition,
												vipList);
									}
									cpaVip.update(filteredVip);

									final ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
									ArrayList<String> filteredElse = filterCommercialPoiName(
											et_search.getText().toString(),
											elseCommercialPoiPosition,
											elseList);
									cpa.update(filteredElse, elseList);

									setListViewHeightBasedOnChildren(mCategoryPoisList);
									setListViewHeightBasedOnChildren(mCategoryPoisListVip);

									if (filteredElse.size() == 0)
										tv_else.setVisibility(View.GONE);
									else
										tv_else.setVisibility(View.VISIBLE);
									if (filteredVip.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else
										tv_withgift.setVisibility(View.VISIBLE);
									scroll.fullScroll(ScrollView.FOCUS_UP);
									return true;
								}

								return false;
							}
						});

				mCategoryPoisList.setAdapter(cpa);
				mCategoryPoisListVip.setAdapter(cpaVip);
				setListViewHeightBasedOnChildren(mCategoryPoisList);
				setListViewHeightBasedOnChildren(mCategoryPoisListVip);
				mCategoryPoisList
						.setOnItemClickListener(new CategoryPoiListListener());
				mCategoryPoisListVip
						.setOnItemClickListener(new CategoryPoiListListener());

				mHeaderText.setText(getString(R.string.about_town) + " "
						+ cityName);

			} else {
				mCategoryView.setVisibility(View.INVISIBLE);
				mAboutCityView.setVisibility(View.VISIBLE);
			}
		}

	}

	private class CategoryPoiListListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The adapters yield POI ids as strings, which are used both as the query key and as
			// the analytics event prefix.
			String ID = (String) parent.getAdapter().getItem(position);

			// Tab 0 only records the back position. Tabs 1 and 2 also log an analytics event with
			// the user's location.
			if (mTabHost.getCurrentTab() == 0) {
				back_pos = Constants.BACK_GUIDE_CATEGORY;

			} else if (mTabHost.getCurrentTab() == 1) {

				clearMapTab();


				back_pos = Constants.BACK_POI_INFORMATION;
				String lat = "";
				String lng = "";
				Map<String, String> articleParams = new HashMap<String, String>();
				String date = getDateTimeNow();

				// With no known fix, latitude and longitude are logged as empty strings. The last
				// known location is only stored for later events.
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
				articleParams.put("TripMode", mCurrentTripMode.toString());
				articleParams.put("TripId", String.valueOf(mCurrentTripId));
				// Throws if mCurrentPoiPos is outside mPoiIdList, so the list must be filled
				// before the map tab can open a POI.
				articleParams.put("PoiId",
						String.valueOf(mPoiIdList.get(mCurrentPoiPos)));
				FlurryAgent.logEvent(ID + "_PI", articleParams);

			} else if (mTabHost.getCurrentTab() == 2 && !cloudClicked) {
				String lat = "";
				String lng = "";
				Map<String, String> articleParams = new HashMap<String, String>();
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
				articleParams.put("TripMode", mCurrentTripMode.toString());
				articleParams.put("TripId", String.valueOf(mCurrentTripId));
				articleParams.put("PoiId", String.valueOf(mCurrentCommercePoiId));
				FlurryAgent.logEvent(ID + "_PI", articleParams);

			}

			Cursor categoryCursor = getContentResolver().query(
					CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION,
					"_id=?", new String[] { ID }, null);

			// The cursor is assumed to hold a row for ID. If it does not, the reads below fail on
			// an empty cursor.
			categoryCursor.moveToFirst();

			mBackButtonListener = new CommercePoiInformationBackToList();

			mHeaderLeftButton.setVisibility(View.VISIBLE);
			mHeaderLeftButton.setOnClickListener(mTabHost.getCurrentTab() == 2 ? mBackButtonListener : new DeviceBack());
			mapListCityMapButton.setVisibility(View.INVISIBLE);
			mCategoryPoisListView.setVisibility(View.INVISIBLE);
			mCategoryPoisView.setVisibility(View.INVISIBLE);
			mCommercePoiInformationView.setVisibility(View.VISIBLE);

			mCommercePoiInformationView.findViewById(R.id.cpoi_address)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_description)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cgift_name)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_name)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cgesture_view)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cinfo)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cimage_count)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.czoom)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.boczny)
					.setVisibility(View.VISIBLE);

			categoryCursor
					.getString(categoryCursor
							.getColumnIndexOrThrow("ac_id"));

			// This overrides the back position set above, so leaving the detail view returns to
			// the tab that opened it.
			if (mTabHost.getCurrentTab() == 1) {
				back_pos = Constants.BACK_TRIP;
			} else if (mTabHost.getCurrentTab() == 2) {
				back_pos = Constants.BACK_CITY_MAP;

			}

			showCommercePoiInformation(categoryCursor);
		}
	}

	private class CheckInPoiListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {

				final Cursor c = getContentResolver().query(
						RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION,
						"_id=?",
						new String[] { String.valueOf(mCurrentCommercePoiId) },
						null);
				// A row in the restaurant details marks a partner venue. A non-empty
				// expiration_date means check-in is allowed only within range of the venue.
				// Without a details row the form opens with no distance check.
				if (c.moveToNext()) {
					String vip = c.getString(c
							.getColumnIndex("expiration_date"));
					Boolean check = false;
					final Cursor c1 = getContentResolver().query(
							CommercialPoi.CONTENT_URI,
							CommercialPoi.PROJECTION, "_id=?",
							new String[] { String.valueOf(mCurrentCommercePoiId) }, null);
					String name = "";
					if (c1.moveToFirst()) {
						name = c1.getString(c1
								.getColumnIndex("name"));
					}
					// A null or empty expiration date skips both the check and the form, so
					// nothing happens on click.
					if (vip != null && !vip.equals("")) {

						Location loc = new Location("");
						// Throws if the POI row is missing or its coordinates are not numbers. The
						// catch blocks below swallow this, so the click silently does nothing.
						double lat = Double.parseDouble(c1.getString(c1.getColumnIndexOrThrow("orient_map_lat")));
						double lng = Double.parseDouble(c1.getString(c1.getColumnIndexOrThrow("orient_map_lng")));

						loc.setLatitude(lat);
						loc.setLongitude(lng);

						check = checkDistance(loc);

						if (!check) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this);

							builder.setMessage(getString(R.string.ErrorDistance) + " " + name);
							builder.setPositiveButton(R.string.ok, null);

							builder.show();

							if (mTabHost.getCurrentTab() == 1) {
								back_pos = Constants.BACK_TRIP;
							} else if (mTabHost.getCurrentTab() == 2) {
								back_pos = Constants.BACK_CITY_MAP;
							}
						} else {
							Intent i = new Intent(MainActivity.this,
									CheckInFormActivity.class);

							i.putExtra("poi-id", String
									.valueOf(mCurrentCommercePoiId));
							i.putExtra("trip-type", sTripMode);
							i.putExtra("trip-id", mCurrentTripId);

							startActivity(i);
						}
					}
				} else {

					Intent i = new Intent(MainActivity.this,
							CheckInFormActivity.class);

					i.putExtra("poi-id", String.valueOf(mCurrentCommercePoiId));
					i.putExtra("trip-type", sTripMode);
					i.putExtra("trip-id", mCurrentTripId);

					startActivity(i);

				}
			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}
	}


	//////////////////////////////////////
	//		HARD BACK LISTENERS
	//////////////////////////////////////
	
	
	/**
	 * This is the terminal back action. Pressing back while it is the current listener closes the
	 * activity.
	 */
	private class HardBack implements View.OnClickListener{
		
	     /**
	      * This calls finish() unconditionally, so there is no confirmation and no saving of the
	      * current screen.
	      */
	     public void onClick(View v) {
	    	 
	         finish();
	     }
	}

	/** The header's back where the City Map's listeners do not apply: the device's back. */
	private class DeviceBack implements View.OnClickListener{
	     public void onClick(View v) {
	         onBackPressed();
	     }
	}
	
	//////////////////////////////////////////
	//		VISIBILITY CHANGE
	//////////////////////////////////////////

	private class CityMapCategoryListener implements View.OnClickListener{
		/**
		 * This shows the map tab filtered by categoryFromCategoryListId and sets back_pos to
		 * BACK_GUIDE_CATEGORY. The List button is wired to mLeftButtonCityMapListener, so it
		 * switches back to the list view.
		 */
		public void onClick(View v){
			
			clearMenuTab();
			clearMapTab();
	        back_pos=Constants.BACK_GUIDE_CATEGORY;
	        mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.VISIBLE);
	        mSlidingDrawer.setVisibility(View.INVISIBLE);
	        mCategoryView.setVisibility(View.GONE);
	        mCategoryList.setVisibility(View.GONE);
	        mCategoryPoisView.setVisibility(View.GONE);
	        mCategoryPoisListView.setVisibility(View.GONE);
	        mAboutCityView.setVisibility(View.INVISIBLE);
	        mPoiInformationView.setVisibility(View.INVISIBLE);	        
	        mCommercePoiInformationView.setVisibility(View.INVISIBLE);	   
	        mAboutTripView.setVisibility(View.INVISIBLE);
			m40AboutTripView.setVisibility(View.INVISIBLE);
			m40PrepareTripView.setVisibility(View.INVISIBLE);
	        mTripView.setVisibility(View.INVISIBLE);
	        mPreparationToTripView.setVisibility(View.GONE);
	        // This handler only replaces the stored back listener and does not attach it to
	        // mHeaderLeftButton. The header button keeps whatever listener was set on it before
	        // until some other handler calls setOnClickListener again.
	        mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setVisibility(View.INVISIBLE);
            mHeaderText.setVisibility(View.VISIBLE);
            // Tab index 2 is the map tab, the same one CityMapPoiListener,
            // CommercePoiInformationBackToList and DefaultBackCity select. If the tab order
            // changes, all of these indices must change together.
            mTabHost.setCurrentTab(2);
    		mapListCityMapButton.setVisibility(View.VISIBLE);
    		mAndGift.setVisibility(View.GONE);
    		mHeaderLeftButton.setVisibility(View.INVISIBLE);
    		mapListCityMapButton.setOnClickListener(mLeftButtonCityMapListener);
			mapListCityMapButton.setText(getString(R.string.List));
    		// The POIs and the category marker are both driven by the same category id, so they
    		// match. The id starts as "0" until a category is chosen.
    		setCityMapPoi(categoryFromCategoryListId);
    		switchMarkers(category_marker, categoryFromCategoryListId);
		}
	}
	
	
	//////////////////////////////////////////////
	// 			CITY MAP POI LISTENER		   	//
	//////////////////////////////////////////////
	
	private class CityMapPoiListener implements View.OnClickListener{

		/**
		 * This opens the map on the commerce POI stored in mCurrentCommercePoiId and sets back_pos
		 * to BACK_TO_CPOI_INFO. The id must already be set before this runs.
		 */
		public void onClick(View v){
			
			back_pos=Constants.BACK_TO_CPOI_INFO;
			
	        mSlidingDrawer.setVisibility(View.INVISIBLE);
	        mAboutCityView.setVisibility(View.INVISIBLE);
	        mCategoryView.setVisibility(View.INVISIBLE);
	        mPoiInformationView.setVisibility(View.INVISIBLE);
			mCommercePoiInformationView.setVisibility(View.INVISIBLE);
			mAboutTripView.setVisibility(View.INVISIBLE);
			m40AboutTripView.setVisibility(View.INVISIBLE);
			m40PrepareTripView.setVisibility(View.INVISIBLE);
	        mTripView.setVisibility(View.INVISIBLE);
	        mPreparationToTripView.setVisibility(View.INVISIBLE);
	        mBackButtonListener = new DefaultBack();
	        mHeaderLeftButton.setOnClickListener(mBackButtonListener);
	        mHeaderText.setVisibility(View.VISIBLE);
	        // switching the tab may reset the selected category, so keep it
			String copied_category=categoryFromCategoryListId;
			mTabHost.setCurrentTab(2);
			categoryFromCategoryListId=copied_category;
    		setCityMapPoi(categoryFromCategoryListId);
    		
			// Zoom to the POI first and then show its popup, so the popup opens over the POI once
			// it is in view.
			zoomToCommercePoi(mCurrentCommercePoiId);
			showCurrentCommercePoiPopup();
		}
	}
	
	/**
	 * This returns from a commerce POI to the bare start map. It hides the action buttons in both
	 * the POI info view and the start map, clears the rating controls and restores the header.
	 */
	private class CommercePoiInformationBack implements View.OnClickListener{
		
		public void onClick(View v){
			TextView ButtonRightCameraText = (TextView)mHeader.findViewById(R.id.right_top_photo_text);
			ImageView ButtonRightCamera = (ImageView)mHeader.findViewById(R.id.button_right_camera);
			
			Button tripDesc   = ((Button)mPoiInformationView.findViewById(R.id.tripDesc));
			Button googleDir  = ((Button)mPoiInformationView.findViewById(R.id.googleDir));
			Button arDir     = ((Button)mPoiInformationView.findViewById(R.id.arDir));
			Button cancel     = ((Button)mPoiInformationView.findViewById(R.id.cancel2));
			TextView tripTips     = ((TextView)mPoiInformationView.findViewById(R.id.tripTips));
			Button tripDesc2   = ((Button)mStartMapView.findViewById(R.id.tripDesc));
			Button googleDir2  = ((Button)mStartMapView.findViewById(R.id.googleDir));
			Button arDir2     = ((Button)mStartMapView.findViewById(R.id.arDir));
			Button cancel2     = ((Button)mStartMapView.findViewById(R.id.cancel2));
			TextView tripTips2     = ((TextView)mStartMapView.findViewById(R.id.tripTips));
			
			ButtonRightCameraText.setVisibility(View.INVISIBLE);
			mHeaderRightButton.setVisibility(View.VISIBLE);
			ButtonRightCamera.setVisibility(View.INVISIBLE);
			
			showBottomBar();
			// The drawer is closed here and then also made invisible further down. The close
			// resets its open state; making it invisible only hides it.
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
			
			mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.VISIBLE);
			
			mBackButtonListener  = new DefaultBack();

			// The slider handle is looked up and checked for null before it is hidden, because the
			// start map layout may not contain it. The other lookups here are not checked and
			// would throw if their views were missing.
			if(mStartMapView.findViewById(R.id.slider_handlea)!=null)mStartMapView.findViewById(R.id.slider_handlea).setVisibility(View.INVISIBLE);
			mAboutTripView.setVisibility(View.INVISIBLE);
			m40AboutTripView.setVisibility(View.INVISIBLE);
			m40PrepareTripView.setVisibility(View.INVISIBLE);
	        mAboutCityView.setVisibility(View.INVISIBLE);
	        mCategoryView.setVisibility(View.INVISIBLE);
	        mCategoryPoisView.setVisibility(View.INVISIBLE);
	        mStartMapView.setVisibility(View.VISIBLE);
	        mMoreTripsView.setVisibility(View.INVISIBLE);
	        mPoiInformationView.setVisibility(View.INVISIBLE);
	        
			mCommercePoiInformationView.setVisibility(View.INVISIBLE);
	        mPreparationToTripView.setVisibility(View.INVISIBLE);
	        mSlidingDrawer.setVisibility(View.INVISIBLE);
	        mQuestionView.setVisibility(View.INVISIBLE);
	        mPoiRouteView.setVisibility(View.INVISIBLE);
	        mBuyView.setVisibility(View.INVISIBLE);
	        mTripView.setVisibility(View.INVISIBLE);
	        // This is set after showBottomBar() earlier in the handler. Whatever showBottomBar
	        // shows, the map bottom bar ends up hidden on this screen.
	        mStartMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);

            mHeaderLeftButton.setVisibility(View.INVISIBLE);
    		mapListCityMapButton.setOnClickListener(mLeftButtonCityMapListener);
    		mapListCityMapButton.setVisibility(View.VISIBLE);
    		mHeaderLeftButton.setOnClickListener(mBackButtonListener);
	        
		}
	}
	
	private class CommercePoiInformationBackToList implements View.OnClickListener{
		
		public void onClick(View v){
			TextView ButtonRightCameraText = (TextView)mHeader.findViewById(R.id.right_top_photo_text);
			ImageView ButtonRightCamera = (ImageView)mHeader.findViewById(R.id.button_right_camera);
			
			Button tripDesc   = ((Button)mPoiInformationView.findViewById(R.id.tripDesc));
			Button googleDir  = ((Button)mPoiInformationView.findViewById(R.id.googleDir));
			Button arDir     = ((Button)mPoiInformationView.findViewById(R.id.arDir));
			Button cancel     = ((Button)mPoiInformationView.findViewById(R.id.cancel2));
			TextView tripTips     = ((TextView)mPoiInformationView.findViewById(R.id.tripTips));
			Button tripDesc2   = ((Button)mStartMapView.findViewById(R.id.tripDesc));
			Button googleDir2  = ((Button)mStartMapView.findViewById(R.id.googleDir));
			Button arDir2     = ((Button)mStartMapView.findViewById(R.id.arDir));
			Button cancel2     = ((Button)mStartMapView.findViewById(R.id.cancel2));
			TextView tripTips2     = ((TextView)mStartMapView.findViewById(R.id.tripTips));
			
			ButtonRightCameraText.setVisibility(View.INVISIBLE);
			mHeaderRightButton.setVisibility(View.VISIBLE);
			ButtonRightCamera.setVisibility(View.INVISIBLE);
			
			showBottomBar();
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
			
			mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.VISIBLE);
			
			mBackButtonListener  = new DefaultBack();

			// Same null check as in CommercePoiInformationBack: the handle is hidden only when the
			// layout has one.
			if(mStartMapView.findViewById(R.id.slider_handlea)!=null)mStartMapView.findViewById(R.id.slider_handlea).setVisibility(View.INVISIBLE);
			// The map tab is selected before the visibility reset below. Otherwise a later tab
			// switch could change the visibility of the views set here.
			mTabHost.setCurrentTab(2);
			mAboutTripView.setVisibility(View.INVISIBLE);
			m40AboutTripView.setVisibility(View.INVISIBLE);
			m40PrepareTripView.setVisibility(View.INVISIBLE);
	        mAboutCityView.setVisibility(View.INVISIBLE);
	        mCategoryView.setVisibility(View.INVISIBLE);
	        mCategoryPoisView.setVisibility(View.INVISIBLE);
	        mStartMapView.setVisibility(View.VISIBLE);
	        mMoreTripsView.setVisibility(View.INVISIBLE);
	        mPoiInformationView.setVisibility(View.INVISIBLE);
	        
			mCommercePoiInformationView.setVisibility(View.INVISIBLE);
	        mPreparationToTripView.setVisibility(View.INVISIBLE);
	        mSlidingDrawer.setVisibility(View.INVISIBLE);
	        mQuestionView.setVisibility(View.INVISIBLE);
	        mPoiRouteView.setVisibility(View.INVISIBLE);
	        mBuyView.setVisibility(View.INVISIBLE);
	        mTripView.setVisibility(View.INVISIBLE);
	        mStartMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);

            mHeaderLeftButton.setVisibility(View.INVISIBLE);
    		mapListCityMapButton.setOnClickListener(mLeftButtonCityMapListener);
    		mapListCityMapButton.setVisibility(View.VISIBLE);
    		mHeaderLeftButton.setOnClickListener(mBackButtonListener);
    		// This is what makes it differ from CommercePoiInformationBack. After resetting to the
    		// map state, the city map is hidden and the category POI list is shown, so the user
    		// returns to the list instead of the map.
    		mCityMapView.setVisibility(View.INVISIBLE);
			mCategoryPoisListView.setVisibility(View.VISIBLE);
	        
		}
	}

	
	/**
	 * This returns to the trip screen on tab 0. The header text is hidden and the next back press
	 * calls HardBack.
	 */
	private class DefaultBack implements View.OnClickListener{
	     public void onClick(View v) {
	    	 
	        Button tripDesc   = ((Button)mPoiInformationView.findViewById(R.id.tripDesc));
			Button googleDir  = ((Button)mPoiInformationView.findViewById(R.id.googleDir));
			Button arDir     = ((Button)mPoiInformationView.findViewById(R.id.arDir));
			Button cancel     = ((Button)mPoiInformationView.findViewById(R.id.cancel2));
			TextView tripTips     = ((TextView)mPoiInformationView.findViewById(R.id.tripTips));
			Button tripDesc2   = ((Button)mStartMapView.findViewById(R.id.tripDesc));
			Button googleDir2  = ((Button)mStartMapView.findViewById(R.id.googleDir));
			Button arDir2     = ((Button)mStartMapView.findViewById(R.id.arDir));
			Button cancel2     = ((Button)mStartMapView.findViewById(R.id.cancel2));
			TextView tripTips2     = ((TextView)mStartMapView.findViewById(R.id.tripTips));
			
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

			mTabHost.setCurrentTab(0);
			// Tab 0 is pointed back at the trip view by its id, so that view must have an id.
			// Switching to tab 0 first and then resetting its content restores the trip screen in
			// case other code showed a different view in that tab.
			mTab1.setContent(mTripView.getId());
	        mAboutTripView.setVisibility(View.INVISIBLE);
	        m40AboutTripView.setVisibility(View.INVISIBLE);
	        m40PrepareTripView.setVisibility(View.INVISIBLE);
	        mAboutCityView.setVisibility(View.INVISIBLE);
	        mCategoryView.setVisibility(View.INVISIBLE);
	        mCategoryPoisView.setVisibility(View.INVISIBLE);
	        mStartMapView.setVisibility(View.INVISIBLE);
	        mMoreTripsView.setVisibility(View.INVISIBLE);
	        mPoiInformationView.setVisibility(View.INVISIBLE);
	        
			mCommercePoiInformationView.setVisibility(View.INVISIBLE);
	        mPreparationToTripView.setVisibility(View.INVISIBLE);
	        mSlidingDrawer.setVisibility(View.INVISIBLE);
	        mQuestionView.setVisibility(View.INVISIBLE);
	        mPoiRouteView.setVisibility(View.INVISIBLE);
	        mBuyView.setVisibility(View.INVISIBLE);
	        mTripView.setVisibility(View.VISIBLE);
	        // Once the trip screen is showing, the next back press ends the activity. Each screen
	        // handler swaps mBackButtonListener, so back navigation depends on which handler ran
	        // last.
	        mBackButtonListener = new HardBack();
	        mHeaderText.setVisibility(View.INVISIBLE);
	     }
	}
	
	/**
	 * This returns to the start map on tab 2. Unlike CommercePoiInformationBack it does not touch
	 * mCommercePoiInformationView. Like DefaultBack, it hands the next back press to HardBack.
	 */
	private class DefaultBackCity implements View.OnClickListener{
	     public void onClick(View v) {
	    	 
			Button tripDesc   = ((Button)mPoiInformationView.findViewById(R.id.tripDesc));
			Button googleDir  = ((Button)mPoiInformationView.findViewById(R.id.googleDir));
			Button arDir     = ((Button)mPoiInformationView.findViewById(R.id.arDir));
			Button cancel     = ((Button)mPoiInformationView.findViewById(R.id.cancel2));
			TextView tripTips     = ((TextView)mPoiInformationView.findViewById(R.id.tripTips));
			Button tripDesc2   = ((Button)mStartMapView.findViewById(R.id.tripDesc));
			Button googleDir2  = ((Button)mStartMapView.findViewById(R.id.googleDir));
			Button arDir2     = ((Button)mStartMapView.findViewById(R.id.arDir));
			Button cancel2     = ((Button)mStartMapView.findViewById(R.id.cancel2));
			TextView tripTips2     = ((TextView)mStartMapView.findViewById(R.id.tripTips));
			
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
	    	 
	 	    mTabHost.setCurrentTab(2);
	     	mAboutTripView.setVisibility(View.INVISIBLE);
		  	m40AboutTripView.setVisibility(View.INVISIBLE);
		  	m40PrepareTripView.setVisibility(View.INVISIBLE);
	        mAboutCityView.setVisibility(View.INVISIBLE);
	        mCategoryView.setVisibility(View.INVISIBLE);
	        mCategoryPoisView.setVisibility(View.INVISIBLE);
	        mStartMapView.setVisibility(View.VISIBLE);
	        mMoreTripsView.setVisibility(View.INVISIBLE);
	        mPoiInformationView.setVisibility(View.INVISIBLE);
	        
	        mPreparationToTripView.setVisibility(View.INVISIBLE);
	        mSlidingDrawer.setVisibility(View.INVISIBLE);
	        mQuestionView.setVisibility(View.INVISIBLE);
	        mPoiRouteView.setVisibility(View.INVISIBLE);
	        mBuyView.setVisibility(View.INVISIBLE);
	        mTripView.setVisibility(View.INVISIBLE);
	        mBackButtonListener = new HardBack();
	        mHeaderText.setVisibility(View.INVISIBLE);
	     }
	}


	/**
	 * Opens the diary summary on the first tab, listing each trip with diary entries. If there are
	 * none, the list is hidden.
	 */
	private class DiaryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			back_pos = Constants.BACK_HOME;
			// back_pos is reset to BACK_HOME here and on every tab change.
			System.gc();
			SQLiteDatabase DB = openOrCreateDatabase("tctrips_database",
					SQLiteDatabase.OPEN_READWRITE, null);
			DB.setVersion(1);
			DB.setLocale(Locale.getDefault());

			// Produces one row per trip that has diary entries, holding the entry count and the
			// latest date. The trip id is aliased to _id because cursor-backed list adapters
			// expect that column.
			Cursor diaryCursor = DB
					.rawQuery(
							"SELECT trip_id as _id, COUNT(*) as count, MAX(date) as date, trip.name as name FROM diary INNER JOIN trip on diary.trip_id=trip._id GROUP BY diary.trip_id",
							null);
			final ListView list = (ListView) mPreparationToTripView
					.findViewById(R.id.listDiary);
			// moveToFirst returns false on an empty result, so a trip list with no diary entries
			// is hidden rather than bound to an adapter.
			if (diaryCursor.moveToFirst() && diaryCursor.getCount() != 0) {
				// The cursor is handed to the adapter and stays open while the list uses it.
				ListAdapter adapter = new NewDiaryAdapter((Activity) v.getContext(), diaryCursor, 2,
						R.layout.diary_trip_item);
				list.setAdapter(adapter);
				list.setVisibility(View.VISIBLE);

			} else {
				list.setVisibility(View.GONE);
			}
			// The first tab's content is switched to the preparation view before it is made
			// visible and tab 0 is selected.
			mTab1.setContent(mPreparationToTripView.getId());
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

			mTabHost.setCurrentTab(0);
		}
	}

	/**
	 * Rebuilds header, overlay and view visibility for the selected tab id. Each branch installs a
	 * fresh DefaultBack, so no back listener carries over from a previous tab.
	 */
	private class DefaultOnTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			back_pos = Constants.BACK_HOME;

			System.gc();

			// In the trip tab, the POI action buttons on both the information and start-map views
			// are collapsed, the slider is prepared, and the start map is filled with the trip's
			// POIs and area.
			if (tabId.equals("Trip")) {
				mBackButtonListener = new DefaultBack();
				TextView ButtonRightCameraText = (TextView) mHeader
						.findViewById(R.id.right_top_photo_text);
				ImageView ButtonRightCamera = (ImageView) mHeader
						.findViewById(R.id.button_right_camera);

				Button tripDesc = (Button) mPoiInformationView.findViewById(R.id.tripDesc);
				Button googleDir = (Button) mPoiInformationView.findViewById(R.id.googleDir);
				Button arDir = (Button) mPoiInformationView.findViewById(R.id.arDir);
				Button cancel = (Button) mPoiInformationView.findViewById(R.id.cancel2);
				TextView tripTips = (TextView) mPoiInformationView.findViewById(R.id.tripTips);

				Button tripDesc2 = (Button) mStartMapView.findViewById(R.id.tripDesc);
				Button googleDir2 = (Button) mStartMapView.findViewById(R.id.googleDir);
				Button arDir2 = (Button) mStartMapView.findViewById(R.id.arDir);
				Button cancel2 = (Button) mStartMapView.findViewById(R.id.cancel2);
				TextView tripTips2 = (TextView) mStartMapView.findViewById(R.id.tripTips);

				ButtonRightCameraText.setVisibility(View.INVISIBLE);
				ButtonRightCamera.setVisibility(View.INVISIBLE);
				mHeaderRightButton.setVisibility(View.VISIBLE);

				showBottomBar();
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

				mHeaderLeftButton.setOnClickListener(mBackButtonListener);
				mHeaderLeftButton.setVisibility(View.VISIBLE);

				prepareAllPoiSlider();

				mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.INVISIBLE);

				mAboutTripView.setVisibility(View.INVISIBLE);
				mAboutCityView.setVisibility(View.INVISIBLE);
				mCategoryView.setVisibility(View.INVISIBLE);
				mCategoryPoisView.setVisibility(View.INVISIBLE);
				mStartMapView.setVisibility(View.VISIBLE);
				mMoreTripsView.setVisibility(View.INVISIBLE);
				mPoiInformationView.setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);
				mPreparationToTripView.setVisibility(View.INVISIBLE);

				mSlidingDrawer.setVisibility(View.INVISIBLE);
				mQuestionView.setVisibility(View.INVISIBLE);
				mPoiRouteView.setVisibility(View.INVISIBLE);
				mBuyView.setVisibility(View.INVISIBLE);
				mTripView.setVisibility(View.INVISIBLE);
				mCityMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);
				// Invoked directly with a null view, so StartMapPoiListener.onClick must not
				// dereference its argument.
				new StartMapPoiListener().onClick(null);
				setMapPoi();
				setTripArea();

				mapListCityMapButton.setVisibility(View.INVISIBLE);

			} else if (tabId.equals("City Map")) {

				mBackButtonListener = new DefaultBack();
				// The category filter is reset to "0", matching the setCityMapPoi("0") call below,
				// so the city map always opens unfiltered.
				categoryFromCategoryListId = "0";

				TextView ButtonRightCameraText = (TextView) mHeader
						.findViewById(R.id.right_top_photo_text);
				ImageView ButtonRightCamera = (ImageView) mHeader
						.findViewById(R.id.button_right_camera);

				Button tripDesc = (Button) mPoiInformationView.findViewById(R.id.tripDesc);
				Button googleDir = (Button) mPoiInformationView.findViewById(R.id.googleDir);
				Button arDir = (Button) mPoiInformationView.findViewById(R.id.arDir);
				Button cancel = (Button) mPoiInformationView.findViewById(R.id.cancel2);
				TextView tripTips = (TextView) mPoiInformationView.findViewById(R.id.tripTips);

				Button tripDesc2 = (Button) mStartMapView.findViewById(R.id.tripDesc);
				Button googleDir2 = (Button) mStartMapView.findViewById(R.id.googleDir);
				Button arDir2 = (Button) mStartMapView.findViewById(R.id.arDir);
				Button cancel2 = (Button) mStartMapView.findViewById(R.id.cancel2);
				TextView tripTips2 = (TextView) mStartMapView.findViewById(R.id.tripTips);

				ButtonRightCameraText
						.setVisibility(View.INVISIBLE);
				mHeaderRightButton.setVisibility(View.VISIBLE);
				ButtonRightCamera
						.setVisibility(View.INVISIBLE);
				showBottomBar();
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

				mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.VISIBLE);
				setCityMapPoi("0");
				// The slider handle may be absent from this layout, so it is only hidden when
				// found.
				if (mStartMapView.findViewById(R.id.slider_handlea) != null) {
					mStartMapView.findViewById(R.id.slider_handlea)
							.setVisibility(View.INVISIBLE);
				}
				mTabHost.setCurrentTab(2);

				mAboutTripView.setVisibility(View.INVISIBLE);
				m40AboutTripView.setVisibility(View.INVISIBLE);
				m40PrepareTripView.setVisibility(View.INVISIBLE);
				mAboutCityView.setVisibility(View.INVISIBLE);
				mCategoryView.setVisibility(View.INVISIBLE);
				mCategoryPoisView.setVisibility(View.INVISIBLE);
				mStartMapView.setVisibility(View.VISIBLE);
				mMoreTripsView.setVisibility(View.INVISIBLE);
				mPoiInformationView.setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);
				mPreparationToTripView.setVisibility(View.INVISIBLE);

				mSlidingDrawer.setVisibility(View.INVISIBLE);
				mQuestionView.setVisibility(View.INVISIBLE);
				mPoiRouteView.setVisibility(View.INVISIBLE);
				mBuyView.setVisibility(View.INVISIBLE);
				mTripView.setVisibility(View.INVISIBLE);
				mStartMapView.findViewById(R.id.map_bottom_bar).setVisibility(View.INVISIBLE);

				setPoiListCLM();

				mHeaderLeftButton.setVisibility(View.INVISIBLE);
				// On the city map, the header's left button is hidden and the city-map button
				// takes over its role with mLeftButtonCityMapListener.
				mapListCityMapButton.setOnClickListener(mLeftButtonCityMapListener);
				mapListCityMapButton.setVisibility(View.VISIBLE);

			} else if (tabId.equals("Gallery")) {
				mBackButtonListener = new DefaultBack();
				TextView ButtonRightCameraText = (TextView) mHeader
						.findViewById(R.id.right_top_photo_text);

				Button tripDesc = (Button) mPoiInformationView.findViewById(R.id.tripDesc);
				Button googleDir = (Button) mPoiInformationView.findViewById(R.id.googleDir);
				Button arDir = (Button) mPoiInformationView.findViewById(R.id.arDir);
				Button cancel = (Button) mPoiInformationView.findViewById(R.id.cancel2);
				TextView tripTips = (TextView) mPoiInformationView.findViewById(R.id.tripTips);

				Button tripDesc2 = (Button) mStartMapView.findViewById(R.id.tripDesc);
				Button googleDir2 = (Button) mStartMapView.findViewById(R.id.googleDir);
				Button arDir2 = (Button) mStartMapView.findViewById(R.id.arDir);
				Button cancel2 = (Button) mStartMapView.findViewById(R.id.cancel2);
				TextView tripTips2 = (TextView) mStartMapView.findViewById(R.id.tripTips);

				ImageView ButtonRightCamera = (ImageView) mHeader
						.findViewById(R.id.button_right_camera);

				ButtonRightCameraText
						.setVisibility(View.VISIBLE);
				ButtonRightCamera
						.setVisibility(View.VISIBLE);
				mHeaderRightButton.setVisibility(View.INVISIBLE);
				showBottomBar();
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
				mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.INVISIBLE);
				mAboutTripView.setVisibility(View.INVISIBLE);
				m40AboutTripView.setVisibility(View.INVISIBLE);
				m40PrepareTripView.setVisibility(View.INVISIBLE);
				mAboutCityView.setVisibility(View.INVISIBLE);
				mCategoryView.setVisibility(View.INVISIBLE);
				mCategoryPoisView.setVisibility(View.INVISIBLE);
				mStartMapView.setVisibility(View.INVISIBLE);
				mMoreTripsView.setVisibility(View.INVISIBLE);
				mPoiInformationView.setVisibility(View.INVISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);
				mPreparationToTripView.setVisibility(View.INVISIBLE);

				mSlidingDrawer.setVisibility(View.INVISIBLE);
				mQuestionView.setVisibility(View.INVISIBLE);
				mPoiRouteView.setVisibility(View.INVISIBLE);
				mBuyView.setVisibility(View.INVISIBLE);
				mTripView.setVisibility(View.INVISIBLE);
				mCityMapView.setVisibility(View.INVISIBLE);
				mCategoryPoisListView.setVisibility(View.INVISIBLE);
				Log.e("MainActivity", "przechodze do galerii");
				// A new ImageAdapter is built on every visit to the gallery tab, so the grid
				// reflects the current image set.
				adapter = new ImageAdapter(MainActivity.this, "grid");
				grid.setAdapter(adapter);
				// This overrides the INVISIBLE set above; the drawer takes no layout space in the
				// gallery.
				mSlidingDrawer.setVisibility(View.GONE);
				mHeaderLeftButton.setVisibility(View.VISIBLE);
				mapListCityMapButton.setVisibility(View.INVISIBLE);
			} else if (tabId.equals("AR Trip")) {
				// The AR activity starts only when a user location is known within 10 km of the
				// current POI and airplane mode is off. Otherwise, and when no POI is current, the
				// tab falls back to tab 0 and an explanatory dialog is shown.
				Location poiDistance = new Location("");
				if (mCurrentPoiPos < mPoiIdList.size()) {
					Cursor c = getContentResolver().query(ContentUris.withAppendedId(Poi.CONTENT_URI,
							mPoiIdList.get(mCurrentPoiPos)), Poi.PROJECTION, null, null, null);
					if (c.moveToFirst()) {
						poiDistance.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))));
						poiDistance.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng"))));
					}
					c.close();
				}
				if (lastUserLocation != null && mCurrentPoiPos < mPoiIdList.size()
						&& lastUserLocation.distanceTo(poiDistance) < Constants.ArDistance && !isAirplaneModeOn(MainActivity.this
						.getApplicationContext())) {
					mBackButtonListener = new DefaultBack();
					Intent i = new Intent(MainActivity.this, AR.class);
					i.putExtra("path", (Serializable) mPoiIdList.get(mCurrentPoiPos));
					i.putExtra("group-id", mCurrentGroupId);
					i.putExtra("ar-mode", 2);

					MainActivity.this.startActivity(i);
					mCommercePoiInformationView.setVisibility(View.INVISIBLE);
					// Switching back to tab 0 means the "AR Trip" tab never stays selected after
					// the AR activity has been launched.
					mTabHost.setCurrentTab(0);
				} else {
					mTabHost.setCurrentTab(0);
					mBackButtonListener = new DefaultBack();
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					View alerView = View.inflate(getApplicationContext(), R.layout.poi_information_dialog,
							null);
					builder.setView(alerView);
					TextView tt = (TextView) alerView.findViewById(R.id.title);
					TextView tv = (TextView) alerView.findViewById(R.id.text);
					// The dialog title is left empty; only the message text is shown.
					tt.setText("");
					tv.setText(getString(R.string.ARDistance));
					builder.setPositiveButton(R.string.ok, null);
					AlertDialog dialog = builder.create();
					dialog.setOwnerActivity(MainActivity.this);
					dialog.show();
				}
			} else {
				mBackButtonListener = new DefaultBack();
				ImageView ButtonRightCamera = (ImageView) mHeader
						.findViewById(R.id.button_right_camera);

				TextView ButtonRightCameraText = (TextView) mHeader
						.findViewById(R.id.right_top_photo_text);

				ButtonRightCameraText
						.setVisibility(View.INVISIBLE);
				ButtonRightCamera
						.setVisibility(View.INVISIBLE);
				mHeaderRightButton.setVisibility(View.VISIBLE);
				mCategoryPoisListView.setVisibility(View.INVISIBLE);

				mHeaderLeftButton.setOnClickListener(mBackButtonListener);
				mBuyView.setVisibility(View.INVISIBLE);
				mTripRatingView.setVisibility(View.INVISIBLE);
				mTripRatingView.refreshDrawableState();

				mStartMapView.findViewById(R.id.categories_bar).setVisibility(View.INVISIBLE);
				mHeaderLeftButton.setVisibility(View.VISIBLE);
				mapListCityMapButton.setVisibility(View.INVISIBLE);

			}

		}

	}/* END DefaultOnTabChangedListener */

	private class DownloadPoiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			// A broadcast without extras is only logged and no service is started.
			if (bundle == null) {
				Log.w("MainActivity", "Could not start service, null bundle");
			} else {

				// getInt returns 0 when "message" is absent. A missing value therefore takes the
				// last branch and starts the category download.
				int mode = bundle.getInt("message");
				// Mode 1 starts the commerce POI download, mode 2 starts the app, and any other
				// value starts the category download at step 3/3.
				if (mode == 1) {
					Intent msgIntent = new Intent(context, DownloadCommercePoiService.class);
					msgIntent.putExtra("cat-id", 1L);
					startService(msgIntent);
				} else if (mode == 2) {

					runApp();

				} else {
					progressBar.setProgress(0);
					step.setText("3/3");
					Intent msgIntent = new Intent(context, DownloadCategoryService.class);
					startService(msgIntent);
				}

			}
		}

	}

	/**
	 * Latitude and longitude pair in decimal degrees.
	 */
	static class Loc {
		public double m_lat;
		public double m_lon;

		public Loc(double lat, double lon) {
			m_lat = lat;
			m_lon = lon;
		}

		// coordinates in microdegrees
		public GeoPoint toGeoPoint() {
			// Converts degrees to integer microdegrees, e.g. 52.2297 becomes 52229700. The cast
			// truncates toward zero, so any precision below one microdegree is dropped.
			return new GeoPoint((int) (m_lat * 1E06), (int) (m_lon * 1E06));
		}
	}


	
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

			back_pos = Constants.BACK_HOME;
			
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
						SelectSpinnerItemByValue(selectCitySpinner, Constants.CURRENT_CITY_ID);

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
					&& lastKnownLocation.distanceTo(poiLocation) < Constants.MaxDistanceToPoi) {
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


    /**
     * Back handler for the rating screen. It hides the direction and tip buttons on both the poi
     * information view and the start map view, closes the drawer and hands the back button to
     * PoiInformationBack.
     */
    private class RatingBack implements View.OnClickListener {
        @Override
        public void onClick(View view) {


            Button tripDesc = (Button) mPoiInformationView.findViewById(R.id.tripDesc);
            Button googleDir = (Button) mPoiInformationView.findViewById(R.id.googleDir);
            Button arDir = (Button) mPoiInformationView.findViewById(R.id.arDir);
            Button cancel = (Button) mPoiInformationView.findViewById(R.id.cancel2);
            TextView tripTips = (TextView) mPoiInformationView.findViewById(R.id.tripTips);

            Button tripDesc2 = (Button) mStartMapView.findViewById(R.id.tripDesc);
            Button googleDir2 = (Button) mStartMapView.findViewById(R.id.googleDir);
            Button arDir2 = (Button) mStartMapView.findViewById(R.id.arDir);
            Button cancel2 = (Button) mStartMapView.findViewById(R.id.cancel2);
            TextView tripTips2 = (TextView) mStartMapView.findViewById(R.id.tripTips);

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
            Log.i("MainActivity", "ratingBack");

            mBackButtonListener = new PoiInformationBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);

            mTripRatingView.setVisibility(View.INVISIBLE);
            // Going back from the rating screen moves the poi position one step down again.
            mCurrentPoiPos--;

        }
    }

    /**
     * After the user agrees to rate, the rating controls are hidden, the drawer and the poi bottom
     * bar are shown again, and the store page is opened.
     */
    private class TripRatingListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            tripRateHeader.setVisibility(View.GONE);
            tripRatingYes.setVisibility(View.GONE);
            tripRatingNo.setVisibility(View.GONE);
            mSlidingDrawer.setVisibility(View.VISIBLE);
            // As in the back handler, the poi position is moved one step down before returning to
            // the poi bottom bar.
            mCurrentPoiPos--;

            findViewById(R.id.bottomBarPOI).setVisibility(View.VISIBLE);

            // ask the user to rate the app in the Google Play store
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(android.content.Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // This second startActivity is not inside the try, so if nothing can handle the
                // web link either, that exception is thrown to the caller.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
    }

    /**
     * Handles swipes on the image flipper. It shows the next or previous image and keeps the dot
     * indicator in step with dotPos.
     */
    private class ViewFlipperGestureListener implements GestureOverlayView.OnGesturePerformedListener {

        private GestureLibrary mGLibrary;
        private ViewFlipper mViewFlipper;
        private Animation mAnimFlipOutPrevious;
        private Animation mAnimFlipInPrevious;

        private Animation mAnimFlipOutNext;
        private Animation mAnimFlipInNext;

        /**
         * All four flip animations are loaded once here, not on every gesture. The swipe direction
         * chooses which in/out pair is applied.
         */
        public ViewFlipperGestureListener(ViewFlipper viewFlipper, GestureLibrary gLibrary) {
            mViewFlipper = viewFlipper;
            mGLibrary = gLibrary;

            mAnimFlipInNext = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_next);
            mAnimFlipOutNext = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_next);
            mAnimFlipInPrevious = AnimationUtils
                    .loadAnimation(getApplicationContext(), R.anim.flip_in_previous);
            mAnimFlipOutPrevious = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_previous);
        }

        @Override
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

            ArrayList<Prediction> predictions = mGLibrary.recognize(gesture);

            // recognize can return an empty list when nothing matches. In that case the dots and
            // the flipper are left as they are.
            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);

                // Every dot is greyed before the swipe is handled, so only the dot lit below stays
                // white. If the score fails the threshold, all dots stay grey.
                for (int i = 0; i < mDotsCount; i++) {
                    mDotsText[i].setTextColor(Color.GRAY);
                }
                
                Log.i("MainActivity", "Prediction for gesture: " + prediction.score);
                // if the score is > 5.0, uses the
                // prediction
                if (prediction.score > 5.0) {
                    if (prediction.name.equalsIgnoreCase("swipe_left")) {
                        mViewFlipper.setInAnimation(mAnimFlipInPrevious);
                        mViewFlipper.setOutAnimation(mAnimFlipOutPrevious);
                        mViewFlipper.showNext();

                        // Swiping left advances the flipper. The dot index is taken modulo the
                        // image count, so with 4 images a dotPos of 4 lights dot 0 again. dotPos
                        // itself keeps growing and is only wrapped when it is used as an index.
                        mDotsText[(++dotPos) % mFlipperImages.size()].setTextColor(Color.WHITE);

                        Log.d("MainActivity", "dot = " + dotPos);
                    } else if (prediction.name.equalsIgnoreCase("swipe_right")) {
                        mViewFlipper.setInAnimation(mAnimFlipInNext);
                        mViewFlipper.setOutAnimation(mAnimFlipOutNext);
                        mViewFlipper.showPrevious();

                        // Swiping right steps back one dot. At dot 0 it wraps to the last dot, so
                        // with 4 images dotPos becomes 3 instead of going negative.
                        if (dotPos > 0) {
                            mDotsText[(--dotPos) % mFlipperImages.size()].setTextColor(Color.WHITE);
                        } else {
                            mDotsText[mFlipperImages.size() - 1].setTextColor(Color.WHITE);
                            dotPos = mFlipperImages.size() - 1;
                        }

                        Log.d("MainActivity", "dot = " + dotPos);
                    }
                }
            }
        }
    }

    /**
     * Starts a new progress run. The total element count is carried in the intent's flags field,
     * not in an extra. The done count and the bar are reset to zero.
     */
    private class UpdateProgressBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must put the element count into the intent flags for the percentage below
            // to be right.
            progressBarElAmout = intent.getFlags();
            progressBarElDoneAmout = 0;
            progressBar.setProgress(0);
        }
    }

    /**
     * Each broadcast marks one more element as done and updates the bar as a percentage of the
     * total.
     */
    private class UpdateProgressBarActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBarElDoneAmout++;
            // The division is skipped while the total is zero, which also avoids dividing by zero.
            // For example, 3 of 8 done gives 3 * 100 / 8 = 37, since the division is an integer
            // division.
            if (progressBarElAmout != 0) {
                // The multiplication comes before the division so integer rounding does not turn
                // every value below the total into 0.
                progressBar.setProgress(progressBarElDoneAmout * 100
                        / progressBarElAmout);
            }
        }
    }

    /**
     * Opens the preparation screen with the diary list. It also wires the add-post button to start
     * AddPhotoPostActivity with the current group, trip and last location.
     */
    private class PreparationToTripListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            back_pos = Constants.BACK_HOME;
            System.gc();

            Cursor diaryCursor = getContentResolver().query(
                    Diary.CONTENT_URI,
                    Diary.PROJECTION,
                    null,
                    null,
                    null);

            ImageView btn_add_post = (ImageView) mPreparationToTripView.findViewById(R.id.btn_add_post);
            btn_add_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, AddPhotoPostActivity.class);
                    Bundle b = new Bundle();
                    b.putLong("group_id", mCurrentGroupId);
                    b.putParcelable("loc", lastUserLocation);
                    b.putLong("trip-id", mCurrentTripId);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            ListView list = (ListView) mPreparationToTripView.findViewById(R.id.listDiary);
            // With no diary rows the list is hidden and no adapter is set, so no item click
            // handler is registered either.
            if (diaryCursor.moveToFirst() && diaryCursor.getCount() != 0) {
                if (diaryAdapter != null)
                    diaryAdapter.changeCursor(null);
                diaryAdapter = new DiaryAdapter((Activity) v.getContext(), diaryCursor, 2, R.layout.diary_list_item);
                diaryAdapter.notifyDataSetChanged();
                list.setAdapter(diaryAdapter);
                list.setVisibility(View.VISIBLE);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The click handler runs a new query and reads the row at the clicked
                        // position. This assumes the new query returns rows in the same order as
                        // the adapter's cursor.
                        Cursor diaryCursor = getContentResolver().query(
                                Diary.CONTENT_URI,
                                Diary.PROJECTION,
                                null,
                                null,
                                null);
                        diaryCursor.moveToPosition(position);
                        String diaryID = diaryCursor.getString(diaryCursor.getColumnIndex("_id"));
                        diaryCursor.close();


                        Intent intent = new Intent(MainActivity.this, AddPhotoPostActivity.class);
                        Bundle b = new Bundle();
                        b.putLong("group_id", mCurrentGroupId);
                        b.putParcelable("loc", lastUserLocation);
                        b.putLong("trip-id", mCurrentTripId);
                        // The row id is passed along so the activity works on that existing entry.
                        // The add button above passes no id.
                        b.putString("_id", diaryID);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
            } else {
                list.setVisibility(View.GONE);
                diaryCursor.close();
            }

            // The tab's content is switched before the visibility changes. Each screen then shows
            // exactly one of these views and hides the others.
            mTab1.setContent(mPreparationToTripView.getId());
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
            // The preparation screen lives on tab index 3, and the about screens below on tab
            // index 0.
            mTabHost.setCurrentTab(3);
        }
    }

    private class RightAnswerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(R.string.CorrectQuizAnswer);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            // When the position equals the size of the poi list, the last poi has been passed and
            // the trip ends. Otherwise the map is shown again, centred on the next poi.
            if (mCurrentPoiPos == mPoiIdList.size()) {
                FinishTripListener listener = new FinishTripListener();
                // The listener's onClick is called directly with a null view. Its code does not
                // use the view.
                listener.onClick(null);
            } else {
                StartMapPoiListener listener = new StartMapPoiListener();
                // The map screen is shown first. Then the map pois, the trip area, the zoom and
                // the bottom bar are refreshed for the new position.
                listener.onClick(null);
                setMapPoi();
                setTripArea();
                zoomToNextPoi();
                prepareMapBotomBar();
            }
        }
    }

    private class WrongAnswerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(R.string.WrongQuizAnswer);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            // A wrong answer keeps the user at the same poi and moves on to another question. The
            // poi position is not changed.
            showNexQuestion();
        }
    }

    private class StartMapPoiListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            prepareAllPoiSlider();
            mTab1.setContent(mStartMapView.getId());
            mStartMapView.setVisibility(View.VISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mPoiInformationView.setVisibility(View.INVISIBLE);
            mCommercePoiInformationView.setVisibility(View.INVISIBLE);
            mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);
            mSlidingDrawer.setVisibility(View.VISIBLE);
        }
    }

    private class leftButtonCityMapListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // back_pos records which screen the back handling should return to. The city map
            // toggle sets it to BACK_CITY_MAP, and the about screens set it to BACK_ABOUT_TRIP.
            back_pos = Constants.BACK_CITY_MAP;
            // Switches between the map and the list. The button text always names the mode the
            // user can switch to next.
            if (mCityMapView.getVisibility() == View.VISIBLE) {
                mCityMapView.setVisibility(View.INVISIBLE);
                // The list is filled before it is shown.
                setPoiListCLM();
                mCategoryPoisListView.setVisibility(View.VISIBLE);
                mapListCityMapButton.setText(getString(R.string.Map));

            } else {
                mapListCityMapButton.setText(getString(R.string.List));
                mCityMapView.setVisibility(View.VISIBLE);
                mCategoryPoisListView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class new40AboutListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            back_pos = Constants.BACK_ABOUT_TRIP;
            mTab1.setContent(m40AboutTripView.getId());

            mTripRatingView.setVisibility(View.INVISIBLE);
            mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.VISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            mStartMapView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);

            mTabHost.setCurrentTab(0);
        }
    }

    private class new40PrepareListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            back_pos = Constants.BACK_ABOUT_TRIP;
            // The tab's content is the about-trip view, while the view made visible is the prepare
            // view.
            mTab1.setContent(mAboutTripView.getId());

            mTripRatingView.setVisibility(View.INVISIBLE);
            mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.VISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            mStartMapView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);

            mTabHost.setCurrentTab(0);
        }
    }

    /**
     * Loads more commercial entries when the scroll view reaches the bottom of its content, then
     * resizes the list to fit.
     */
    private class onScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

        Spinner sp_subcategory;
        LinearLayout linearLayout;
        ScrollView scroll;
        CategoryPoisAdapter cpa;
        ListView listView;

        public onScrollChangedListener(Spinner sp_subcategory, LinearLayout linearLayout, ScrollView scrollView, CategoryPoisAdapter cpa, ListView listView) {
            this.sp_subcategory = sp_subcategory;
            this.linearLayout = linearLayout;
            this.scroll = scrollView;
            this.cpa = cpa;
            this.listView = listView;
            // The scroll view starts at the top, so the first scroll event does not count as
            // reaching the end.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }

        @Override
        public void onScrollChanged() {
            // For category "9", loading is skipped while a subcategory other than the first is
            // selected. The non-short-circuit & and | evaluate both sides, but they give the same
            // results as && and || here.
            if (!((sp_subcategory.getSelectedItemPosition() != 0) & (categoryFromCategoryListId.equals("9")))) {

                // Loading more stops once list_counter is 0. It is only ever incremented here, so
                // the stop must come from elsewhere.
                if (list_counter != 0) {
                    // Endless loading applies only to categories "9" and "0".
                    if (categoryFromCategoryListId.equals("9") | categoryFromCategoryListId.equals("0")) {
                        // load more entries once the list is scrolled to its end
                        if (linearLayout.getMeasuredHeight() <= scroll.getScrollY() + scroll.getHeight()) {

                            ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
                            if (list_counter != 0) {
                                list_counter++;
                            }
                            cpa.update(elseCommercialPoiPosition, elseList);
                            // The list's height is recalculated after each update so the outer
                            // scroll view can show all the rows.
                            setListViewHeightBasedOnChildren(listView);
                        }
                    }
                }
            }
        }
    }

}
