package com.prinoria.tctrips;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.utils.AddCommercePOIAsyncTask;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class MainActivity extends FragmentActivity implements LocationListener {

	private TabHost.TabSpec mTab1;
	private TabHost.TabSpec mTab3;
	private TabHost mTabHost;
	private TripMode mCurrentTripMode;
	private long mCurrentGroupId;
	private long mCurrentTripId;
	private int mCurrentPoiPos;
	private View mCommercePoiInformationView;
	private int mCurrentCommercePoiId;
	private View mHeader;
	private View mProgressBarLayout;
	private View mStartMapView;

	private List<Long> mPoiIdList = new ArrayList<Long>();
	private List<Pair<Long, String>> mFlipperImages = new ArrayList<Pair<Long, String>>();
	private View mBuyView;
	private boolean isCommercial = false;
	private int dotPos;
	private ImageView category_marker;
	private SlidingDrawer mSlidingDrawer;
	private boolean cloudClicked = false;
	private TextView[] mDotsText;
	private int mDotsCount;
	private LinearLayout mDotsLayout;
	private ArrayList<Marker> mPoiMarkers;
	public static HashMap<Marker, MyMarker> mMarkersHashMap;
	public static ArrayList<Marker> mCPoiMarkers;
	public static HashMap<String, Marker> mCommercePoiMap;

	ArrayList<MarkerOptions> mMarkerOpRestaurations;
	public static String categoryId;

	private String deviceId;

	// settings for google billing
	private Button mBuyButton;

	private AbstractBillingObserver mBillingObserver;

	private class HardBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MainActivity.this.finish();
		}

	}

	private View.OnClickListener mBackButtonListener;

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
				int id = mCurrentCommercePoiId;
				// A missing id gives null here. The resulting exception is caught and logged.
				Marker m = mCommercePoiMap.get(String.valueOf(id));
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

	public Location lastUserLocation;
	GoogleMap map;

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
		String value1 = categoryId;
		String[] args1 = { value1 };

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
				String value2 = id;
				String[] args2 = { value2 };
				Cursor c1 = getContentResolver().query(
						RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION, sb2.toString(), args2,
						null);

				// Restaurants without details get the "-1" marker style
				if (!c1.moveToFirst()) {
					categoryID = "-1";
					c1.close();
				}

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
			String value1 = "9";
			String[] args1 = { value1 };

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
		}

		if (!catId.equals("9")) {
			AddCommercePOIAsyncTask aTask = new AddCommercePOIAsyncTask(this,
					mCurrentTripMode, catId);
			aTask.execute(map);
		}
	}

}
