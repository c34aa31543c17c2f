package com.prinoria.tctrips;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.prinoria.tctrips.adapter.PoiListAdapter;
import com.prinoria.tctrips.adapter.TripsAdapter;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.Question;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.maps.GeoPoint;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements LocationListener {
	
	private static int[] $SWITCH_TABLE$com$prinoria$tctrips$utils$TripMode;
	
	// Views
	private ListView mSlidingList;
	private SlidingDrawer mSlidingDrawer;
	private TabHost mTabHost;
	private View mQuestionView;
	private ListView mMoreTripsList;
	private View mPoiRouteView;
	
	// Trip
	private long mCurrentGroupId;
	private List<Long> mPoiIdList = new ArrayList<Long>();
	private int mCurrentQuestionNum;
	
	// Position of poi in trip
	private int mCurrentPoiPos;
	
	// Adapters
	private PoiListAdapter mPoiListAdapter;

	// Poi list state
	private int[] mPoiStateList;
	
	// LocationManager
	 private LocationManager locationManager;
	// Current user location
	public Location lastUserLocation;
	
	// Current trip mode
	private TripMode mCurrentTripMode;
	
	private String route;
	
	GoogleMap map;
	public static HashMap<Marker, MyMarker> mMarkersHashMap;
    private ArrayList<Marker> mPoiMarkers;
    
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
	 * Wrong question answer button listener
	 */
	private class WrongAnswerListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(R.string.WrongQuizAnswer);
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		
			showNexQuestion();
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
			if (c.getColumnCount() == 0) {
				Log.e("MainActivity", "No questions for poi at position" + mCurrentPoiPos);
				StartMapPoiListener slm = new StartMapPoiListener();
				slm.onClick(null);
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
				Integer.toString(9999), //printing all...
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
        
        // Builds "_id=? OR _id=? ..." with one placeholder per start poi, matching arg position by
        // position. With no start poi both the selection and the args are empty.
        String s = "";
        String[] arg = new String[menuCnt];
        int i = 0;
        while (c.moveToNext()) {               
            if (i < menuCnt-1) {
                s+="_id";
                s+="=? OR ";
            } else {
                s+="_id";
                s+="=?";
            }
            
            String id = c.getString(c.getColumnIndex("_id"));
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
	    	switch ($SWITCH_TABLE$com$prinoria$tctrips$utils$TripMode()[mCurrentTripMode.ordinal()]) {
			case 1:
				s = c.getString(c.getColumnIndexOrThrow("text_single"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			case 2:	
				s = c.getString(c.getColumnIndexOrThrow("text_couple"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			case 3:
				s = c.getString(c.getColumnIndexOrThrow("text_fiends"));
				s = s.substring(0, 28);
	    		s+= "...";
				break;
			case 4:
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
        if((3)<P.size()){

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
        // P must hold at least n entries. H is sized n, and unused slots stay null; poiForArea
        // skips them.
        int     bot, top, i, n = mPoiIdList.size()-1;
        Loc H[] = new Loc[n];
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


    
    static class Loc{
        public Loc(double lat,double lon){
          m_lat=lat;
          m_lon=lon;
        }
        public double m_lon;
        public double m_lat;
        public GeoPoint toGeoPoint(){
            // GeoPoint takes microdegrees, so 52.25 becomes 52250000. The int cast drops any
            // fraction below one microdegree.
            return new GeoPoint((int)(m_lat*1E6), (int)(m_lon*1E6));
        }
}
}
