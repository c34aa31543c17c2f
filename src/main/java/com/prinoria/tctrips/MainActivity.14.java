package com.prinoria.tctrips;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.flurry.android.FlurryAgent;
import com.mobilelife.tctrips.waw.gift.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/*
 * This file holds one section of the MainActivity class. It covers the
 * commercial POI listing, distance sorting, restaurant VIP expiry checks,
 * session logging and the about-city and about-trip tab listeners.
 * Members used here but declared in other sections:
 *   private String getPoiOverlayDesForCommerce(Cursor c, int length)
 *   private Bitmap getBitmapForCommercialPoi(String cpoiId, String catId)
 *   private class DefaultBack implements View.OnClickListener
 */
public class MainActivity extends FragmentActivity implements LocationListener {

	private TabHost mTabHost;
	private TabHost.TabSpec mTab1;
	private TextView mHeaderText;
	private View mCategoryView;
    private View mAboutCityView;
    private View mStartMapView;
	private View mAboutTripView;
    private View mTripRatingView;
    private View m40AboutTripView;
    private View m40PrepareTripView;
    private View mTripView;
    private View.OnClickListener mBackButtonListener;
	private View mPoiRouteView;
    private View mQuestionView;
	private View mPreparationToTripView;
	private ImageView mHeaderLeftButton;
	private ListView mCategoryList;
    private String tripName;
    private String cityName;
    private View mCategoryPoisView;
	public int back_pos = 0;
    public ArrayList<String> elseCommercialPoiPosition = new ArrayList<String>();
	public Location lastUserLocation;
    private int list_counter = 1;

