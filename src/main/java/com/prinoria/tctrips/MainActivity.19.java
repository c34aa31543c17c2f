package com.prinoria.tctrips;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.prinoria.tctrips.adapter.CategoryPoisAdapter;
import com.prinoria.tctrips.adapter.DiaryAdapter;
import com.prinoria.tctrips.database.Diary;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements LocationListener {

    private TabHost mTabHost;
    private View mQuestionView;
    private View mPreparationToTripView;
    private View mTripRatingView;
    private View mStartMapView;
    private View mPoiInformationView;
    private View mCommercePoiInformationView;
    private View mAboutTripView;
    private View m40AboutTripView;
    private View m40PrepareTripView;
    private View mTripView;
    private View mPoiRouteView;
    private View mCategoryView;
    private View mCategoryPoisListView;
    private View mCityMapView;
    private Button mapListCityMapButton;
    private TabHost.TabSpec mTab1;


    private View mAboutCityView;


    private long mCurrentGroupId;
    private long mCurrentTripId;

    private List<Long> mPoiIdList = new ArrayList();
    private List<Pair<Long, String>> mFlipperImages = new ArrayList();

    private SlidingDrawer mSlidingDrawer;
    private TextView tripRateHeader;

    private Button tripRatingYes;
    private Button tripRatingNo;
    private String categoryFromCategoryListId = "0";

    DiaryAdapter diaryAdapter;

    private ProgressBar progressBar;
    private int progressBarElAmout;
    private int progressBarElDoneAmout = 0;


    /**
     * Position of the current poi
     */
    private int mCurrentPoiPos;

    private int dotPos;
    private String tripName;

    private TextView mHeaderText;

    private ImageView mHeaderLeftButton;

    private View.OnClickListener mBackButtonListener;

    public Location lastUserLocation;

    public int back_pos = 0;


    public ArrayList<String> elseCommercialPoiPosition = new ArrayList<String>();
    private int list_counter = 1;


    private int mDotsCount;
    private TextView[] mDotsText;

    /**
     * Back handler for the rating screen. It hides the direction and tip buttons on both the poi
     * information view and the start map view, closes the drawer and hands the back button to
     * PoiInformationBack.
     */
    private class RatingBack implements View.OnClickListener {
        @Override
        public void onClick(View view) {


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
            Log.i("MainActivity", "ratingBack");

            mBackButtonListener = new PoiInformationBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);

            mTripRatingView.setVisibility(View.INVISIBLE);
            // Going back from the rating screen moves the poi position one step down again.
            mCurrentPoiPos--;

        }
    }


    /**
     * Ends a trip by hiding the poi bottom bar and showing the rating buttons. From now on the
     * back button uses the default handler.
     */
    private class FinishTripListener implements View.OnClickListener {
        @Override
            public void onClick(View view) {

            findViewById(R.id.bottomBarPOI).setVisibility(View.GONE);

            tripRatingNo.setVisibility(View.VISIBLE);
            tripRatingYes.setVisibility(View.VISIBLE);

            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
        }
    }

    /**
     * After the user agrees to rate, the rating controls are hidden, the drawer and the poi bottom
     * bar are shown again, and the store page is opened.
     */
    private class TripRatingListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            tripRateHeader.setVisibility(View.GONE);
            tripRatingYes.setVisibility(View.GONE);
            tripRatingNo.setVisibility(View.GONE);
            mSlidingDrawer.setVisibility(View.VISIBLE);
            // As in the back handler, the poi position is moved one step down before returning to
            // the poi bottom bar.
            mCurrentPoiPos--;

            findViewById(R.id.bottomBarPOI).setVisibility(View.VISIBLE);

            // ask the user to rate the app in the Google Play store
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(android.content.Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // This second startActivity is not inside the try, so if nothing can handle the
                // web link either, that exception is thrown to the caller.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
    }

    /**
     * Handles swipes on the image flipper. It shows the next or previous image and keeps the dot
     * indicator in step with dotPos.
     */
    private class ViewFlipperGestureListener implements GestureOverlayView.OnGesturePerformedListener {

        private GestureLibrary mGLibrary;
        private ViewFlipper mViewFlipper;
        private Animation mAnimFlipOutPrevious;
        private Animation mAnimFlipInPrevious;

        private Animation mAnimFlipOutNext;
        private Animation mAnimFlipInNext;

        /**
         * All four flip animations are loaded once here, not on every gesture. The swipe direction
         * chooses which in/out pair is applied.
         */
        public ViewFlipperGestureListener(ViewFlipper viewFlipper, GestureLibrary gLibrary) {
            mViewFlipper = viewFlipper;
            mGLibrary = gLibrary;

            mAnimFlipInNext = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_in_next);
            mAnimFlipOutNext = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_next);
            mAnimFlipInPrevious = AnimationUtils
                    .loadAnimation(getApplicationContext(), R.anim.flip_in_previous);
            mAnimFlipOutPrevious = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip_out_previous);
        }

        @Override
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

            ArrayList<Prediction> predictions = mGLibrary.recognize(gesture);

            // recognize can return an empty list when nothing matches. In that case the dots and
            // the flipper are left as they are.
            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);

                // Every dot is greyed before the swipe is handled, so only the dot lit below stays
                // white. If the score fails the threshold, all dots stay grey.
                for (int i = 0; i < mDotsCount; i++) {
                    mDotsText[i].setTextColor(Color.GRAY);
                }
                
                Log.i("MainActivity", "Prediction for gesture: " + prediction.score);
                // if the score is > 5.0, uses the
                // prediction
                if (prediction.score > 5.0) {
                    if (prediction.name.equalsIgnoreCase("swipe_left")) {
                        mViewFlipper.setInAnimation(mAnimFlipInPrevious);
                        mViewFlipper.setOutAnimation(mAnimFlipOutPrevious);
                        mViewFlipper.showNext();

                        // Swiping left advances the flipper. The dot index is taken modulo the
                        // image count, so with 4 images a dotPos of 4 lights dot 0 again. dotPos
                        // itself keeps growing and is only wrapped when it is used as an index.
                        mDotsText[(++dotPos) % mFlipperImages.size()].setTextColor(Color.WHITE);

                        Log.d("MainActivity", "dot = " + dotPos);
                    } else if (prediction.name.equalsIgnoreCase("swipe_right")) {
                        mViewFlipper.setInAnimation(mAnimFlipInNext);
                        mViewFlipper.setOutAnimation(mAnimFlipOutNext);
                        mViewFlipper.showPrevious();

                        // Swiping right steps back one dot. At dot 0 it wraps to the last dot, so
                        // with 4 images dotPos becomes 3 instead of going negative.
                        if (dotPos > 0) {
                            mDotsText[(--dotPos) % mFlipperImages.size()].setTextColor(Color.WHITE);
                        } else {
                            mDotsText[mFlipperImages.size() - 1].setTextColor(Color.WHITE);
                            dotPos = mFlipperImages.size() - 1;
                        }

                        Log.d("MainActivity", "dot = " + dotPos);
                    }
                }
            }
        }
    }

    /**
     * Starts a new progress run. The total element count is carried in the intent's flags field,
     * not in an extra. The done count and the bar are reset to zero.
     */
    private class UpdateProgressBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must put the element count into the intent flags for the percentage below
            // to be right.
            progressBarElAmout = intent.getFlags();
            progressBarElDoneAmout = 0;
            progressBar.setProgress(0);
        }
    }

    /**
     * Each broadcast marks one more element as done and updates the bar as a percentage of the
     * total.
     */
    private class UpdateProgressBarActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBarElDoneAmout++;
            // The division is skipped while the total is zero, which also avoids dividing by zero.
            // For example, 3 of 8 done gives 3 * 100 / 8 = 37, since the division is an integer
            // division.
            if (progressBarElAmout != 0) {
                // The multiplication comes before the division so integer rounding does not turn
                // every value below the total into 0.
                progressBar.setProgress(progressBarElDoneAmout * 100
                        / progressBarElAmout);
            }
        }
    }

    /**
     * Opens the preparation screen with the diary list. It also wires the add-post button to start
     * AddPhotoPostActivity with the current group, trip and last location.
     */
    private class PreparationToTripListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            back_pos = 0;
            System.gc();

            Cursor diaryCursor = getContentResolver().query(
                    Diary.CONTENT_URI,
                    Diary.PROJECTION,
                    null,
                    null,
                    null);

            ImageView btn_add_post = (ImageView) mPreparationToTripView.findViewById(R.id.btn_add_post);
            btn_add_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, AddPhotoPostActivity.class);
                    Bundle b = new Bundle();
                    b.putLong("group_id", mCurrentGroupId);
                    b.putParcelable("loc", lastUserLocation);
                    b.putLong("trip-id", mCurrentTripId);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            ListView list = (ListView) mPreparationToTripView.findViewById(R.id.listDiary);
            // With no diary rows the list is hidden and no adapter is set, so no item click
            // handler is registered either.
            if (diaryCursor.moveToFirst() && diaryCursor.getCount() != 0) {
                diaryAdapter = new DiaryAdapter((Activity) v.getContext(), diaryCursor, 2, R.layout.diary_list_item);
                diaryAdapter.notifyDataSetChanged();
                list.setAdapter(diaryAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The click handler runs a new query and reads the row at the clicked
                        // position. This assumes the new query returns rows in the same order as
                        // the adapter's cursor.
                        Cursor diaryCursor = getContentResolver().query(
                                Diary.CONTENT_URI,
                                Diary.PROJECTION,
                                null,
                                null,
                                null);
                        diaryCursor.moveToPosition(position);
                        String diaryID = diaryCursor.getString(diaryCursor.getColumnIndex("_id"));


                        Intent intent = new Intent(MainActivity.this, AddPhotoPostActivity.class);
                        Bundle b = new Bundle();
                        b.putLong("group_id", mCurrentGroupId);
                        b.putParcelable("loc", lastUserLocation);
                        b.putLong("trip-id", mCurrentTripId);
                        // The row id is passed along so the activity works on that existing entry.
                        // The add button above passes no id.
                        b.putString("_id", diaryID);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
            } else {
                list.setVisibility(View.GONE);
            }

            // The tab's content is switched before the visibility changes. Each screen then shows
            // exactly one of these views and hides the others.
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
            // The preparation screen lives on tab index 3, and the about screens below on tab
            // index 0.
            mTabHost.setCurrentTab(3);
        }
    }

    private class RightAnswerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(R.string.CorrectQuizAnswer);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            // When the position equals the size of the poi list, the last poi has been passed and
            // the trip ends. Otherwise the map is shown again, centred on the next poi.
            if (mCurrentPoiPos == mPoiIdList.size()) {
                FinishTripListener listener = new FinishTripListener();
                // The listener's onClick is called directly with a null view. Its code does not
                // use the view.
                listener.onClick(null);
            } else {
                StartMapPoiListener listener = new StartMapPoiListener();
                // The map screen is shown first. Then the map pois, the trip area, the zoom and
                // the bottom bar are refreshed for the new position.
                listener.onClick(null);
                setMapPoi();
                setTripArea();
                zoomToNextPoi();
                prepareMapBotomBar();
            }
        }
    }

    private class WrongAnswerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(R.string.WrongQuizAnswer);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            // A wrong answer keeps the user at the same poi and moves on to another question. The
            // poi position is not changed.
            showNexQuestion();
        }
    }

    private class StartMapPoiListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            prepareAllPoiSlider();
            mTab1.setContent(mStartMapView.getId());
            mStartMapView.setVisibility(View.VISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mPoiInformationView.setVisibility(View.INVISIBLE);
            mCommercePoiInformationView.setVisibility(View.INVISIBLE);
            mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);
            mSlidingDrawer.setVisibility(View.VISIBLE);
        }
    }

    private class leftButtonCityMapListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // back_pos records which screen the back handling should return to. The city map
            // toggle sets it to 7, and the about screens set it to 1.
            back_pos = 7;
            // Switches between the map and the list. The button text always names the mode the
            // user can switch to next.
            if (mCityMapView.getVisibility() == View.VISIBLE) {
                mCityMapView.setVisibility(View.INVISIBLE);
                // The list is filled before it is shown.
                setPoiListCLM();
                mCategoryPoisListView.setVisibility(View.VISIBLE);
                mapListCityMapButton.setText(getString(R.string.Map));

            } else {
                mapListCityMapButton.setText(getString(R.string.List));
                mCityMapView.setVisibility(View.VISIBLE);
                mCategoryPoisListView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class new40AboutListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            back_pos = 1;
            mTab1.setContent(m40AboutTripView.getId());

            mTripRatingView.setVisibility(View.INVISIBLE);
            mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.VISIBLE);
            m40PrepareTripView.setVisibility(View.INVISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            mStartMapView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);

            mTabHost.setCurrentTab(0);
        }
    }

    private class new40PrepareListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            back_pos = 1;
            // The tab's content is the about-trip view, while the view made visible is the prepare
            // view.
            mTab1.setContent(mAboutTripView.getId());

            mTripRatingView.setVisibility(View.INVISIBLE);
            mAboutTripView.setVisibility(View.INVISIBLE);
            m40AboutTripView.setVisibility(View.INVISIBLE);
            m40PrepareTripView.setVisibility(View.VISIBLE);
            mCategoryView.setVisibility(View.INVISIBLE);
            mAboutCityView.setVisibility(View.INVISIBLE);
            mStartMapView.setVisibility(View.INVISIBLE);
            mTripView.setVisibility(View.INVISIBLE);
            mPreparationToTripView.setVisibility(View.INVISIBLE);
            mQuestionView.setVisibility(View.INVISIBLE);
            mPoiRouteView.setVisibility(View.INVISIBLE);
            mBackButtonListener = new DefaultBack();
            mHeaderLeftButton.setOnClickListener(mBackButtonListener);
            mHeaderText.setVisibility(View.VISIBLE);
            mHeaderText.setText(tripName);

            mTabHost.setCurrentTab(0);
        }
    }

    /**
     * Loads more commercial entries when the scroll view reaches the bottom of its content, then
     * resizes the list to fit.
     */
    private class onScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

        Spinner sp_subcategory;
        LinearLayout linearLayout;
        ScrollView scroll;
        CategoryPoisAdapter cpa;
        ListView listView;

        public onScrollChangedListener(Spinner sp_subcategory, LinearLayout linearLayout, ScrollView scrollView, CategoryPoisAdapter cpa, ListView listView) {
            this.sp_subcategory = sp_subcategory;
            this.linearLayout = linearLayout;
            this.scroll = scrollView;
            this.cpa = cpa;
            this.listView = listView;
            // The scroll view starts at the top, so the first scroll event does not count as
            // reaching the end.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }

        @Override
        public void onScrollChanged() {
            // For category "9", loading is skipped while a subcategory other than the first is
            // selected. The non-short-circuit & and | evaluate both sides, but they give the same
            // results as && and || here.
            if (!((sp_subcategory.getSelectedItemPosition() != 0) & (categoryFromCategoryListId.equals("9")))) {

                // Loading more stops once list_counter is 0. It is only ever incremented here, so
                // the stop must come from elsewhere.
                if (list_counter != 0) {
                    // Endless loading applies only to categories "9" and "0".
                    if (categoryFromCategoryListId.equals("9") | categoryFromCategoryListId.equals("0")) {
                        // load more entries once the list is scrolled to its end
                        if (linearLayout.getMeasuredHeight() <= scroll.getScrollY() + scroll.getHeight()) {

                            ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
                            if (list_counter != 0) {
                                list_counter++;
                            }
                            cpa.update(elseCommercialPoiPosition, elseList);
                            // The list's height is recalculated after each update so the outer
                            // scroll view can show all the rows.
                            setListViewHeightBasedOnChildren(listView);
                        }
                    }
                }
            }
        }
    }
}
