/*
 * Holds app-wide values: the preferences file name, server addresses and HTTP timeouts, keys for
 * passing extras, request codes, back-navigation codes and photo file names. Most fields are
 * compile-time constants, but isBuy and CURRENT_GROUP_ID are mutable statics shared by every class
 * that touches them.
 */
package com.prinoria.tctrips.utils;

/**
 * Constants used in the application
 *
 */
public abstract class Constants {

	public static final String PREFS_NAME = "tctrips_prefs_file";
	
	public static final long CURRENT_CITY_ID = 1L;
	
	/**
	 * Not final, so any class can change it at runtime, and every reader sees the change.
	 */
	public static int isBuy = 0;
	
	public static final int ArDistance = 10000; // distance for AR
	public static final int MaxDistanceToPoi = 50;
	
	public static final String BASE_SERVER_URL = "http://travelapp.example/";
	public static final String BASE_SERVER_URL_REST = "http://rest.example/";
	public static final String UPLOAD_SERVER_URL = "http://travelapp.example/json/get_user_foto/";
	/**
	 * HttpConnectionUtils applies this as the HTTP client's connection timeout in milliseconds,
	 * which is 19 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 19000;
	/**
	 * HttpConnectionUtils applies this as the socket read timeout in milliseconds, which is 20
	 * seconds.
	 */
	public static final int READ_TIMEOUT = 20000;
	
	public static final String APP_NAME = "TcTrips & Gift Warsaw";
	public static final String APP_IDENTITY = ".waw.gift";
	
	public static final String APP_DATA_DIR = "/TcTrips";
	

	public static final int TAKE_PICTURE = 115;
	public static final int TAKE_PICTURE_POST = 166;
	/**
	 * The string constants from here on are keys for passing values between components; they must
	 * stay unique to avoid collisions.
	 */
	public static final String CAT_ID = "cat-id";
	public static final String MY_LAN = "src-point-lan";
	public static final String MY_LONG = "src-point-long";
	public static final String POI_LAN = "dest-point-lan";
	public static final String POI_LONG = "dest-point-long";
	public static final String CREATE_MINIATURE = "create-min";
	public static final String COMMERCE_FLAG = "commerce-flag";

	public static final String PHOTO_TIME = "photo-time";
	public static final String AR_MODE = "ar-mode";
	public static final int AR_MODE_CODE = 100;

	public static final String POI_NUMBER = "poi-number";
	public static final int LIST_MIN_COUNT = 20;
	public static final int LIST_DISTANCE = 750;
	public static final int LIST_MAX_DISTANCE = 3000;

	public static final String TRIP_MODE = "trip-type";
	public static final String CITY_ID = "city-id";
	public static final String TRIP_ID = "trip-id";
	public static final String GROUP_ID = "group-id";
	public static final String LANG = "lang";
	public static final String GALLERY_FLAG = "gallery_flag";

	public static final int BUY_MODE = 0;
	/**
	 * Trip types are kept as strings, so compare them with equals and not with ==.
	 */
	public static final String STANDARD_TRIP = "3";
	public static final String GAME_TRIP = "1";
	public static final int GUIDE_MODE = 1;
	public static final int TRIP_GROUP_NUMBER = 0;
	
	public static final int TRIP_APP_MODE = 0;
	
	public static final String CATEGORY_SERVICE = "cat-service";
	public static final String CATEGORY_POI_SERVICE = "cat-poi-service";
	public static final String IS_NOT_FIRST_START = "is_not_first_start";
	public static final String FREE_GUIDE_POIS_COUNT = "free_guide_pois_count";
	public static final String FREE_GUIDE_POIS = "free_guide_pois";
	
	
	public static final String URL = "url";
	public static final String BROADCAST_MESSAGE = "message";
	
	

	/**
	 * The back-navigation codes 0 to 9 are all distinct; BACK_CITY_MAP is 7 and
	 * BACK_POI_INFORMATION is 6, despite their order here.
	 */
	public static final int BACK_ABOUT_TRIP = 1;
	public static final int BACK_HOME = 0;
	public static final int BACK_CITY_GUIDE = 2;
	public static final int BACK_GUIDE_CATEGORY = 3;
	public static final int BACK_TO_CPOI_INFO = 4;
	public static final int BACK_TRIP = 5;
	public static final int BACK_CITY_MAP = 7;
	public static final int BACK_POI_INFORMATION = 6;
	public static final int BACK_DEFAULT = 8;
	public static final int BACK_MY_INFO = 9;

	public static final int REFRESH_GALLERY = 2326;

	public static final int IS_VOICE = 0;

	public static final int CURRENT_TRIP_TYPE = 3;

	public static final String PATH = "path";
	public static final String TIMESTAMP = "timestamp";
	
	public static final String WATERMARK = "Watermark";
	public static final String PHOTO = "photo.jpg";

	public static final String PHOTO_SINGLE = "photo_single.jpg";
	public static final String PHOTO_COUPLE = "photo_couple.jpg";
	public static final String PHOTO_FRIENDS = "photo_friends.jpg";
	public static final String PHOTO_FAMILY = "photo_family.jpg";
	/**
	 * Like isBuy, this field is not final and is shared mutable state.
	 */
	public static String CURRENT_GROUP_ID = "current group id" ;
	public static final String POI_ID = "poi-id";
	public static final String TRIP_LANG = "trip-lang";
	public static final int GDirDistance = 500000;
	public static final String POI_POS_DIRECTION = "poi-post-direction";
}
