/*
 * Lets the user compose a photo diary post (a photo from the gallery or camera, a title and a
 * description) and store it as a Diary row through the content resolver, optionally uploading the
 * photo with UploadPhotoService and sharing it on Facebook. onCreate wires the buttons and, when
 * an "_id" extra is passed, loads that row and switches to edit mode. When the Facebook toggle is
 * checked, the publish buttons go through loginToFacebook, then sharePost, and only a successful
 * share calls save or update, so the row is written after sharing. onActivityResult sets
 * imagePath, the shared state that sharePost, save and update read, and forwards results to both
 * Facebook callback paths.
 */
package com.prinoria.tctrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prinoria.tctrips.api.UploadPhotoService;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Diary;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddPhotoPostActivity extends Activity {

	public static final String TAG = "AddPhotoActivity";

	// Types of Media
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;

	ImageView mImageDiary;
	TextView addPhotoTv;
	Bitmap bitmap;
	private String mCurrentTripId;
	/**
	 * Passed to Utils.decodeFilePhoto with each decode; set in edit mode and when the camera is
	 * chosen, otherwise it stays 0.
	 */
	private long photoTimeStamp;
	/**
	 * An empty string means no photo has been chosen yet; sharePost checks for this before
	 * sharing.
	 */
	private String imagePath = "";

	private Intent pictureActionIntent = null;
	private long mCurrentGroupId = 0;
	/**
	 * Set when the camera is chosen and read again in onActivityResult to rebuild the same file
	 * path, so it must survive between the two calls.
	 */
	private String imageFileName;
	private Location lastUserLocation;
	String diaryID;
	/**
	 * True when an existing row is being edited; after a successful Facebook share it decides
	 * between update and save.
	 */
	private boolean edite = false;

	ToggleButton tb_facebook, tb_tctrips, tb_diary;
	private EditText desc, title;

	Facebook facebook;
	String facebook_API_KEY;
	LinearLayout buttons_lo, buttons_edit_lo;
	private SharedPreferences mPrefs;
	/**
	 * The "tctrips" and "facebook" column values of the row being edited, null for a new post; a
	 * non-empty value marks a target the post already went to.
	 */
	private String tc_db, fb_db;
	CallbackManager	callbackmanager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_post_photo);

		Bundle extras = getIntent().getExtras();

		facebook_API_KEY = getString(R.string.facebook_api_key);
		facebook = new Facebook(facebook_API_KEY);

		callbackmanager = CallbackManager.Factory.create();

		// Without extras the location stays null, the group id stays 0 and the trip id stays null.
		if (extras != null) {
			lastUserLocation = (Location) extras.getParcelable("loc");
			mCurrentGroupId = extras.getLong("group_id", 0);
			// getLong returns 0 when "trip-id" is absent, so the stored trip id then becomes "0".
			mCurrentTripId = String.valueOf(extras.getLong("trip-id"));
			diaryID = extras.getString("_id");

		}

		mImageDiary = (ImageView) findViewById(R.id.addedPhoto);
		addPhotoTv = (TextView) findViewById(R.id.add_photo_tv);

		tb_facebook = (ToggleButton) findViewById(R.id.tb_facebook);
		tb_tctrips = (ToggleButton) findViewById(R.id.tb_tctrip);
		tb_diary = (ToggleButton) findViewById(R.id.tb_diary);
		title = (EditText) findViewById(R.id.postTitle);
		// Must run after the extras are read, because getNearestPoi uses lastUserLocation and
		// mCurrentGroupId; a missing location makes it throw internally and the title starts
		// empty.
		title.setText(getNearestPoi());
		title.setSelection(title.getText().length());
		buttons_lo = (LinearLayout) findViewById(R.id.buttons_lo);
		buttons_edit_lo = (LinearLayout) findViewById(R.id.buttons_edit_lo);
		// New-post layout by default; the edit branch below swaps in the save and delete buttons.
		buttons_lo.setVisibility(View.VISIBLE);
		buttons_edit_lo.setVisibility(View.GONE);

		desc = (EditText) findViewById(R.id.postDiary);

		Button addPhoto = (Button) findViewById(R.id.addPostButton);
		addPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// With the Facebook toggle on, nothing is saved here: saving waits for login and a
				// successful share, and a login exception is only logged.
				if (tb_facebook.isChecked()) {
					try {
						loginToFacebook();
					} catch (Exception e) {
						Log.i("Facebook", e.getMessage().toString());

					}
				} else
					save();
			}

		});

		Button savePhoto = (Button) findViewById(R.id.savePostButton);
		savePhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// share on Facebook only if the post was not shared there before
				if (tb_facebook.isChecked()
						&& (fb_db == null || fb_db.equals("")))
				{
					try {
						loginToFacebook();
					} catch (Exception e) {
						Log.i("Facebook", e.getMessage().toString());
					}
				} else
					update();
			}
		});
		Button deletePhoto = (Button) findViewById(R.id.deletePostButton);

		deletePhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				delete();
			}

		});

		mImageDiary.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				startDialog();
			}

		});

		// An "_id" extra means an existing diary row is edited instead of a new one created.
		if (diaryID != null) {
			edite = true;
			buttons_lo.setVisibility(View.INVISIBLE);
			buttons_edit_lo.setVisibility(View.VISIBLE);

			// Set before decoding so decodeFilePhoto receives a current timestamp for the stored
			// image.
			photoTimeStamp = System.currentTimeMillis();
			String selection = "_id" + "=?";
			String selectionArgs[] = { diaryID };
			Cursor c = getContentResolver().query(Diary.CONTENT_URI,
					Diary.PROJECTION, selection, selectionArgs, null);
			// If no row matches diaryID the form stays as a new post's form but edit mode and the
			// edit buttons remain set.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();

				imagePath = c.getString(c.getColumnIndexOrThrow("img"));
				title.setText(c.getString(c.getColumnIndexOrThrow("location")));
				title.setSelection(title.getText().length());
				desc.setText(c.getString(c.getColumnIndexOrThrow("desc")));
				desc.setSelection(desc.getText().length());

				fb_db = c.getString(c.getColumnIndexOrThrow("facebook"));
				tc_db = c.getString(c.getColumnIndexOrThrow("tctrips"));

				// A row with no stored image leaves the "add photo" hint visible.
				if ((imagePath != null) && (imagePath.length() != 0)) {
					bitmap = Utils.decodeFilePhoto(imagePath, 290, this,
							photoTimeStamp);
					mImageDiary.setImageBitmap(bitmap);
					addPhotoTv.setVisibility(View.GONE);
				}

				ImageView iv_fb = (ImageView) findViewById(R.id.fb_icon_checked);
				ImageView iv_tc = (ImageView) findViewById(R.id.tc_icon_checked);
				ImageView iv_diary = (ImageView) findViewById(R.id.dairy_icon_checked);

				// The row already exists in the diary, so its toggle is replaced by the checked
				// icon.
				iv_diary.setVisibility(View.VISIBLE);
				tb_diary.setVisibility(View.GONE);

				// Once the post is on Facebook the toggle is hidden, so it cannot be shared again
				// and update keeps the stored mark.
				if (fb_db == null || fb_db.equals("")) {
					iv_fb.setVisibility(View.GONE);

				} else {
					tb_facebook.setVisibility(View.GONE);
					iv_fb.setVisibility(View.VISIBLE);

				}
				if (tc_db == null || tc_db.equals("")) {
					iv_tc.setVisibility(View.GONE);

				} else {
					iv_tc.setVisibility(View.VISIBLE);
					tb_tctrips.setVisibility(View.GONE);
				}

			}
		}

	}

	public void loginToFacebook() {
		FacebookSdk.sdkInitialize(this.getApplicationContext());

		// Preferences private to this activity, where the token and its expiry are cached between
		// logins.
		mPrefs = getPreferences(MODE_PRIVATE);

		String access_token = mPrefs.getString("access_token", null);

		long expires = mPrefs.getLong("access_expires", 0);

		// Restores any cached token and expiry so isSessionValid can skip the login dialog.
		if (access_token != null) {

			facebook.setAccessToken(access_token);

		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		// An invalid session opens the login dialog; its onComplete caches the new token and then
		// shares, while error or cancel only logs and leaves the post unsaved.
		if (!facebook.isSessionValid()) {
			facebook.authorize(this, new String[] { "email, publish_actions" },
					new Facebook.DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							// Caching before sharing lets the next call reuse the session without
							// another login.
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();
							sharePost();

						}

						public void onFacebookError(FacebookError error) {
							Log.e("Facebook", error.getMessage().toString());

						}

						public void onError(DialogError e) {
							Log.e("Facebook", e.getMessage().toString());

						}

						public void onCancel() {
							Log.e("Facebook", "Cancel");

						}
					});

			String sToken = facebook.getAccessToken();
			// Logs only whether a token exists, not its value.
			Log.i("Facebook", sToken != null ? "access token present" : "no access token");

		} else
			sharePost();

	}

	private void startDialog() {

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(getString(R.string.ChoseImage));
		myAlertDialog.setMessage(getString(R.string.ChoseImageText));

		myAlertDialog.setPositiveButton(getString(R.string.Gallery),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						// Request code 115 is the one onActivityResult matches as a gallery
						// result.
						pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT,
								null);

						pictureActionIntent.setType("image/*");
						pictureActionIntent.putExtra("return-data", true);
						startActivityForResult(pictureActionIntent, 115);
					}
				});

		myAlertDialog.setNegativeButton(getString(R.string.CameraChose),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						System.gc();

						pictureActionIntent = new Intent(
								"android.media.action.IMAGE_CAPTURE");

						Calendar c = Calendar.getInstance();

						// Builds the name from month, day, year, hour, minute and second, each
						// unpadded; Calendar.MONTH is zero-based.
						imageFileName = String.valueOf(c.get(Calendar.MONTH))
								+ String.valueOf(c.get(Calendar.DAY_OF_MONTH))
								+ String.valueOf(c.get(Calendar.YEAR))
								+ String.valueOf(c.get(Calendar.HOUR_OF_DAY))
								+ String.valueOf(c.get(Calendar.MINUTE))
								+ String.valueOf(c.get(Calendar.SECOND)) + ".jpg";

						final File imageFileFolder = new File(
								Environment.getExternalStorageDirectory(),
								"/TcTrips Diary/");
						// Creates only this one folder level; its result is not checked before the
						// camera is started.
						imageFileFolder.mkdir();

						pictureActionIntent = new Intent(
								"android.media.action.IMAGE_CAPTURE");

						// The camera writes to this path, and case TAKE_PICTURE_POST rebuilds the same path from
						// imageFileName, so both must stay in step.
						pictureActionIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.parse("file:///sdcard/TcTrips Diary/"
										+ imageFileName));

						// Stamped just before the camera starts and passed on when the captured
						// photo is decoded.
						photoTimeStamp = System.currentTimeMillis();

						startActivityForResult(pictureActionIntent, Constants.TAKE_PICTURE_POST);

					}
				});

		myAlertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Returns the name of the point closest in straight-line distance to lastUserLocation,
	 * scanning the group's POIs and then all commercial POIs; any exception yields an empty
	 * string.
	 */
	private String getNearestPoi() {

		String nearestPoi = "";
		try {
			float locationNearest = Float.MAX_VALUE;
			float locationCurrent = 0;

			// One Location is reused for every row, so a row whose coordinates fail to parse is
			// measured at the previous row's coordinates, or at 0,0 for the first.
			Location poiDistance = new Location("");

			Cursor cursor = null;
			String selection = "group_id" + "=?";

			String selectionArgs[] = { Long.toString(mCurrentGroupId) };

			cursor = getContentResolver().query(Poi.CONTENT_URI,
					Poi.PROJECTION, selection, selectionArgs, null);

			while (cursor.moveToNext()) {

				try {
					poiDistance.setLatitude(Double.parseDouble(cursor
							.getString(cursor
									.getColumnIndexOrThrow("orient_map_lat"))));
					poiDistance.setLongitude(Double.parseDouble(cursor
							.getString(cursor
									.getColumnIndexOrThrow("orient_map_lng"))));
				} catch (Exception e) {

				}

				// The comparison is strict, so of two equally distant points the earlier row keeps
				// the name.
				if (lastUserLocation.distanceTo(poiDistance) < locationNearest) {
					locationNearest = lastUserLocation.distanceTo(poiDistance);
					nearestPoi = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
				}

			}

			// Commercial POIs are not filtered by group and are compared against the same running
			// minimum, so one wins only when strictly closer than the best group POI.
			Cursor cursor2 = null;
			cursor2 = getContentResolver().query(CommercialPoi.CONTENT_URI,
					CommercialPoi.PROJECTION, null, null, null);

			while (cursor2.moveToNext()) {

				try {
					poiDistance.setLatitude(Double
							.parseDouble(cursor2.getString(cursor2
									.getColumnIndexOrThrow("orient_map_lat"))));
					poiDistance.setLongitude(Double.parseDouble(cursor2
							.getString(cursor2
									.getColumnIndexOrThrow("orient_map_lng"))));
				} catch (Exception e) {

				}
				locationCurrent = lastUserLocation.distanceTo(poiDistance);

				String tvName = cursor2.getString(cursor2
						.getColumnIndexOrThrow("name"));
				if (tvName.equals("TvFair"))
					Log.i("TvFair", "TvFair");

				if (locationCurrent < locationNearest) {
					locationNearest = locationCurrent;
					nearestPoi = cursor2.getString(cursor2
							.getColumnIndexOrThrow("name"));
				}

			}

		} catch (Exception e) {
			nearestPoi = "";
		}

		return nearestPoi;
	}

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

	private void sharePost() {
		// Without a photo only a toast is shown; nothing is shared or saved and the activity stays
		// open.
		if (imagePath.equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.AddPhotoButton), Toast.LENGTH_LONG)
					.show();
		} else {
			File f = new File(imagePath);
			// Sampled toward 900 px, as for the watermark, so a full-size camera photo fits in memory.
			Bitmap image = Utils.decodeFile(f, 900);
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(image)
					.setCaption(
							"TcTrips & Gift Warsaw")
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo).build();
			ShareDialog dialog = new ShareDialog(this);
			// The callback is registered on callbackmanager, which onActivityResult feeds; only
			// success writes the row, and cancel or error leave it unsaved with the activity open.
			dialog.registerCallback(callbackmanager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					if (edite)
						update();
					else
						save();
				}
				@Override
				public void onCancel() {
				}
				@Override
				public void onError(FacebookException error) {
				}
			});
			dialog.show(content);
		}

	}

	private void save() {

		// "1" marks a chosen target and an empty string an unchosen one; the edit screen tests
		// these values.
		String tctrips = "";
		if (tb_tctrips.isChecked()) {
			tctrips = "1";
			// The upload service starts before the row is inserted and gets the same image path
			// that is stored.
			startService(new Intent(this, UploadPhotoService.class)
					.putExtra("url", Constants.UPLOAD_SERVER_URL).putExtra("path", imagePath));
		}

		String face = "";
		if (tb_facebook.isChecked())
			face = "1";

		ContentValues cv = new ContentValues();

		Calendar c = Calendar.getInstance();
		// "hh" is the 12-hour clock with no AM/PM marker, and the month name follows the default
		// locale.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm");

		cv.put("date", df.format(c.getTime()));
		cv.put("desc", desc.getText().toString());
		cv.put("location", title.getText().toString());
		cv.put("img", imagePath);
		cv.put("trip_id", mCurrentTripId);
		cv.put("facebook", face);
		cv.put("tctrips", tctrips);

		// Finishing right after the insert returns the user to the previous screen.
		getContentResolver().insert(Diary.CONTENT_URI, cv);
		finish();

	}

	/**
	 * This rewrites every column of the row matching diaryID, including the date, which is reset
	 * to now. A target already marked on the row, whose toggle is hidden, keeps its mark.
	 */
	private void update() {

		// Starts from the stored mark, so a target already set stays set even though its toggle is
		// hidden.
		String tctrips = tc_db == null ? "" : tc_db;
		if (tb_tctrips.isChecked()) {
			tctrips = "1";
			// The upload runs again on every update while the toggle is checked; the toggle is
			// visible only when the row has no tctrips mark.
			startService(new Intent(this, UploadPhotoService.class)
					.putExtra("url", Constants.UPLOAD_SERVER_URL).putExtra("path", imagePath));
		}

		String face = fb_db == null ? "" : fb_db;
		if (tb_facebook.isChecked())
			face = "1";

		ContentValues cv = new ContentValues();

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm");

		cv.put("date", df.format(c.getTime()));
		cv.put("desc", desc.getText().toString());
		cv.put("location", title.getText().toString());
		cv.put("img", imagePath);
		cv.put("trip_id", mCurrentTripId);
		cv.put("facebook", face);
		cv.put("tctrips", tctrips);
		String selection = "_id=?";
		// diaryID comes from the "_id" extra, so only the row opened in onCreate is rewritten.
		String[] selectionArgs = { diaryID };

		getContentResolver().update(Diary.CONTENT_URI, cv, selection,
				selectionArgs);
		finish();

	}

	private void delete() {
		String selection = "_id=?";
		String[] selectionArgs = { diaryID };
		// Deletes the row by diaryID and closes the screen.
		getContentResolver().delete(Diary.CONTENT_URI, selection, selectionArgs);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the share callback first, whatever its request code, so the
		// share dialog's result reaches sharePost's callback.
		callbackmanager.onActivityResult(requestCode, resultCode, data);
		Log.i("REQUEST", String.valueOf(requestCode));
		switch (requestCode) {
		// Result of Gallery
		case 115:
			if (resultCode == RESULT_OK) {
				addPhotoTv.setVisibility(View.GONE);
				if (data != null) {
					// The picked URI is queried for its file path, since decoding and uploading
					// work from a path.
					Cursor cursor = getContentResolver().query(data.getData(),
							null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						// A source without a file path (no DATA column, or a null one) is
						// first copied into the diary's folder.
						int idx = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						imagePath = idx != -1 ? cursor.getString(idx) : null;
						if (imagePath == null)
							imagePath = Utils.copyPickedPhoto(this, data.getData());

						bitmap = Utils.decodeFilePhoto(imagePath,
								290, this, photoTimeStamp);
						

						// If decoding fails the activity finishes with RESULT_OK and an empty
						// intent, discarding the post.
						if (bitmap == null) {
							Intent returnIntent = new Intent();

							setResult(RESULT_OK, returnIntent);
							finish();

						} else
							mImageDiary.setImageBitmap(bitmap);


					} else {

						// With no cursor the preview is drawn from the URI's path while imagePath
						// keeps its previous value.
						BitmapDrawable bmpDrawable = new BitmapDrawable(
								getResources(), data.getData().getPath());
						mImageDiary.setImageDrawable(bmpDrawable);
					}

				}
			}

			break;

		// Resault of Camera
		case Constants.TAKE_PICTURE_POST:

			if (resultCode == RESULT_OK) {
				addPhotoTv.setVisibility(View.GONE);
				// Names the same folder as the EXTRA_OUTPUT URI, one as a plain path and one as a
				// file URI.
				imagePath = "/sdcard/TcTrips Diary/" + imageFileName;
				Bitmap bm = Utils.decodeFilePhoto(imagePath, 290,
						this, photoTimeStamp);

				// As with the gallery, a photo that cannot be decoded closes the activity with
				// RESULT_OK.
				if (bm == null) {
					Intent returnIntent = new Intent();

					setResult(RESULT_OK, returnIntent);
					finish();

				} else
					mImageDiary.setImageBitmap(bm);
			}

			break;
		// Any request code other than 115 (gallery) or TAKE_PICTURE_POST (camera) is taken as the
		// result of the Facebook login dialog.
		default:
			// This hands the login dialog's result back to the Facebook object so the authorize
			// listener can run.
			facebook.authorizeCallback(requestCode, resultCode, data);

		}
	}

}
