package com.prinoria.tctrips;

import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.helper.AbstractBillingObserver;

public class MainActivity extends FragmentActivity implements
		LocationListener {

	private static int[] $SWITCH_TABLE$com$prinoria$tctrips$utils$TripMode;

	private ImageView mStartButton;
	private SlidingDrawer mSlidingDrawer;
	private TabHost mTabHost;
	private Button mapListCityMapButton;

	private View mAboutTripView;
	private View m40AboutTripView;
	private View m40PrepareTripView;

	private View mTripView;
	private ImageView mHeaderRightButton;
	private TextView mHeaderText;

	private String tripName;

	// Selects what the back button returns to in onBackPressed
	public int back_pos=0;


	private View mCategoryPoisView;
	private View mCategoryPoisListView;
	private View mCommercePoiInformationView;
	private int mCurrentCommercePoiId;

	private View mCityMapView;
	private View mPoiInformationView;
	private View mStartMapView;
	private View.OnClickListener mBackButtonListener;
	private AbstractBillingObserver mBillingObserver;

	private TripMode mCurrentTripMode;

	private BroadcastReceiver mReceiver = new DownloadPoiReceiver();
	private TextView tripRateHeader;
	private Button tripRatingYes;
	private Button tripRatingNo;

	private List<Long> mPoiIdList = new ArrayList<>();

	private AdapterView<?> mCategoryParent;
	private int mCategoryPosition;

	public void onBackPressed() {
		Log.d("MainActivity", "kliknalem BACK BACK BACK");
		if (this.mCommercePoiInformationView != null) {
			RelativeLayout rl_way_to = (RelativeLayout) this.mCommercePoiInformationView
					.findViewById(R.id.rl_way_to);
			// The "way to" panel is removed on every back press, whatever back_pos is.
			rl_way_to.setVisibility(8);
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

		// 8 is View.GONE. Every back press hides the direction, cancel, tips and rating controls
		// on both the POI view and the start map view.
		tripDesc.setVisibility(8);
		googleDir.setVisibility(8);
		arDir.setVisibility(8);
		cancel.setVisibility(8);
		tripTips.setVisibility(8);

		tripDesc2.setVisibility(8);
		googleDir2.setVisibility(8);
		arDir2.setVisibility(8);
		cancel2.setVisibility(8);
		tripTips2.setVisibility(8);

		this.tripRateHeader.setVisibility(8);
		this.tripRatingYes.setVisibility(8);
		this.tripRatingNo.setVisibility(8);

		if (this.mCommercePoiInformationView != null) {
			RelativeLayout bottom_bar = (RelativeLayout) this.mCommercePoiInformationView
					.findViewById(R.id.bottom_bar);
			// 0 is View.VISIBLE. The commerce bottom bar is restored whenever that view exists.
			bottom_bar.setVisibility(0);
		}

		
		
		Log.d("MainActivity", "KLIKNALEM BACK!!! \t"
				+ this.mTabHost.getCurrentTabTag() + "  "
				+ this.mTabHost.getCurrentView().getId() + "  "
				+ this.mTabHost.getCurrentView().toString());
		// Back from the Gallery tab always returns to tab 0 and hides the drawer, ignoring
		// back_pos.
		if (this.mTabHost.getCurrentTabTag().equals("Gallery")) {
			this.mTabHost.setCurrentTab(0);
			this.mSlidingDrawer.setVisibility(4);
		}
		else
		{
			// back_pos selects which screen back returns to. Cases 5, 7 and 9 reset it to 0 so the
			// next back press takes the default path.
			switch (back_pos) {			
				case 0: 
					// On a tab other than the first, back opens the menu. Only on tab 0 does it go
					// to the shared back listener.
					if (this.mTabHost.getCurrentTab() != 0) 
						openMenuFragment();
					else
						mBackButtonListener.onClick(null);
					break;
				case 1: (new AboutTripListener()).onClick(null); break;
				case 2: (new AboutCityListener()).onClick(null); break;
				case 3: 
					clearMapTab();
					this.mTabHost.setCurrentTab(0);
					this.mCategoryPoisView.setVisibility(0);
					CategoriesListListener listener_c = new CategoriesListListener();
					// This re-runs the category click with the stored parent and position, so
					// those must have been saved by an earlier category selection.
					listener_c.onItemClick(this.mCategoryParent, null, this.mCategoryPosition, 0L); 
					break;
				case 4: showCommercePoiInformation(mCurrentCommercePoiId); break;
				case 5: (new PoiInformationBack()).onClick(null);
						mCategoryPoisListView.setVisibility(4);
						// Case 5 relies on mCommercePoiInformationView being non-null. Unlike the
						// top of this method, it is not checked here.
						mCommercePoiInformationView.setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.cpoi_address).setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.cpoi_description).setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.cpoi_name).setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.cgesture_view).setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.cinfo).setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.cimage_count).setVisibility(4);
						mCommercePoiInformationView.findViewById(R.id.czoom).setVisibility(4);
						back_pos = 0;
					break;
					
				case 6: (new PoiInformationBack()).onClick(null); showPoiInformation(mCurrentPoiPos); break;
				case 7: 
					if(mCategoryPoisListView.getVisibility()==View.VISIBLE)
					{
						this.mapListCityMapButton.setText(getString(R.string.List));
						mCityMapView.setVisibility(0);
						mCategoryPoisListView.setVisibility(4);  
					}else
					{
						this.mapListCityMapButton.setText(getString(R.string.List));
						(new CommercePoiInformationBack()).onClick(null);
					}
					// The handle may not exist in this layout, so it is looked up and checked
					// before hiding. 4 is View.INVISIBLE.
					if(mStartMapView.findViewById(R.id.slider_handlea)!=null)
						mStartMapView.findViewById(R.id.slider_handlea).setVisibility(4);
					back_pos = 0;
					break;
				
				case 8: showBottomBar(); mBackButtonListener.onClick(null);  break;
					
				case 9: back_pos = 0; openAddPostFragment(); break;
					
					default: showBottomBar(); mBackButtonListener.onClick(null); break;
			}
		}
	}

	/**
	 * Both registrations made for this activity are removed before the framework teardown, so no
	 * broadcast or billing callback reaches a destroyed activity.
	 */
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				this.mReceiver);
		BillingController.unregisterObserver(this.mBillingObserver);
		super.onDestroy();
	}

	private String cityName;

	private int[] mPoiStateList;
	private int mCurrentPoiPos;
	private int mCurrentQuestionNum;
	private long mCurrentTripId;
	private long mCurrentGroupId;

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
		switch ($SWITCH_TABLE$com$prinoria$tctrips$utils$TripMode()[this.mCurrentTripMode.ordinal()]) {
		case 1:
			leadTextColumn = "lead_single";
			textColumn = "text_single";

			break;
		case 2:
			leadTextColumn = "lead_couple";
			textColumn = "text_couple";

			break;
		case 3:
			leadTextColumn = "lead_friends";
			textColumn = "text_friends";

			break;
		case 4:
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
		switch (MainActivity.$SWITCH_TABLE$com$prinoria$tctrips$utils$TripMode()[this.mCurrentTripMode
				.ordinal()]) {
		case 1:
			textColumn = "single";

			break;
		case 2:
			textColumn = "couple";

			break;
		case 3:
			textColumn = "friends";

			break;
		case 4:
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

		// The short about text shows the first three lines of the preparation text
		String aboutShortText = textPrepare.split("\n")[0] + "\n"
				+ textPrepare.split("\n")[1] + "\n" + textPrepare.split("\n")[2] + "\n";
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
		switch (3) {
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

}
