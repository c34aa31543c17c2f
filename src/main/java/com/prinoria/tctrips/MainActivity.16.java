package com.prinoria.tctrips;

import android.location.LocationListener;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import com.mobilelife.tctrips.waw.gift.R;

public class MainActivity extends FragmentActivity implements LocationListener {
	
	/** View Components **/
	private TabHost mTabHost;
	private TabHost.TabSpec mTab1;
    private SlidingDrawer mSlidingDrawer;
    private ImageView category_marker;
    private View m40AboutTripView;
    private View m40PrepareTripView;
    private View mAboutCityView;
    private View mAboutTripView;
    private ImageView mAndGift;
    private View mBuyView;
    private ListView mCategoryList;
    private View mCategoryPoisListView;
    private View mCategoryPoisView;
    private View mCategoryView;
    private View mCityMapView;
    private View mCommercePoiInformationView;
    private int mCurrentCommercePoiId;
    private View mHeader;
    private ImageView mHeaderLeftButton;
    private ImageView mHeaderRightButton;
    private TextView mHeaderText;
    private View.OnClickListener mLeftButtonCityMapListener;
    private View mMoreTripsView;
    private View mPoiInformationView;
    private View mPoiRouteView;
    private View mPreparationToTripView;
    private View mQuestionView;
    private View mStartMapView;
    private View mTripView;
    private Button mapListCityMapButton;
    private TextView tripRateHeader;
    private Button tripRatingNo;
    private Button tripRatingYes;
    /**
     * Category ids are kept as strings, and "0" is the default used before any category has been
     * picked.
     */
    private String categoryFromCategoryListId = "0";
    /**
     * back_pos records which screen the user is on: 3 after the category map and 4 after the
     * commerce POI map. It is public, so code outside this class can read or change it.
     */
    public int back_pos = 0;


	//////////////////////////////////////
	//		HARD BACK LISTENERS
	//////////////////////////////////////
	
	private View.OnClickListener mBackButtonListener; 
	
	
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
	
	//////////////////////////////////////////
	//		VISIBILITY CHANGE
	//////////////////////////////////////////

	private class CityMapCategoryListener implements View.OnClickListener{
		/**
		 * This shows the map tab filtered by categoryFromCategoryListId and sets back_pos to 3.
		 * The List button is wired to mLeftButtonCityMapListener, so it switches back to the list
		 * view.
		 */
		public void onClick(View v){
			
			clearMenuTab();
			clearMapTab();
	        back_pos=3;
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
		 * to 4. The id must already be set before this runs.
		 */
		public void onClick(View v){
			
			back_pos=4;
			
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
	
}
