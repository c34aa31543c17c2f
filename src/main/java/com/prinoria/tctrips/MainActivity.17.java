package com.prinoria.tctrips;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinoria.tctrips.activity.AR;
import com.prinoria.tctrips.adapter.ImageAdapter;
import com.prinoria.tctrips.adapter.NewDiaryAdapter;
import com.prinoria.tctrips.api.DownloadCategoryService;
import com.prinoria.tctrips.api.DownloadCommercePoiService;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.maps.GeoPoint;
import com.mobilelife.tctrips.waw.gift.R;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements LocationListener {

	/**
	 * TabHost that is shared by all functions
	 */
	private TabHost mTabHost;
	/**
	 * Reference to the first tab. Used for changing the content of the tab
	 */
	private TabHost.TabSpec mTab1;

	/**
	 * Header of the application, that is shared by all function
	 */
	private View mHeader;

	/**
	 * Reference to the headers attributes
	 */
	private ImageView mHeaderLeftButton;
	private ImageView mHeaderRightButton;
	private TextView mHeaderText;
	private TextView tripRateHeader;
	private Button tripRatingYes;
	private Button tripRatingNo;
	/**
	 * View to be shown depending of the selected tab.
	 */
	private View mStartMapView;
	private View mMoreTripsView;
	private View mAboutTripView;
	private View mCategoryPoisView;
	private View mCategoryPoisListView;
	private View mPoiInformationView;
	private View mCommercePoiInformationView;
	private View mPoiRouteView;
	private View mPreparationToTripView;
	private View mCategoryView;
	private View mAboutCityView;
	private View mQuestionView;
	private View mCityMapView;
	private View mTripView;
	private View mTripRatingView;
	private View mBuyView;

	private View m40AboutTripView;
	private View m40PrepareTripView;

	private String tripName;
	private SlidingDrawer mSlidingDrawer;

	public Location lastUserLocation;

	private ProgressBar progressBar;
	private TextView step;

	private ImageAdapter adapter;
	private GridView grid;

	/**
	 * Position used for back navigation, reset to 0 whenever a tab changes or the diary opens.
	 */
	public int back_pos = 0;

	/**
	 * Reference to the button that is shown on the city map (the city view
	 * button)
	 */
	private Button mapListCityMapButton;

	/**
	 * Variable to store the current listener for the left button
	 */
	private View.OnClickListener mBackButtonListener;

	/**
	 * Variable to store the current listener for the left button while drawing
	 * the city map
	 */
	private View.OnClickListener mLeftButtonCityMapListener;
	LatLngBounds.Builder builder;

	/**
	 * Ends the trip view: hides the POI bottom bar, shows the rating buttons and restores the
	 * default back behaviour on the header's left button.
	 */
	private class FinishTripListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			findViewById(R.id.bottomBarPOI).setVisibility(View.GONE);
			tripRatingNo.setVisibility(View.VISIBLE);
			tripRatingYes.setVisibility(View.VISIBLE);
			mBackButtonListener = new DefaultBack();
			mHeaderLeftButton.setOnClickListener(mBackButtonListener);
		}
	}

	/**
	 * Back handler that closes this activity instead of stepping back within it.
	 */
	private class HardBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MainActivity.this.finish();
		}

	}

	/**
	 * Opens the diary summary on the first tab, listing each trip with diary entries. If there are
	 * none, the list is hidden.
	 */
	private class DiaryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			back_pos = 0;
			// back_pos is reset to 0 here and on every tab change.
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

	// ids of the pois of the current trip
	private List<Long> mPoiIdList = new ArrayList<Long>();
	/**
	 * Category id kept as a string; "0" means no category filter.
	 */
	private String categoryFromCategoryListId = "0";
	// current position of the poi in the trip
	private int mCurrentPoiPos;
	// current group id of the trip
	private long mCurrentGroupId;

	/**
	 * Rebuilds header, overlay and view visibility for the selected tab id. Each branch installs a
	 * fresh DefaultBack, so no back listener carries over from a previous tab.
	 */
	private class DefaultOnTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			back_pos = 0;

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
				// The AR activity starts only when a user location is known and airplane mode is
				// off. Otherwise the tab falls back to tab 0 and an explanatory dialog is shown.
				if (lastUserLocation != null
						&& lastUserLocation.distanceTo(lastUserLocation) < 10000 && !isAirplaneModeOn(MainActivity.this
						.getApplicationContext())) {
					mBackButtonListener = new DefaultBack();
					Intent i = new Intent(MainActivity.this, AR.class);
					// Requires mCurrentPoiPos to be a valid index into mPoiIdList. An empty list
					// or an out-of-range position throws before the AR activity starts.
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
					// The category id is passed as a boxed Long with the value 1.
					msgIntent.putExtra("cat-id", Long.valueOf(1L));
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

}
