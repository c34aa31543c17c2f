/*
 * Runs a check-in form for one commercial point of interest within a trip, filled from the
 * CommercialPoi row named by the launching intent's extras. The user may attach a photo from the
 * camera or gallery, then press the post button to save directly, or first pass through Facebook
 * login and a feed dialog whose completion saves. save writes a Diary row, logs a Flurry "CheckIn"
 * event with the last known location, logs a second per-POI event in the restaurant branch, and
 * finishes. imagePath is static state set by the photo results and read by save.
 */
package com.prinoria.tctrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CheckInFormActivity extends Activity implements LocationListener {
	EditText mPoiName_et;
	TextView mPoiName, mPoiText, addPhotoTv, plus;
	Button mAddPost;
	EditText mPostText;
	ImageView mImageDiary, iv_mydiary;
	/**
	 * Row id of the CommercialPoi being checked into; it keys the onCreate query, the
	 * CategoryPhoto lookup in sharePost and both Flurry events.
	 */
	String mCurrentCommercePoiId;
	public Location lastUserLocation;
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	private String mCurrentTripId;
	private Intent pictureActionIntent = null;
	ToggleButton tb_facebook;
	Facebook facebook;
	String facebook_API_KEY;
	/**
	 * Static, so it outlives this instance for as long as the process lives; onCreate resets it
	 * before any photo result can set it.
	 */
	public static String imagePath;
	public static String imageFileName;
	private SharedPreferences mPrefs;
	Bitmap bitmap;
	TripMode mCurrentTripMode;
	private String deviceId;
	/**
	 * Set only when the POI row's ac_id equals "9"; it picks the layout branch, which view save
	 * reads the place name from, and whether saveVip runs.
	 */
	boolean isRestauration;
	ImageView location_icon, tctrips_icon_vip;
	/**
	 * Toast text shown by save once the Diary row is inserted.
	 */
	private String checkin_text;
	private String mGallery;
	RelativeLayout rl_tctrips;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and Flurry setup run before super.onCreate; the device id is computed first
		// because Flurry gets it as the user id and save and saveVip put it in every event.
		setContentView(R.layout.check_in_form);
		deviceId = getDeviceUniqueId();

		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setUserId(deviceId);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.init(this, getString(R.string.flurry_key));
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Cleared so that save stores "" as the image when no photo is added on this screen,
		// instead of a path left by an earlier check-in.
		imagePath = "";
		facebook_API_KEY = getString(R.string.facebook_api_key);
		facebook = new Facebook(facebook_API_KEY);
		mPoiName = (TextView) findViewById(R.id.POI_name);
		plus = (TextView) findViewById(R.id.plus);
		mPoiName_et = (EditText) findViewById(R.id.et_poiname);
		mPoiText = (TextView) findViewById(R.id.tv_poiText);
		addPhotoTv = (TextView) findViewById(R.id.add_photo_tv);
		mImageDiary = (ImageView) findViewById(R.id.imageDiary);
		iv_mydiary = (ImageView) findViewById(R.id.iv_mydiary);
		tctrips_icon_vip = (ImageView) findViewById(R.id.tctrips_icon_vip);
		mPostText = (EditText) findViewById(R.id.postDiary);
		mAddPost = (Button) findViewById(R.id.addPostButton);
		tb_facebook = (ToggleButton) findViewById(R.id.tb_facebook);
		location_icon = (ImageView) findViewById(R.id.location_icon);
		rl_tctrips = (RelativeLayout)findViewById(R.id.rl_tctrips);

		Bundle extras = this.getIntent().getExtras();
		// getLong returns 0 when "trip-id" is absent, giving the id "0"; getExtras itself must be
		// non-null or this line throws.
		mCurrentTripId = String.valueOf(extras.getLong("trip-id"));
		mCurrentCommercePoiId = extras.getString("poi-id");

		mGallery = extras.getString("gallery_flag");
		// valueOf throws if "trip-type" is missing or is not a TripMode constant name.
		mCurrentTripMode = TripMode.valueOf(extras.getString("trip-type"));
		final Cursor c = getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION, "_id=?",
				new String[] { mCurrentCommercePoiId }, null);
		isRestauration = false;
		// With no matching row the else branch calls finish(), but onCreate still goes on to set
		// up location updates and the click listeners.
		if (c.moveToNext()) {
			String vip = c.getString(c.getColumnIndex("vip"));
			String name = c.getString(c.getColumnIndex("name"));
			if(c.getString(c.getColumnIndex("ac_id")).equals("9")){
				isRestauration = true;
			}
			String text = "";
			// Each mode reads its own text column; the default case returns from onCreate before
			// location setup and before the click listeners are set.
			switch (mCurrentTripMode) {
			case SINGLE:
				text = c.getString(c.getColumnIndex("text_single"));
				break;
			case COUPLE:
				text = c.getString(c.getColumnIndex("text_couple"));
				break;
			case FRIENDS:
				text = c.getString(c.getColumnIndex("text_fiends"));
				break;
			case FAMILY:
				text = c.getString(c.getColumnIndex("text_family"));
				break;
			default:
				return;
			}
			// The description shows only when no gallery flag was passed and vip is "1"; any
			// other non-null vip with no flag leaves the view's layout default visibility
			// untouched.
			if (mGallery == null && vip != null) {
				if (vip.equals("1")) {
					mPoiText.setVisibility(View.VISIBLE);
					// A 350-character text becomes its first 300 characters plus "...", 303 in
					// all; texts of 301 to 303 characters stay whole, so the shown text never
					// exceeds 303.
					if (text.length() > 303) {
						text = text.substring(0, 300) + "...";
					}
					mPoiText.setText(text);
				}
			} else {
				mPoiText.setVisibility(View.GONE);
			}
			checkin_text = getString(R.string.IamChechedelse) + " " + name + " " + getString(R.string.AddToDiary);
			// The restaurant branch shows the name as fixed text and prefills the post with a gift
			// message; the other branch makes the name editable and leaves the post empty; save
			// reads the place from whichever view this branch made visible.
			if (isRestauration) {
				mPostText.setText(getString(R.string.IamCheched) + " " + name + " " + getString(R.string.AndGotAGift));
				mPoiName.setText(name);
				mPoiName_et.setVisibility(View.GONE);
				mPoiName.setVisibility(View.VISIBLE);
				location_icon.setVisibility(View.VISIBLE);
				iv_mydiary.setVisibility(View.GONE);
				tctrips_icon_vip.setVisibility(View.VISIBLE);
				plus.setVisibility(View.VISIBLE);
				rl_tctrips.setVisibility(View.GONE);
			} else {
				mPoiName_et.setText(name);
				mPoiName_et.setVisibility(View.VISIBLE);
				mPoiName.setVisibility(View.GONE);
				location_icon.setVisibility(View.GONE);
				iv_mydiary.setVisibility(View.VISIBLE);
				tctrips_icon_vip.setVisibility(View.GONE);
				plus.setVisibility(View.GONE);
				rl_tctrips.setVisibility(View.VISIBLE);
			}
		} else {
			finish();
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With enabledOnly true this is null when no provider is enabled; lastUserLocation then
		// stays null and the events carry empty latitude and longitude.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider != null) {
			// Updates at most every 30 s or 5 m, until onDestroy; the listener callbacks are
			// empty, so only the last-known fix read here reaches the analytics events.
			locationManager.requestLocationUpdates(provider, 30000, 5, this);
			lastUserLocation = locationManager.getLastKnownLocation(provider);
		}

		// The restaurant branch keeps the button label from the layout.
		if (!isRestauration)
			mAddPost.setText(getString(R.string.AddPost));

		mImageDiary.setOnClickListener(new View.OnClickListener() {
			 
		    @Override
		    public void onClick(View v) {

		    	startDialog();
		    }
		});

		mAddPost.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// With the Facebook toggle on, save runs only from the feed dialog's completion in
				// sharePost; with it off the check-in is saved at once.
				if (tb_facebook.isChecked())
					try {
						loginToFacebook();
					} catch (Exception e) {
						Log.i("Facebook", e.getMessage().toString());
					}
				else
					save();
			}
		});
	}

	/**
	 * Set just before the camera launches and passed to decodeFilePhoto for both camera and
	 * gallery results; a gallery pick with no earlier camera launch passes 0.
	 */
	private long photoTimeStamp;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("REQUEST", String.valueOf(requestCode));
		// Only the camera code and 115 are handled here; any other request code goes to
		// facebook.authorizeCallback so that the login started by loginToFacebook can complete.
		switch (requestCode) {
		// Photo taken with the camera
		case Constants.TAKE_PICTURE_POST:
			if (resultCode == Activity.RESULT_OK) {
				addPhotoTv.setVisibility(View.GONE);
				// Rebuilt from the static imageFileName chosen in startDialog; it must name the
				// same file as the EXTRA_OUTPUT uri passed to the camera.
				imagePath = "/sdcard/TcTrips Diary/" + imageFileName;
				Bitmap bm = Utils.decodeFilePhoto(imagePath, 290, this, photoTimeStamp);
				// A photo that cannot be decoded ends the screen with RESULT_OK and no Diary row.
				if (bm == null) {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					mImageDiary.setImageBitmap(bm);
				}
			}
			break;

		// Picture picked from the gallery
		case 115:
			if (resultCode == RESULT_OK) {
				addPhotoTv.setVisibility(View.GONE);
				if (data != null) {
					Cursor cursor = getContentResolver().query(data.getData(),
							null, null, null, null);
					if (cursor != null) {
						// The DATA column gives a file path that decodeFilePhoto can read; the
						// returned content URI alone cannot be passed to it, so a source without
						// that path is first copied into the diary's folder.
						cursor.moveToFirst();

						int idx = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						imagePath = idx != -1 ? cursor.getString(idx) : null;
						if (imagePath == null)
							imagePath = Utils.copyPickedPhoto(this, data.getData());
						bitmap = Utils.decodeFilePhoto(imagePath, 290, CheckInFormActivity.this, photoTimeStamp);
						if(bitmap == null){
							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							finish();
						}else{
							mImageDiary.setImageBitmap(bitmap);
						}


					} else {
						// In this branch imagePath is not updated, so save stores whatever value
						// it already held.
						BitmapDrawable bmpDrawable = new BitmapDrawable(
								getResources(), data.getData().getPath());
						mImageDiary.setImageDrawable(bmpDrawable);
					}
				}
			}
			break;
		default:
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Offers two sources: the positive button opens the gallery with request code 115, the
	 * negative button opens the camera with Constants.TAKE_PICTURE_POST; both results arrive in
	 * onActivityResult.
	 */
	private void startDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(getString(R.string.ChoseImage));
		myAlertDialog.setMessage(getString(R.string.ChoseImageText));
		myAlertDialog.setPositiveButton(getString(R.string.Gallery), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT,
						null);
				pictureActionIntent.setType("image/*");
				pictureActionIntent.putExtra("return-data", true);
				startActivityForResult(pictureActionIntent,
						115);
			}
		});

		myAlertDialog.setNegativeButton(getString(R.string.CameraChose), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				System.gc();
				pictureActionIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				Calendar c = Calendar.getInstance();
				 
				// MONTH is zero-based and HOUR is the 12-hour field; the six numbers run together
				// with no padding or separators, then ".jpg" is added.
				imageFileName = String.valueOf(c.get(Calendar.MONTH))	+ String.valueOf(c.get(Calendar.DATE)) + String.valueOf(c.get(Calendar.YEAR)) + String.valueOf(c.get(Calendar.HOUR)) + String.valueOf(c.get(Calendar.MINUTE))+ String.valueOf(c.get(Calendar.SECOND)) + ".jpg";
		  
				final File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/TcTrips Diary/");
				// mkdir returns false when the folder already exists; the result is not checked,
				// so an existing folder is simply reused.
				imageFileFolder.mkdir();
				pictureActionIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				pictureActionIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/TcTrips Diary/" + imageFileName));
				// Taken immediately before the camera starts and handed to decodeFilePhoto when
				// the result returns.
				photoTimeStamp = System.currentTimeMillis();
				startActivityForResult(pictureActionIntent, Constants.TAKE_PICTURE_POST);
			}
		});

		myAlertDialog.show();

	}

	/**
	 * Restores a stored token and expiry from this activity's private preferences; a valid session
	 * goes straight to sharePost, otherwise authorize runs and only its onComplete stores the new
	 * token and calls sharePost, while cancel and error just log, so nothing is saved.
	 */
	public void loginToFacebook() {

		// Assigned here because the onComplete callback below writes through this same field.
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs
				.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		if (!facebook.isSessionValid()) {
			facebook.authorize(this,
					new String[] {"email, publish_actions" },
					new Facebook.DialogListener() {

						@Override
						public void onCancel() {
							Log.e("Facebook", "Cancel");
						}

						@Override
						public void onComplete(Bundle values) {
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token", facebook
									.getAccessToken());
							editor.putLong("access_expires", facebook
									.getAccessExpires());
							editor.commit();
							sharePost();
						}

						@Override
						public void onError(DialogError error) {
							Log.e("Facebook", error.getMessage().toString());
						}

						@Override
						public void onFacebookError(FacebookError error) {
							Log.e("Facebook", error.getMessage().toString());
						}
					});

			Log.i("Facebook", "Authorization requested");
		} else {
			sharePost();
		}
	}

	/**
	 * Logs the Base64 SHA digest of each signing certificate of the named package; a missing
	 * package or algorithm is logged and skipped.
	 */
	private void printKeyHash() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.mobilelife.tctrips.paris.islands",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("KeyHash:", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("KeyHash:", e.toString());
		}
	}

	/**
	 * Builds the feed post: the picture is the first CategoryPhoto row for this POI, as base URL
	 * plus path plus miniature, with a different base when the path contains "restaurant", or a
	 * default image when there is no row.
	 */
	private void sharePost() {
		Bundle params2 = new Bundle();
		Cursor c = getContentResolver().query(CategoryPhoto.CONTENT_URI,
				CategoryPhoto.PROJECTION, "poi_id=?",
				new String[] { mCurrentCommercePoiId }, null);
		String poi_photo = "http://travelapp.example/resources/index/images/footer/app-footer.png";
		if (c.moveToFirst() && c.getCount() > 0) {
			String path = c.getString(c.getColumnIndex("path"));
			String min = c.getString(c.getColumnIndex("miniature"));
			if (path.contains("restaurant"))
				poi_photo = "http://bikes.example/" + path + min;
			else
				poi_photo = "http://travelapp.example/" + path + min;
		}

		params2.putString("name", mPoiName.getText().toString());
		params2.putString("caption", "TcTrips & Gift Warsaw");
		params2.putString("description", mPostText.getText().toString());
		params2.putString("link", "http://travelapp.example/");
		params2.putString("picture", poi_photo);

		if (imagePath.equals("")) {
		} else {
		}

		facebook.dialog(CheckInFormActivity.this, "feed", params2,
				new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						// save runs only when the dialog completes with a non-empty bundle; errors
						// and cancel do nothing, so the check-in is then not recorded.
						if (!values.isEmpty()) {
							save();
						}
					}

					public void onFacebookError(FacebookError error) {
					}

					public void onError(DialogError e) {
					}

					public void onCancel() {
					}
				});
	}

	private String getDateTimeNow() {
		Calendar c = Calendar.getInstance();
		// 24-hour timestamp used only for the Flurry events, separate from the diary's own date
		// format in save.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(c.getTime());
	}

	private void save() {
		// Saving to DB
		ContentValues cv = new ContentValues();
		Calendar c = Calendar.getInstance();

		// Day, abbreviated month in the default locale, year, then the 12-hour hour and minute
		// with no AM or PM marker.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
		cv.put("date", df.format(c.getTime()));
		cv.put("desc", mPostText.getText().toString());
		// Reads the fixed name in the restaurant branch and the user-editable name otherwise,
		// matching the view onCreate made visible.
		cv.put("location", (isRestauration ? mPoiName : mPoiName_et).getText().toString());
		// "" when no photo was attached on this screen, since onCreate reset it.
		cv.put("img", imagePath);
		cv.put("trip_id", mCurrentTripId);
		// The Diary row is inserted before analytics, so a later failure while building the event
		// still leaves the check-in saved.
		getContentResolver().insert(Diary.CONTENT_URI, cv);
		Toast.makeText(getApplicationContext(), checkin_text, Toast.LENGTH_LONG).show();

		// Flurry
		Map<String, String> articleParams = new HashMap<String, String>();

		String lat = "";
		String lng = "";
		String date = getDateTimeNow();
		if (lastUserLocation != null) {
			lat = String.valueOf(lastUserLocation.getLatitude());
			lng = String.valueOf(lastUserLocation.getLongitude());
		}
		articleParams.put("Latitude", lat);
		articleParams.put("Longitude", lng);
		articleParams.put("Detetime", date);
		
		articleParams.put("DeviceId", deviceId);
		articleParams.put("CPoiId", mCurrentCommercePoiId);
		articleParams.put("Language", Locale.getDefault().getLanguage());
		articleParams.put("TripId", mCurrentTripId);
		articleParams.put("TripMode", mCurrentTripMode.toString());
		FlurryAgent.logEvent("CheckIn", articleParams);
		// The restaurant branch logs a second event named from the POI id plus "_CI", so poi-id
		// "42" gives "42_CI".
		if (isRestauration)
			saveVip();
		// Ends the screen after saving without setting a result.
		finish();
	}

	/**
	 * Uses the same parameter keys as the "CheckIn" event in save, but leaves out CPoiId, because
	 * the POI id is already part of the event name.
	 */
	public void saveVip() {
		Map<String, String> articleParams = new HashMap<String, String>();
		String lat = "";
		String lng = "";
		String date = getDateTimeNow();
		if (lastUserLocation != null) {
			lat = String.valueOf(lastUserLocation.getLatitude());
			lng = String.valueOf(lastUserLocation.getLongitude());
		}
		articleParams.put("Latitude", lat);
		articleParams.put("Longitude", lng);
		articleParams.put("Detetime", date);
		articleParams.put("DeviceId", deviceId);
		articleParams.put("Language", Locale.getDefault().getLanguage());
		articleParams.put("TripMode", mCurrentTripMode.toString());
		articleParams.put("TripId", mCurrentTripId);
		FlurryAgent.logEvent(mCurrentCommercePoiId + "_CI", articleParams);

	}

	/**
	 * Builds a stable UUID from two hashes: the ANDROID_ID string's hash fills the most
	 * significant 64 bits and the telephony device id's hash the upper half of the least
	 * significant 64; prefixing "" turns a null value into the text "null", which still hashes.
	 */
	public String getDeviceUniqueId() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, androidId;
		tmDevice = "" + tm.getDeviceId();
		androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The int hash is sign-extended to long, so a negative androidId hash fills the top 32
		// bits with ones; the shift leaves the low 32 bits always zero, e.g. a device hash of 1
		// gives 4294967296.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32));
		return deviceUuid.toString();
	}

	@Override
	protected void onStop() {
		// Ends the Flurry session opened in onStart, keeping each session paired with the screen's
		// visible span.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The updates asked for in onCreate end with the screen.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	private LocationManager locationManager;

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
