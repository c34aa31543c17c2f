package com.prinoria.tctrips;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prinoria.tctrips.activity.AR;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.LocationUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		LocationListener {

	private View mCommercePoiInformationView;
	private List<Pair<Long, String>> mFlipperImages = new ArrayList<Pair<Long, String>>();
	private int mCurrentPoiPos;
	private int mCurrentCommercePoiId;
	private List<Long> mPoiIdList 				= new ArrayList<Long>();
	/**
	 * Written by the location callbacks and read by the directions and AR handlers, which treat
	 * null as "no known position".
	 */
	public Location lastUserLocation;
	private String route;
	private long mCurrentGroupId;
	/**
	 * Chooses between the commercial and regular POI tables in the directions handlers.
	 */
	private boolean isCommercial = false;
	private SlidingDrawer mSlidingDrawer;
	String imageFileName;
	LatLngBounds.Builder builder;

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
				startActivityForResult(i, 115);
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
							// The check below reads lastUserLocation as it stands right after this
							// call. If the callback has not yet run, the field holds whatever
							// earlier fix was stored, or null.
							myLocation.getLocation(getApplicationContext(), lr);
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
								&& lastUserLocation.distanceTo(poiDistance) < 10000) {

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
							startActivityForResult(i, 100);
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
								&& lastUserLocation.distanceTo(poiDistance) < 10000) {
							Intent i = new Intent(MainActivity.this, AR.class);
							i.putExtra("poi-number", mCurrentPoiPos);
							Log.d("MainActivity", "poid id = " + mCurrentPoiPos);
							i.putExtra("path", (Serializable) mPoiIdList.get(mCurrentPoiPos));
							i.putExtra("group-id", mCurrentGroupId);
							i.putExtra("ar-mode", 2);
							i.putExtra("_id", mCurrentCommercePoiId);
							startActivityForResult(i, 100);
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
}
