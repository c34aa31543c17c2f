package com.prinoria.tctrips;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.prinoria.tctrips.adapter.CategoryPoisAdapter;
import com.prinoria.tctrips.adapter.PoiListAdapter;
import com.prinoria.tctrips.adapter.TripsAdapter;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends FragmentActivity implements LocationListener
{
        private PoiListAdapter mPoiListAdapter;

        private List<Long> mPoiIdList = new ArrayList<Long>();
        private TripMode mCurrentTripMode;
        private int mCurrentQuestionNum;
        private int mCurrentPoiPos;
        private int[] mPoiStateList;
        private long mCurrentTripId;
        private long mCurrentGroupId;
        private LinearLayout mDotsLayout;
        private int mDotsCount;
        private TextView mDotsText[];
        private int dotPos;
        private List<Pair<Long, String>> mFlipperImages = new ArrayList<Pair<Long, String>>();

        private SlidingDrawer mSlidingDrawer;

        private View mStartMapView;
        private View mPoiInformationView,mCommercePoiInformationView;

        private String route;
        private ListView mMoreTripsList, mCategoryPoisList, mCategoryPoisListCML;

        private String categoryFromCategoryListId = "0";
        private boolean isCommercial = false;
        private String deviceId;
        public Location lastUserLocation;
        public ArrayList<String> vipRestaurationPosition = new ArrayList<String>();
        public ArrayList<String> elseCommercialPoiPosition = new ArrayList<String>();

        // Opens the poi information view in the first tab, hiding the given view
        private class PoiInformationListener implements View.OnClickListener {
                private View mViewToHide;

                public PoiInformationListener(View viewToHide) {
                        mViewToHide = viewToHide;
                }

                @Override
                public void onClick(View v) {
                        if (mViewToHide != null) {
                                mViewToHide.setVisibility(View.INVISIBLE);
                        }
                        mTab1.setContent(mPoiInformationView.getId());
                        mBackButtonListener = new PoiInformationBack();
                        mHeaderLeftButton.setOnClickListener(new DefaultBack());
                        mPoiInformationView.setVisibility(View.VISIBLE);
                        prepareAllPoiSlider();
                }
        }

        public void showPoiInformation(int poiPos) {
                Map<String, String> articleParams = new HashMap<String, String>();
                String lat = "";
                String lng = "";
                String date = getDateTimeNow();
                if (lastUserLocation !=null){
                        lat = String.valueOf(lastUserLocation.getLatitude());
                        lng = String.valueOf(lastUserLocation.getLongitude());
                }
                articleParams.put("Latitude", lat);
                articleParams.put("Longitude", lng);
                articleParams.put("Detetime", date);
                articleParams.put("DeviceId", deviceId);
                // poiPos must be a valid index into mPoiIdList, otherwise this throws before
                // anything is shown.
                articleParams.put("PoiId", String.valueOf(mPoiIdList.get(poiPos)));
                articleParams.put("Language", Locale.getDefault().getLanguage());
                articleParams.put("MapType", "TripMap");
                articleParams.put("TripId", String.valueOf(mCurrentTripId));
                articleParams.put("TripMode", mCurrentTripMode.toString());
                FlurryAgent.logEvent("OpenPoiInfo", articleParams);

                dotPos = 0;
                isCommercial =false;
                // When showTripOrderDialog returns true the poi is not opened; the analytics event
                // above has already been logged, and only dotPos and isCommercial have been reset.
                if (showTripOrderDialog(poiPos)) {
                        return;
                }

                mSlidingDrawer.setVisibility(View.VISIBLE);
                Log.e("MainActivity", "currPoi " + mCurrentPoiPos + " poiPos " + poiPos);
                // When the current position is one past the last index it is stepped back, so the
                // state write below stays inside mPoiStateList; a position of 0 is left as is.
                if (mCurrentPoiPos == mPoiIdList.size() && mCurrentPoiPos != 0) {
                        mCurrentPoiPos--;
                }
                // 2 marks the previous poi as visited, 1 marks the current one
                mPoiStateList[mCurrentPoiPos] = 2;
                mCurrentPoiPos = poiPos;
                mPoiStateList[mCurrentPoiPos] = 1;
                mCurrentQuestionNum = 0;
                mPoiListAdapter.notifyDataSetChanged();

                long poiId = mPoiIdList.get(poiPos);

                new PoiInformationListener(mStartMapView).onClick(mStartMapView);
                String where;

                Uri poiUri = ContentUris.withAppendedId(Poi.CONTENT_URI, poiId);
                Cursor poiC =
                        getContentResolver().query(poiUri, Poi.PROJECTION, null, null, null);
                if (poiC != null && poiC.moveToFirst()) {
                        // The orient map coordinates are parsed before the try, so a missing or
                        // non-numeric value throws out of this method instead of being logged, and
                        // the cursor is then left open.
                        double lat1 = Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lat")));
                        double lng1 =  Double.parseDouble(poiC.getString(poiC.getColumnIndexOrThrow("orient_map_lng")));
                        try {
                                route = poiC.getString(poiC.getColumnIndexOrThrow("route_from_poi_prev"));
                                ScrollView scroll = (ScrollView) mPoiInformationView
                                                .findViewById(R.id.scroll);

                                scroll.fullScroll(View.FOCUS_UP);




                                String poiName = poiC.getString(poiC.getColumnIndexOrThrow("name"));
                                TextView poiNameText = (TextView) mPoiInformationView
                                                .findViewById(R.id.poi_name);
                                poiNameText.setText(poiName);
                                TextView poiPosText = (TextView) mPoiInformationView
                                                .findViewById(R.id.poi_position);
                                TextView poiAddress = (TextView)mPoiInformationView
                                        .findViewById(R.id.poi_address);
                                TextView next = (TextView) mPoiInformationView
                                        .findViewById(R.id.next_poi);
                                TextView routeToPoi = (TextView) mPoiInformationView
                                        .findViewById(R.id.route_to_poi_information);
                                if(poiPos == 0){
                                        routeToPoi.setText(getString(R.string.WayToPoiStart) + " " + getString(R.string.Orient));
                                }else{
                                        // The route label uses the list position, so the poi at
                                        // index 3 reads as the way to poi 3; index 0 is the start
                                        // and gets the orient wording instead.
                                        routeToPoi.setText(getString(R.string.WayToPoi) + " " + mCurrentPoiPos);
                                }

                                // Index 0 is the orient start and the last index is the finish, so
                                // only the positions in between show a plain number; with 3 pois
                                // only position 1 takes this branch.
                                if (mCurrentPoiPos > 0 && mCurrentPoiPos < mPoiIdList.size() - 1) {
                                        poiPosText.setText(Integer.toString(mCurrentPoiPos));
                                        next.setText(getString(R.string.GoPoi) + " " + (mCurrentPoiPos + 1));
                                        next.setOnClickListener(new MapPoiListener());


                                } else if (mCurrentPoiPos == 0) {
                                        poiPosText.setText(R.string.Orient);
                                        poiAddress.setVisibility(View.GONE);
                                        next.setText(getString(R.string.GoPoi) + " " + (mCurrentPoiPos + 1));
                                        next.setOnClickListener(new MapPoiListener());
                                } else if (mCurrentPoiPos == mPoiIdList.size() - 1) {
                                        poiPosText.setText(R.string.Finish);
                                        next.setOnClickListener(new MapPoiListener());
                                        next.setText(getString(R.string.Finish));
                                } else {
                                        Log.e("MainActivity", "Invalid poi pos value: " + mCurrentPoiPos);
                                }
                                // Shown again on every path, so the GONE set for the start poi
                                // above never lasts; the orient name is always written.
                                poiAddress.setVisibility(View.VISIBLE);
                                poiAddress.setText(poiC.getString(poiC.getColumnIndexOrThrow("orient_name")));

                                TextView poiDescriptionText = (TextView) mPoiInformationView
                                                .findViewById(R.id.poi_description);
                                String poiDescription;
                                // The start poi has no mode text, so its route text is shown as
                                // the description.
                                if (mCurrentPoiPos == 0) {
                                        poiDescription =
                                                poiC.getString(poiC
                                                                .getColumnIndexOrThrow("route_from_poi_prev"));
                                        poiDescriptionText.setText(poiDescription);
                                } else {
                                        String textColumn;
                                        String ideaColumn;
                                        // The description and idea columns depend on the trip
                                        // mode; an unknown mode logs and returns before the
                                        // photos, dots and commercial list are filled, while the
                                        // finally below still closes the cursor.
                                        switch (mCurrentTripMode) {
                                                case couples:
                                                        textColumn = "text_couple";
                                                        ideaColumn = "text_idea_couple";
                                                        break;
                                                case friends:
                                                        // The column is named text_fiends, spelled that way,
                                                        // and must match the schema as it stands.
                                                        textColumn = "text_fiends";
                                                        ideaColumn = "text_idea_friends";
                                                        break;
                                                case family:
                                                        textColumn = "text_family";
                                                        ideaColumn = "text_idea_family";
                                                        break;
                                                case single:
                                                        textColumn = "text_single";
                                                        ideaColumn = "text_idea_single";
                                                        break;
                                                default:
                                                        Log.e("MainActivity", "Invalid trip type: " + mCurrentTripMode);
                                                        return;
                                        }
                                        poiDescription =
                                                poiC.getString(poiC.getColumnIndexOrThrow(textColumn));
                                        String ideaText = poiC.getString(poiC.getColumnIndexOrThrow(ideaColumn));
                                        poiDescriptionText.setText(poiDescription  + "\n\n" + ideaText);

                                }

                                ViewFlipper flipper =
                                                (ViewFlipper) mPoiInformationView.findViewById(R.id.view_flipper);

                                // The flipper and mFlipperImages are cleared before they are
                                // refilled, so a photo in mFlipperImages and a view in the flipper
                                // share the same position.
                                flipper.removeAllViews();


                                where = "poi_id" + "=?";
                                String[] args = new String[] {Long.toString(poiId)};
                                Cursor pc =
                                                getContentResolver().query(Photo.CONTENT_URI, Photo.PROJECTION, where, args,
                                                                "_id ASC");
                                try {
                                        mFlipperImages.clear();
                                        while (pc.moveToNext()) {

                                                String fileName =
                                                                pc.getString(pc
                                                                                .getColumnIndexOrThrow("thumbnail"));
                                                String zoomFileName =
                                                                pc.getString(pc
                                                                                .getColumnIndexOrThrow("filename_on_server"));
                                                long pId = pc.getLong(pc.getColumnIndexOrThrow("_id"));
                                                String photoPath =
                                                                Utils.getPoiPhotoPath(mCurrentGroupId, poiId, fileName);
                                                String zoomPhotoPath =
                                                                Utils.getPoiPhotoPath(mCurrentGroupId, poiId,
                                                                                zoomFileName);
                                                // The zoom path is kept alongside the photo _id,
                                                // while only the thumbnail is decoded for the
                                                // flipper.
                                                mFlipperImages.add(new Pair<Long, String>(pId, zoomPhotoPath));
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inDither = false;
                                                options.inPurgeable = true;
                                                options.inInputShareable = true;

                                                Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
                                                // Each thumbnail is scaled to a fixed 256dp height
                                                // with its aspect ratio kept: a 400x200 px image at
                                                // 2x density (h = 512) becomes 1024x512.
                                                int h = (int) Utils.dp2px(256, getApplicationContext());
                                                // decodeFile returns null for a missing or
                                                // unreadable file, which throws here and skips the
                                                // remaining photos through the outer catch.
                                                double hr = h / (double) bm.getHeight();
                                                int w = (int) (bm.getWidth() * hr);
                                                bm = Bitmap.createScaledBitmap(bm, w, h, false);

                                                ImageView iv = new ImageView(getApplicationContext());
                                                iv.setImageBitmap(bm);
                                                iv.setAdjustViewBounds(true);
                                                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                flipper.addView(iv, new ViewGroup.LayoutParams(
                                                                ViewGroup.LayoutParams.FILL_PARENT, (int) Utils.dp2px(
                                                                                256, getApplicationContext())));
                                        }
                                } finally {
                                        pc.close();
                                }
                                mDotsLayout = (LinearLayout)findViewById(R.id.image_count);
                                mDotsLayout.removeAllViews();
                                // One dot per photo, so the dots row stays in step with the
                                // flipper.
                                mDotsCount =  mFlipperImages.size();
                                mDotsText = new TextView[mDotsCount];

                                for(int i = 0; i < mDotsCount; i++)
                                {
                                        mDotsText[i] = new TextView(this);
                                        mDotsText[i].setText(".");
                                        mDotsText[i].setTextSize(45);
                                        mDotsText[i].setTypeface(null, Typeface.BOLD);
                                        mDotsText[i].setTextColor(Color.GRAY);
                                        mDotsLayout.addView(mDotsText[i]);
                                }

                                // Highlights the first dot, which pairs with the first flipper
                                // image; with no photos the array is empty, so this throws and
                                // lands in the catch below, leaving the dots row empty.
                                mDotsText[0].setTextColor(Color.WHITE);
                        } catch (Exception e) {
                                Log.e( "MainActivity", e.toString() );
                        } finally {
                                poiC.close();
                                // Runs in finally, so the nearby gift restaurants are shown even
                                // when filling the text or photos failed; the coordinates were
                                // parsed before the try, so they are always set here.
                                showCommercialPoiInTripPoi(lat1, lng1);
                        }
                } else {
                        Log.e("MainActivity", "Could not find poi with id: " + poiId);
                }
        }

        // When opening Poi information update the information block in the
        // PoiInformation
        // view and start the commerce elements if any
        private void showCommercialPoiInTripPoi(double lat,double lng) {

                ScrollView scroll = (ScrollView)mPoiInformationView.findViewById(R.id.scroll);

                ListView lv_commercial = (ListView)mPoiInformationView.findViewById(R.id.commercial_lv);
                TextView tv_restauration = (TextView)mPoiInformationView.findViewById(R.id.restauration_with_gift) ;
                View v_line = mPoiInformationView.findViewById(R.id.line);
                ArrayList<CommercialElement> vipList = getVipRestaurationPoi(lat,lng);

                // vipRestaurationPosition is filled by getVipRestaurationPoi above, so the list is
                // shown only when that call found entries.
                if (vipRestaurationPosition.size() > 0){
                    lv_commercial.setAdapter(new CategoryPoisAdapter(MainActivity.this,vipRestaurationPosition,vipList));
                    lv_commercial.setVisibility(View.VISIBLE);
                    tv_restauration.setVisibility(View.VISIBLE);
                    v_line.setVisibility(View.VISIBLE);
                    lv_commercial.setOnItemClickListener(new CategoryPoiListListener());

                    // The list is sized to all its rows, since a ListView inside a ScrollView
                    // would otherwise show only part of them.
                    setListViewHeightBasedOnChildren(lv_commercial);
                }else{
                    lv_commercial.setVisibility(View.GONE);
                    tv_restauration.setVisibility(View.GONE);
                    v_line.setVisibility(View.GONE);
                }

                // A new listener is added on every call and none is removed, so each later layout
                // pass scrolls the page back to the top.
                ViewTreeObserver vto = lv_commercial.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The scroll is posted so that it runs after the layout pass has finished,
                        // when the full height is known.
                        scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.fullScroll(View.FOCUS_UP);
                            }
                        });
                    }
                });






        }

    // When opening commercial Poi information show the gift restaurants
    // near it, unless the poi itself is one of them
    private void showCommercialPoiInCommPoi(boolean isCommerce,double lat,double lng) {
        ScrollView scroll = (ScrollView) mCommercePoiInformationView
                .findViewById(R.id.cscroll);
        try {
            // Scrolling is switched off while the list is rebuilt and switched on again once it is
            // done; if anything throws first, it stays off.
            scroll.setEnabled(false);
            ListView lv_commercial = (ListView) mCommercePoiInformationView
                    .findViewById(R.id.ccommercial_lv);
            ArrayList<CommercialElement> vipList = getVipRestaurationPoi(lat,
                    lng);
            LinearLayout lo_with_gift = (LinearLayout) mCommercePoiInformationView
                    .findViewById(R.id.lo_with_gift);
            // Gift restaurants are hidden when the opened poi is itself commercial.
            if (vipRestaurationPosition.size() > 0 && !isCommerce) {
                lo_with_gift.setVisibility(View.VISIBLE);
                lv_commercial.setAdapter(new CategoryPoisAdapter(
                        MainActivity.this, vipRestaurationPosition, vipList));
                lv_commercial.setOnItemClickListener(new CategoryPoiListListener());
                setListViewHeightBasedOnChildren(lv_commercial);
            } else {
                lo_with_gift.setVisibility(View.GONE);
            }

            final ScrollView s = scroll;

            ViewTreeObserver vto = lv_commercial.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    s.post(new Runnable() {
                        @Override
                        public void run() {
                            s.fullScroll(View.FOCUS_UP);
                        }
                    });
                }
            });

            scroll.setEnabled(true);
        } catch (Exception e) {

        } finally {
            // Runs even after a failure, so the view always opens at the top.
            scroll.fullScroll(View.FOCUS_UP);
        }

    }

        private void fillPoiIdList() {
                // A new list object replaces the old one, so any holder of the previous list no
                // longer sees changes.
                mPoiIdList = new ArrayList<Long>();
                String where = "group_id" + "=? and " + "lang" + "=?";
                String[] args =
                                new String[] {Long.toString(mCurrentGroupId),
                                                Locale.getDefault().getLanguage()};

                Cursor c =
                                getContentResolver().query(Poi.CONTENT_URI, Poi.PROJECTION, where, args,
                                                "pos ASC");
                try {
                        while (c.moveToNext()) {
                                Long poiId = c.getLong(c.getColumnIndexOrThrow("_id"));
                                mPoiIdList.add(poiId);
                        }

                        if (!mPoiIdList.isEmpty()) {
                                mCurrentPoiPos = 0;
                        } else {
                                Log.w("MainActivity", "There is no poi for trip with id: " + mCurrentTripId);
                        }

                        // The state array is sized to the poi list; setting index 0 throws when
                        // the group has no pois, even though that case was only logged above, and
                        // the cursor is still closed.
                        mPoiStateList = new int[mPoiIdList.size()];
                        // The first poi starts as current, which matches mCurrentPoiPos being 0.
                        mPoiStateList[0] = 1;
                } finally {
                        c.close();
                }

        }

        private void filterMoreTripsList(TextView v) {
                String constraint = v.getText().toString();
                String where = "name" + " like ?";
                // The typed text is wrapped for a substring match; the % and _ characters in it
                // keep their LIKE meaning.
                String[] args = new String[] {"%" + constraint + "%"};
                Cursor c =
                                getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, where, args,
                                                "name COLLATE NOCASE;");
                // The rows are copied into a MatrixCursor, so the adapter still has data after the
                // source cursor is closed.
                MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);
                try {
                        Utils.cursor2MatrixCursorTrip(c, mc);
                } finally {
                        c.close();
                }

                mMoreTripsList.setAdapter(new TripsAdapter(this, mc, 2, R.layout.category_list_item));
        }

        // special adapter for categories pois list
        private void filterCategoryPois(TextView v) {


                ArrayList<CommercialElement> elseList = getElseRestauration(this.categoryFromCategoryListId);
                mCategoryPoisList.setAdapter(new CategoryPoisAdapter(MainActivity.this, elseCommercialPoiPosition, elseList));
        }

        // filter categories pois list
        private void filterCategoryPoisCityMap(TextView v) {
                String constraint = v.getText().toString();
                String where;
                String orderBy;
                String[] args;
                // A category id of "0" means no category filter, so only the name is matched.
                if ("0".equals(categoryFromCategoryListId)) {
                        where = "name" + " like ?";
                        orderBy = null;
                        args = new String[] {"%" + constraint + "%"};
                        // The cursor from this query is neither kept nor closed; the list below is
                        // built from getElseRestauration for the category alone, so the typed text
                        // does not change what is shown.
                        getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION,
                                        where, args, orderBy);
                } else {
                        where = "name" + " like ? and " + "ac_id" + "=?";
                        orderBy = "name ASC";
                        args = new String[] {"%" + constraint + "%", categoryFromCategoryListId};
                        getContentResolver().query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION,
                                        where, args, orderBy);
                }

                ArrayList<CommercialElement> elseList = getElseRestauration(this.categoryFromCategoryListId);
                mCategoryPoisListCML.setAdapter(new CategoryPoisAdapter(MainActivity.this, elseCommercialPoiPosition, elseList));
        }

        /**
         * Only trips with family_active set to 1 are loaded; typeId is passed on to the copy step
         * to select the trips of that kind.
         */
        private void filterMoreTripsList2(int typeId) {
                Log.d("MainActivity", "Filter for type id =" + typeId);
                String where = "family_active" + "=?";
                String[] args = new String[] {"1"};

                Cursor c =
                                getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, where, args,
                                                "name ASC");
                MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);
                try {
                        Utils.cursor2MatrixCursorTripForTripKind(c, mc, typeId);
                } finally {
                        c.close();
                }
                mMoreTripsList.setAdapter(new TripsAdapter(this, mc, 2, R.layout.more_trip_list_item));
        }
}