	public ArrayList<CommercialElement> getElseRestauration(String categoryId) {
        ArrayList<CommercialElement> celement_list = new ArrayList<CommercialElement>();
        // Reset on every call so the positions the caller reads always match the list returned by
        // this call.
        elseCommercialPoiPosition = new ArrayList<String>();

        final Uri cCUri;
        final String whereCats;
        final String[] whereCatsArgs;
        Cursor cCategory = null;

        boolean toFar = false;

        // A categoryId of "0" lists every commercial POI sorted by name, VIP rows included. Any
        // other id lists only the non-VIP rows of that category, in provider order.
        if ("0".equals(categoryId)) {
            cCUri = CommercialPoi.CONTENT_URI;
            whereCats = null;
            whereCatsArgs = null;
            cCategory = getContentResolver().query(cCUri, CommercialPoi.PROJECTION, null, null, "name ASC");
        } else {
            cCUri = CommercialPoi.CONTENT_URI;
            whereCats = "ac_id" + "=? and " + "vip" + "=?";
            whereCatsArgs = new String[]{categoryId, "0"};
            cCategory = getContentResolver().query(cCUri, CommercialPoi.PROJECTION, whereCats, whereCatsArgs, null);
        }

        String name;
        String distance;
        String subCategories;
        Bitmap bitmap;
        Map<String, Integer> hashMap = new HashMap<String, Integer>();

        int i = 0;

        if (lastUserLocation != null) {
            // The search radius grows with list_counter in steps of 750 m: 1 gives 750, 2 gives
            // 1500 and 3 gives 2250. At 4 (3000) or at 0 it widens to 500000 m, and the counter
            // restarts at 0.
            int maxDistance = list_counter*750;

            if(maxDistance == 0 || maxDistance >= 3000) {
                maxDistance = 500000;
                list_counter = 0;
            }

            while (cCategory.moveToNext()) {
                String id = cCategory.getString(cCategory.getColumnIndex("_id"));
                String custom_category_id = cCategory.getString(cCategory.getColumnIndex("ac_id"));
                String vip = cCategory.getString(cCategory.getColumnIndex("vip"));

                Location poiDistance = new Location("");
                poiDistance.setLatitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lat"))));
                poiDistance.setLongitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lng"))));

                int meters = (int) lastUserLocation.distanceTo(poiDistance);

                // A single POI more than 100 km away ends distance mode. The unsorted fallback
                // below then rebuilds the list from scratch, and rows already collected here are
                // dropped.
                if (meters > 100000) {
                    toFar = true;
                    break;
                }

                // When the query returns fewer than 20 rows, every row is kept whatever the
                // radius.
                if (meters < maxDistance || cCategory.getCount() < 20) {
                    name = cCategory.getString(cCategory.getColumnIndex("name"));
                    distance = String.valueOf(meters);
                    // The key is the row's index in celement_list, so sorting by value yields list
                    // indices ordered nearest first.
                    hashMap.put(String.valueOf(i), meters);

                    bitmap = getBitmapForCommercialPoi(id, custom_category_id);

                    // Category "9" rows show their sub-categories joined with commas instead of
                    // "$". Only VIP rows among them can carry a gift line.
                    if (custom_category_id.equals("9")) {
                        String categories = cCategory.getString(cCategory.getColumnIndexOrThrow("sub_categories"));
                        categories = categories.replace("$", ",");
                        subCategories = categories;

                        String gift_name = "";
                        if (vip.equals("1")) {
                            Cursor rDetails = getContentResolver().query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION, "_id" + "=?", new String[]{id}, null);

                            // A gift line is shown only when exactly one details row matches the
                            // POI id. Otherwise gift_name stays empty.
                            if (rDetails.getCount() == 1 && rDetails.moveToFirst()) {
                                gift_name = rDetails.getString(rDetails.getColumnIndexOrThrow("gift_name"));

                                // Names over 40 bytes are cut to their first 40 characters and
                                // followed by "...". Every non-empty gift gets the "Gift: "
                                // prefix.
                                if (gift_name.getBytes().length > 40) {
                                    gift_name = gift_name.substring(0, 40) + "...";
                                    gift_name = "Gift: " + gift_name;
                                } else {
                                    gift_name = "Gift: " + gift_name.concat("");
                                }

                            }
                            rDetails.close();
                        } else {
                            gift_name = "";
                        }

                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, gift_name);
                        celement_list.add(element);
                    } else {
                        subCategories = getPoiOverlayDesForCommerce(cCategory, 40);
                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, "");
                        celement_list.add(element);
                    }

                    i++;
                }
            }
            if(!toFar) {
                // Ascending order, so position 0 holds the nearest POI.
                elseCommercialPoiPosition = sortByComparator(hashMap, true);
                return celement_list;
            }
        }

        if(lastUserLocation == null || toFar) {
            // Start the unsorted list over from the first row
            celement_list.clear();
            // Rewinds the cursor, because the distance loop may already have walked part or all of
            // it.
            cCategory.moveToPosition(-1);

            // Paging works in blocks of 20 rows: counter 1 shows 20 and counter 2 shows 40. Once
            // the block reaches the row count, or the counter is 0, all rows are shown and the
            // counter restarts at 0.
            int maxCount = list_counter*20;

            if(maxCount == 0 || maxCount >= cCategory.getCount()) {
                maxCount = cCategory.getCount();
                list_counter = 0;
            }

            i = 0;
            while (cCategory.moveToNext()) {
                if(i < maxCount) {
                    String id = cCategory.getString(cCategory.getColumnIndex("_id"));
                    String custom_category_id = cCategory.getString(cCategory.getColumnIndex("ac_id"));
                    String vip = cCategory.getString(cCategory.getColumnIndex("vip"));

                    name = cCategory.getString(cCategory.getColumnIndex("name"));
                    distance = "";

                    bitmap = getBitmapForCommercialPoi(id, custom_category_id);

                    if (custom_category_id.equals("9")) {
                        String sub_categories = cCategory.getString(cCategory.getColumnIndexOrThrow("sub_categories"));
                        sub_categories = sub_categories.replace("$", ",");
                        subCategories = sub_categories;

                        String gift_name = "";
                        if (vip.equals("1")) {
                            Cursor rDetails = getContentResolver().query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION, "_id" + "=?", new String[]{id}, null);

                            if (rDetails.getCount() == 1 && rDetails.moveToFirst()) {
                                gift_name = rDetails.getString(rDetails.getColumnIndexOrThrow("gift_name"));

                                if (gift_name.getBytes().length > 40) {
                                    gift_name = gift_name.substring(0, 40) + "...";
                                    gift_name = "Gift: " + gift_name;
                                } else {
                                    gift_name = "Gift: " + gift_name.concat("");
                                }

                            }
                            rDetails.close();
                        } else {
                            gift_name = "";
                        }

                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, gift_name);
                        celement_list.add(element);
                    } else {
                        subCategories = getPoiOverlayDesForCommerce(cCategory, 40);
                        CommercialElement element = new CommercialElement(id, distance, bitmap, name, subCategories, "");
                        celement_list.add(element);
                    }

                    // In this mode positions follow cursor order, so each one equals its index in
                    // celement_list.
                    elseCommercialPoiPosition.add(String.valueOf(i));

                    i++;
                }
            }
        }
        return celement_list;
    }

    /**
     * Returns only the keys, ordered by their values: ascending when order is true, descending
     * otherwise. Equal values keep the iteration order of the source map, which for a HashMap is
     * unspecified.
     */
    private ArrayList<String> sortByComparator(Map<String, Integer> unsortMap, final boolean order)
    {

        List<Entry<String, Integer>> list = new LinkedList<Entry<String, Integer>>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Entry<String, Integer>>()
        {
            public int compare(Entry<String, Integer> o1,
                               Entry<String, Integer> o2)
            {
                if (order)
                {
                    return o1.getValue().compareTo(o2.getValue());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        ArrayList<String> sortedMap = new ArrayList<String>();
        for (Entry<String, Integer> entry : list)
        {
            sortedMap.add(entry.getKey());
        }

        return sortedMap;
    }

    /**
     * Same ordering as sortByComparator, but it keeps the values too. The LinkedHashMap preserves
     * the sorted order on iteration.
     */
    private Map<String, Integer> sortByComparatorHashMap(Map<String, Integer> unsortMap, final boolean order)
    {

        List<Entry<String, Integer>> list = new LinkedList<Entry<String, Integer>>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Entry<String, Integer>>()
        {
            public int compare(Entry<String, Integer> o1,
                               Entry<String, Integer> o2)
            {
                if (order)
                {
                    return o1.getValue().compareTo(o2.getValue());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        // Keeps the sorted order of the entries
        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        for (Entry<String, Integer> entry : list)
        {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

	/**
	 * Collects restaurant POIs (ac_id "9") that lie within 500 m of the fixed point l2, sorted
	 * nearest first. Distances are measured from l2, not from the user, though nothing is
	 * collected unless a user location is known. The result is only logged.
	 */
	public void getRestaurationPoi() {
		String id;
		final String[] par = new String[1];
		String poiId;

        final Uri cCUri;
        final String whereCats;
        final String[] whereCatsArgs;
        Cursor cCategory = null;

        cCUri = CommercialPoi.CONTENT_URI;
        whereCats = "ac_id" + "=?";
        whereCatsArgs = new String[]{"9"};
        cCategory = getContentResolver().query(cCUri, CommercialPoi.PROJECTION, whereCats, whereCatsArgs, null);

		Map<String, Integer> hashMap = new HashMap<String, Integer>();
		ArrayList<String> lhashMap;

		while (cCategory.moveToNext()) {

			id = cCategory.getString(cCategory.getColumnIndex("_id"));
			poiId = id;
			par[0] = poiId;

			Location poiDistance = new Location(""); //provider name is unecessary
			poiDistance.setLatitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lat"))));
			poiDistance.setLongitude(Double.parseDouble(cCategory.getString(cCategory.getColumnIndexOrThrow("orient_map_lng"))));

			// Set loc2_Latitude & loc2_Longitude
			Location l2 = new Location(""); //provider name is unecessary
			l2.setLatitude(52.2262375);
			l2.setLongitude(21.0217179);

			Location l3 = new Location("");
			l3.setLatitude(52.2236695);
			l3.setLongitude(21.0172885);

			if (lastUserLocation != null) {
				int meters = (int) l2.distanceTo(poiDistance);
				int meters1 = (int) l3.distanceTo(poiDistance);

				// The bound is inclusive, so a POI exactly 500 m away is counted.
				if (meters <= 500) {
					hashMap.put(poiId, meters);
				}

			}
		}
		cCategory.close();
		lhashMap = sortByComparator(hashMap, true);
		if (lhashMap.size() > 0) {
			Log.i("TAG", String.valueOf(lhashMap.size()));
		}
	}

	/**
	 * For every restaurant whose expiration_date ("yyyy-MM-dd HH:mm", read in the device time
	 * zone) has passed, this deletes its details and photos and sets vip to "0" on the POI. That
	 * POI then reappears in non-VIP category lists.
	 */
	private void CheckVipChange() {

        final Cursor c = getContentResolver().query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION, null, null, null);
        while (c.moveToNext()) {
            final String id = c.getString(c.getColumnIndex("_id"));
            String rest_exp_date = c.getString(c.getColumnIndex("expiration_date"));

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date strDate = sdf.parse(rest_exp_date);

                if (new Date().after(strDate)) {
                    // Details and photos are removed before the vip flag is cleared. If the update
                    // fails, the POI stays marked VIP with no details row, and it then shows no
                    // gift line.
                    getContentResolver().delete(RestaurationDetails.CONTENT_URI, "_id" + "=?", new String[]{id});
                    getContentResolver().delete(CategoryPhoto.CONTENT_URI, "poi_id" + "=?", new String[]{id});

                    ContentValues cv = new ContentValues();
                    cv.put("vip", "0");

                    getContentResolver().update(CommercialPoi.CONTENT_URI, cv, "_id" + "=?", new String[]{id});
                }

            } catch (final ParseException e) {
                // An unparseable date only logs and skips that row. Any other exception is
                // swallowed, so one bad row never stops the loop.
                Log.e("MainActivity", e.getMessage().toString());
            } catch (Exception e) {
                //ignore it
            }
        }
	}

    @Override
    protected void onStop() {
        // Ends the analytics session opened in onStart. The two calls must stay paired on the same
        // lifecycle steps.
        FlurryAgent.onEndSession(this);

        super.onStop();
    }

    @Override
    protected void onStart() {
        // The session key comes from string resources, so each build flavour can supply its own.
        FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));

        super.onStart();
    }

    /**
     * Returns the distance in metres from a fixed point to every POI, keyed by POI name and
     * ordered nearest first. POIs sharing a name collapse into one entry holding the last distance
     * read.
     */
    private Map<String, Integer> getDistance() {
        String id;
        ArrayList<String> listPoiId;
        Map<String,Integer> hashMap;
        Location poiDistance;
        Location poiDistanceFrom;
        Cursor poiC = getContentResolver().query(Poi.CONTENT_URI, Poi.PROJECTION, null, null, null);
        listPoiId = new ArrayList<String>();

        poiDistanceFrom = new Location(""); //provider name is unecessary
        poiDistanceFrom.setLatitude(52.2301377);
        poiDistanceFrom.setLongitude(21.0026637);

        double latitude;
        double longitude;
        int distance;
        hashMap = new HashMap<String,Integer>();

        while(poiC.moveToNext()) {
            id = poiC.getString(poiC.getColumnIndex("name"));

            latitude = Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lat")));
            longitude = Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lng")));

            poiDistance = new Location(""); //provider name is unecessary
            poiDistance.setLatitude(latitude);
            poiDistance.setLongitude(longitude);

            distance = (int)poiDistanceFrom.distanceTo(poiDistance);

            hashMap.put(id, distance);
            // The map is re-sorted after each insert. Only the ordering after the final row
            // matters to the caller.
            hashMap = sortByComparatorHashMap(hashMap, true);
        }

        Log.i("DONE", "CHECKED");

        return hashMap;
    }

	/****** OnTabChangeListeners **********************************************/

	private class AboutCityListener implements OnClickListener {
		@Override
		public void onClick(View v) {
            // Leaving for a top-level tab resets the back-navigation depth to 0.
            back_pos = 0;
			mTabHost.setCurrentTab(0);
			// The tab content is pointed at the about-city view, but that view is hidden right
			// after. The category list is what the user actually sees.
			mTab1.setContent(mAboutCityView.getId());

			mAboutCityView.setVisibility(View.GONE);
			mTripRatingView.setVisibility(View.INVISIBLE);

			mCategoryView.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.VISIBLE);
			mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
			mStartMapView.setVisibility(View.INVISIBLE);
			mTripView.setVisibility(View.INVISIBLE);
			mPreparationToTripView.setVisibility(View.INVISIBLE);
			mQuestionView.setVisibility(View.INVISIBLE);
			mPoiRouteView.setVisibility(View.INVISIBLE);
            // A new DefaultBack replaces whatever back handler a deeper screen installed.
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText("GUIDE " + cityName);
            mCategoryPoisView.setVisibility(View.INVISIBLE);
		}
	}

    private class AboutTripListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            back_pos = 0;

            // Switches the tab content before changing visibility, so the about-trip view is the
            // one shown when the tab is selected below.
            mTab1.setContent(mAboutTripView.getId());
            mTripRatingView.setVisibility(View.INVISIBLE);

            mAboutTripView.setVisibility(View.VISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
            mStartMapView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);

            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);

            // Selecting the tab last means the views are already in their final visibility state
            // when the tab redraws.
            mTabHost.setCurrentTab(0);
        }
    }

}
