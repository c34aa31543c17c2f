package com.prinoria.tctrips;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.database.Category;
import com.prinoria.tctrips.utils.LocationUtil;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class MainActivity extends FragmentActivity implements LocationListener {
	
	private View mStartMapView;
	
	private View mPoiInformationView;
	
	private View mBuyView;
	
	private ImageView category_marker;
	
	private Button mBuyButton;
	
	private SlidingDrawer mSlidingDrawer;
	
	private Button tripRatingYes;
	private Button tripRatingNo;
	private View.OnClickListener mBackButtonListener;
	private ImageView mHeaderLeftButton;
	private TextView tripRateHeader;
	private AbstractBillingObserver mBillingObserver;
	
	private int[] mPoiStateList;
	
	
	private View mCategoryPoisView;
	private View mCategoryPoisListView;
	
	// Which Poi we got to.
	private int mCurrentPoiPos;

	public Location lastUserLocation;

	private TabHost.TabSpec mTab1;

	private List<Long> mPoiIdList = new ArrayList<>();

	private String categoryFromCategoryListId = "0";

	long photoTimeStamp = 0L;

	public int back_pos = 0;
	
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
			((ImageButton) mStartMapView.findViewById(R.id.button1)).setVisibility(ImageView.VISIBLE); 
		} else {
			((ImageButton) mStartMapView.findViewById(R.id.button1)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button2)).setVisibility(ImageView.VISIBLE); 
		} else {	
		((ImageButton) mStartMapView.findViewById(R.id.button2)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button3)).setVisibility(ImageView.VISIBLE); 
		} else {	
			((ImageButton) mStartMapView.findViewById(R.id.button3)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button4)).setVisibility(ImageView.VISIBLE); 
		} else {	
			((ImageButton) mStartMapView.findViewById(R.id.button4)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button5)).setVisibility(ImageView.VISIBLE); 
		} else {	
			((ImageButton) mStartMapView.findViewById(R.id.button5)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button6)).setVisibility(ImageView.VISIBLE); 
		} else {	
				((ImageButton) mStartMapView.findViewById(R.id.button6)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button7)).setVisibility(ImageView.VISIBLE); 
		} else {	
				((ImageButton) mStartMapView.findViewById(R.id.button7)).setVisibility(ImageView.GONE); 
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
			((ImageButton) mStartMapView.findViewById(R.id.button8)).setVisibility(ImageView.VISIBLE); 
		} else {	
			((ImageButton) mStartMapView.findViewById(R.id.button8)).setVisibility(ImageView.GONE); 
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
			
			((ImageButton) mStartMapView.findViewById(R.id.button9)).setVisibility(ImageView.VISIBLE); 
		} else {	
			((ImageButton) mStartMapView.findViewById(R.id.button9)).setVisibility(ImageView.GONE); 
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
			ViewGroup.LayoutParams lpf = (ViewGroup.LayoutParams) from.getLayoutParams();
			lpf.height = (int) (lpf.height/1.3);
			lpf.width = (int) (lpf.width/1.3);
			from.setLayoutParams(lpf);
		}
		if(v != null){
			ViewGroup.LayoutParams lpt = (ViewGroup.LayoutParams) v.getLayoutParams();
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
			ViewGroup.LayoutParams lpf = (ViewGroup.LayoutParams) from.getLayoutParams();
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
			ViewGroup.LayoutParams lpf = (ViewGroup.LayoutParams) from.getLayoutParams();
			lpf.height = (int) (lpf.height/1.3);
			lpf.width = (int) (lpf.width/1.3);
			from.setLayoutParams(lpf);
		}
		String resName = getResName(id1);
		int resId = getResId(resName, R.id.class);
		
		ImageButton v = (ImageButton) mStartMapView.findViewById(resId);
		ViewGroup.LayoutParams lpt = (ViewGroup.LayoutParams) v.getLayoutParams();
		lpt.height = (int) (lpt.height*1.3);
		lpt.width = (int) (lpt.width*1.3);
		v.setLayoutParams(lpt);
		category_marker = (ImageView) v;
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
	           startActivityForResult(intent, 166);
			}
		});
		
		RelativeLayout nicePlaces = (RelativeLayout) findViewById(R.id.gallery_tab).findViewById(R.id.addpostDiary);
		nicePlaces.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View arg0) {
            	// back_pos 9 marks that the gallery tab content was replaced by a fragment.
            	back_pos = 9;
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
            	back_pos = 9;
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
            	back_pos = 9;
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
	
	String imageFileName;
	
	private TabHost mTabHost;
    
}
