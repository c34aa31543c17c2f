/*
 * Runs the launch screen that gets trip data ready and then either opens MainActivity or lets the
 * user pick a trip. onCreate registers local broadcast receivers and, based on preferences, starts
 * CheckUpdateService or goes through startDownloadTripService. The receivers move the flow
 * forward. An update result is stored in mUpdate and may reset the first-start flag. A download
 * result is a mode number that starts another service, re-enters startDownloadTripService, or
 * finishes. The last step reads mUpdate, the stored language and the trip table to open
 * MainActivity or show the filterable trip list. Two other receivers drive the progress bar, and
 * onStart/onStop send an analytics session and an open event with location and device id.
 */
package com.prinoria.tctrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.tctrips.adapter.TripsAdapter;
import com.prinoria.tctrips.api.CheckRestaurationUpdateService;
import com.prinoria.tctrips.api.CheckUpdateService;
import com.prinoria.tctrips.api.DownloadCommercePoiService;
import com.prinoria.tctrips.api.DownloadTripsService;
import com.prinoria.tctrips.database.DatabaseHelper;
import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.mobilelife.tctrips.waw.gift.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Receivers are registered in onCreate and unregistered in onDestroy, so service broadcasts reach
 * this screen only while it exists.
 */
public class TripChoiceActivity extends Activity {

    public static final String TAG = "TripChoiceActivity";

    /**
     * One receiver instance is registered for three image-download actions, so all three feed the
     * same mode switch in DownloadTripReceiver.
     */
    private BroadcastReceiver mReceiver = new DownloadTripReceiver();
    private BroadcastReceiver mUpdateReceiver = new UpdateTripReceiver();
    private BroadcastReceiver mUpdateRestaurationReceiver = new UpdateRestaurationReceiver();
    private BroadcastReceiver mUpdateProgressBarReceiver = new UpdateProgressBarReceiver();
    private BroadcastReceiver mUpdateProgressBarActionReceiver = new UpdateProgressBarActionReceiver();

    /**
     * Refreshed on every onStart; stays null when no enabled provider has a last fix.
     */
    public Location lastUserLocation;

    private ListView mList;
    private TripsAdapter mAdapter;
    private TextView step;

    /**
     * Written by UpdateTripReceiver and UpdateRestaurationReceiver from their "message" extra.
     * DownloadTripReceiver reads it in its final mode to choose between opening MainActivity
     * directly and showing the trip list.
     */
    private boolean mUpdate = false;

    private View mProgressBarLayout;
    private ImageView mProgressBarLayoutEU;
    private View mChooseTripText;

    private ImageView groupAll;
    private ImageView groupSingle;
    private ImageView groupCouple;
    private ImageView groupFriends;
    private ImageView groupFamily;

    private ImageView bannerEU;

    private ProgressBar progressBar;
    /**
     * Total item count taken from the ProgressBarIntentTag intent; the done counter below is
     * divided by it to get a percentage.
     */
    private int progressBarElAmout;
    private int progressBarElDoneAmout = 0;

    private LinearLayout lo_chose;

    private String deviceId;

    /**
     * Both are read once in onCreate and reported later in the onStart analytics event.
     */
    private String trip_Mode;
    private boolean isNotFirstStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choice_trip);

        // Computed before the analytics calls because it is used as the analytics user id here and
        // again in onStart.
        deviceId = getDeviceUniqueId();

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setUserId(deviceId);
        FlurryAgent.setLogLevel(Log.VERBOSE);

        // onCreate runs before onStart, so init happens before the session started in onStart.
        FlurryAgent.init(this, getString(R.string.flurry_key));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        lo_chose = (LinearLayout) findViewById(R.id.layout);

        step = (TextView) findViewById(R.id.step);

        mList = (ListView) findViewById(R.id.listoftrips);

        mProgressBarLayout = findViewById(R.id.progress_bar_layout);
        mProgressBarLayoutEU = (ImageView)findViewById(R.id.progress_bar_layout_eu);

        mChooseTripText = findViewById(R.id.choose_trip_text);

        groupAll = (ImageView)findViewById(R.id.search_trip_group_all);
        groupSingle = (ImageView)findViewById(R.id.search_trip_group_single);
        groupCouple = (ImageView)findViewById(R.id.search_trip_group_couple);
        groupFriends = (ImageView)findViewById(R.id.search_trip_group_friends);
        groupFamily = (ImageView)findViewById(R.id.search_trip_group_family);

        bannerEU = (ImageView)findViewById(R.id.progress_bar_eu);

        // The EU progress layout stays visible through loading and is hidden only when
        // DownloadTripReceiver shows the trip list.
        mProgressBarLayoutEU.setVisibility(View.VISIBLE);

        // Each group button filters the list by a kind code and swaps all five drawables so only
        // the pressed one shows its active image. The codes are all 7, single 0, couple 1, friends
        // 3, family 2.
        groupAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMoreTripsList2(7);
                groupAll.setImageResource(R.drawable.grupy_all_active);
                groupSingle.setImageResource(R.drawable.grupy_single_market);
                groupCouple.setImageResource(R.drawable.grupy_couple_market);
                groupFriends.setImageResource(R.drawable.grupy_friends_market);
                groupFamily.setImageResource(R.drawable.grupy_family_market);
            }
        });
        groupSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMoreTripsList2(0);
                groupAll.setImageResource(R.drawable.grupy_all);
                groupSingle.setImageResource(R.drawable.grupy_single_active);
                groupCouple.setImageResource(R.drawable.grupy_couple_market);
                groupFriends.setImageResource(R.drawable.grupy_friends_market);
                groupFamily.setImageResource(R.drawable.grupy_family_market);
            }
        });
        groupCouple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMoreTripsList2(1);
                groupAll.setImageResource(R.drawable.grupy_all);
                groupSingle.setImageResource(R.drawable.grupy_single_market);
                groupCouple.setImageResource(R.drawable.grupy_couple_active);
                groupFriends.setImageResource(R.drawable.grupy_friends_market);
                groupFamily.setImageResource(R.drawable.grupy_family_market);
            }
        });
        groupFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMoreTripsList2(3);
                groupAll.setImageResource(R.drawable.grupy_all);
                groupSingle.setImageResource(R.drawable.grupy_single_market);
                groupCouple.setImageResource(R.drawable.grupy_couple_market);
                groupFriends.setImageResource(R.drawable.grupy_friends_active);
                groupFamily.setImageResource(R.drawable.grupy_family_market);
            }
        });
        groupFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMoreTripsList2(2);
                groupAll.setImageResource(R.drawable.grupy_all);
                groupSingle.setImageResource(R.drawable.grupy_single_market);
                groupCouple.setImageResource(R.drawable.grupy_couple_market);
                groupFriends.setImageResource(R.drawable.grupy_friends_market);
                groupFamily.setImageResource(R.drawable.grupy_family_active);
            }
        });

        // Receivers are registered before any service is started further down in onCreate, so
        // replies from those services have a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("DownloadImageService"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("DownloadImageCategoryService"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("DownloadImageCategoryPoiService"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter("CheckUpdateService"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateRestaurationReceiver, new IntentFilter("CheckRestaurationUpdate"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateProgressBarReceiver, new IntentFilter("ProgressBarIntentTag"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateProgressBarActionReceiver, new IntentFilter("ProgressBarUpdateIntentTag"));

        String lang = Locale.getDefault().getLanguage();
        Log.i(TAG, "Lang " + lang);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false on a fresh install. UpdateTripReceiver and DownloadTripReceiver write
        // it back to false, which makes startDownloadTripService treat the next pass as a first
        // start.
        isNotFirstStart = settings.getBoolean("is_not_first_start", false);
        trip_Mode = settings.getString("trip-type","");

        // The screen starts in the loading state: chooser text, chooser layout and group buttons
        // hidden, banner shown. DownloadTripReceiver reverses this when it shows the list.
        mChooseTripText.setVisibility(View.INVISIBLE);
        groupAll.setVisibility(View.GONE);
        bannerEU.setVisibility(View.VISIBLE);
        lo_chose.setVisibility(View.INVISIBLE);
        groupSingle.setVisibility(View.INVISIBLE);
        groupCouple.setVisibility(View.INVISIBLE);
        groupFamily.setVisibility(View.INVISIBLE);
        groupFriends.setVisibility(View.INVISIBLE);


        // There are three paths. A returning user with an unchanged language gets an update check.
        // A changed language or a first start goes to startDownloadTripService, which picks its
        // own branch from the same preferences.
        if(isNotFirstStart) {

            // When no language is stored, the default is the current language, so a missing key
            // counts as unchanged.
            String settingsLang = settings.getString("trip-lang", Locale.getDefault().getLanguage());

            if(settingsLang.equals(Locale.getDefault().getLanguage())){
                Toast.makeText(getApplicationContext(), R.string.CheckUpdate,Toast.LENGTH_SHORT).show();
                // builder.show() does not block, so the query and service start below still run
                // while the dialog is up; OK finishes the activity.
                if (!Utils.isNetworkAvailable(getApplicationContext())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.NoInternetConnection);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    builder.show();

                }

                // Defaults to 0 when no trip was saved; the id is appended as the last path
                // segment, e.g. 12 gives CONTENT_URI/12.
                long tripId = settings.getLong("trip-id", 0);

                Uri uri = ContentUris.withAppendedId(Trip.CONTENT_URI, tripId);

                checkIfColumnExist();

                Cursor c = getContentResolver().query(uri, Trip.PROJECTION, null, null, null);

                // Long.MIN_VALUE is what CheckUpdateService receives when no row exists for the
                // stored id.
                long timestamp = Long.MIN_VALUE;

                // Only the first row is read; last_timestamp must be in Trip.PROJECTION or
                // getColumnIndexOrThrow throws.
                if (c.moveToFirst()) {
                    timestamp = c.getLong(c.getColumnIndexOrThrow("last_timestamp"));
                }
                c.close();

                // CheckUpdateService replies with the "CheckUpdateService" action, which
                // UpdateTripReceiver handles.
                Intent iUpdate = new Intent(this, CheckUpdateService.class);
                iUpdate.putExtra("trip-id", tripId);
                iUpdate.putExtra("timestamp", timestamp);
                startService(iUpdate);

            }else{
                Log.i(TAG, "Language was changed");
                startDownloadTripService();
            }

        }else{
            startDownloadTripService();
        }

    }

    private void checkIfColumnExist(){
    }


    /**
     * Decides from fresh preference reads: on a first start it downloads trips in the stored
     * language; on a language change it downloads in the current language; otherwise it opens
     * MainActivity with the stored trip. It is called from onCreate and from three receivers, so
     * it re-reads preferences each time to see flags they reset.
     */
    private void startDownloadTripService(){

        // Requests a writable database from the helper before any download service is started.
        DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // This local shadows the field on purpose: it must see the false that UpdateTripReceiver
        // committed, not the value cached in onCreate.
        boolean isNotFirstStart = settings.getBoolean("is_not_first_start", false);

        long tripId = settings.getLong("trip-id", 0);
        // The default here is SINGLE, unlike onCreate, which defaults trip-type to an empty
        // string.
        String tripMode = settings.getString("trip-type", TripMode.SINGLE.toString());
        long groupId = settings.getLong("group-id", 0);
        String settingsLang = settings.getString("trip-lang", Locale.getDefault().getLanguage());


        if (!isNotFirstStart) {

            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.NoInternetConnection);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.show();
            }

            step.setVisibility(View.VISIBLE);
            // The step counter is shown only on the first-start path.
            step.setText("1/3");

            mChooseTripText.setVisibility(View.INVISIBLE);
            groupAll.setVisibility(View.GONE);
            bannerEU.setVisibility(View.VISIBLE);
            lo_chose.setVisibility(View.INVISIBLE);
            groupSingle.setVisibility(View.INVISIBLE);
            groupCouple.setVisibility(View.INVISIBLE);
            groupFamily.setVisibility(View.INVISIBLE);
            groupFriends.setVisibility(View.INVISIBLE);

            Intent iTrip = new Intent(this, DownloadTripsService.class);
            iTrip.putExtra("city-id", Constants.CURRENT_CITY_ID);
            // Uses the stored language, which falls back to the current one when the key is
            // absent.
            iTrip.putExtra("lang", settingsLang);
            startService(iTrip);

        } else {

            // Here the download uses the device's current language, not the stored one, so the
            // trips fetched match the new locale.
            if(!settingsLang.equals(Locale.getDefault().getLanguage())){

                Log.e(TAG, "startDownloadTripService lang " + Locale.getDefault().getLanguage());
                mChooseTripText.setVisibility(View.INVISIBLE);
                lo_chose.setVisibility(View.INVISIBLE);
                groupAll.setVisibility(View.GONE);
                bannerEU.setVisibility(View.VISIBLE);
                groupSingle.setVisibility(View.INVISIBLE);
                groupCouple.setVisibility(View.INVISIBLE);
                groupFamily.setVisibility(View.INVISIBLE);
                groupFriends.setVisibility(View.INVISIBLE);
                Intent iTrip = new Intent(this, DownloadTripsService.class);
                iTrip.putExtra("city-id", Constants.CURRENT_CITY_ID);
                iTrip.putExtra("lang", Locale.getDefault().getLanguage());
                startService(iTrip);


            }else{

                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
                // application context; finish() then removes this launch screen from the stack.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);

                i.putExtra("trip-id", tripId);
                i.putExtra("trip-type", tripMode);
                i.putExtra("group-id", groupId);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                finish();

            }

        }
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateRestaurationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateProgressBarReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateProgressBarActionReceiver);
        super.onDestroy();
    }

    /**
     * Queries trips whose family_active is 1, ordered by name, for every type code.
     * Utils.cursor2MatrixCursorTripForTripKind then copies the rows for the given kind into a
     * MatrixCursor, which becomes the list's data.
     */
    private void filterMoreTripsList2(int type) {
        Log.d(TAG, "Filter for type id =" + type);
        String selection = "family_active" + "=?";
        String[] selectionArgs = {"1"};
        Cursor c = getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, selection, selectionArgs, "name ASC");

        // The MatrixCursor holds its own copy with the same columns, so the source cursor can be
        // closed in finally even if the copy throws.
        MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);

        try {
            Utils.cursor2MatrixCursorTripForTripKind(c, mc, type);

        } finally {
            c.close();
        }
        // A new adapter replaces the old one on every call, and mAdapter is not updated. The item
        // click listener is on the ListView, so it keeps working across filters.
        mList.setAdapter(new TripsAdapter(this, mc, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.category_list_item));

    }


    /**
     * Handles the CheckUpdateService reply. If "message" is true, it clears the first-start flag
     * and restarts the download flow. If false, it starts the restauration update check with the
     * stored timestamp.
     */
    private class UpdateTripReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            mUpdate = bundle.getBoolean("message");

            if (mUpdate) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("is_not_first_start", false);
                // commit() writes synchronously, so startDownloadTripService on the next line
                // reads false and takes its first-start branch.
                editor.commit();

                startDownloadTripService();

            }else{

                Intent iUpdate = new Intent(TripChoiceActivity.this, CheckRestaurationUpdateService.class);

                // 1400000000L is the value sent when no "timestamp" preference has been stored.
                long timestamp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("timestamp", 1400000000L);
                iUpdate.putExtra("timestamp", timestamp);
                iUpdate.putExtra("lang", Locale.getDefault().getLanguage());
                startService(iUpdate);

            }

        }
    }

    /**
     * Handles the CheckRestaurationUpdate reply. On false it calls startDownloadTripService, which
     * with an unchanged language opens MainActivity. On true this receiver does nothing further.
     */
    private class UpdateRestaurationReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            mUpdate = bundle.getBoolean("message");

            if (!mUpdate) {
                startDownloadTripService();
            }
        }
    }


    /**
     * The "message" int picks the step. 1 starts DownloadCommercePoiService for category 1. 2
     * re-enters startDownloadTripService. Any other value, including 0 when the key is absent,
     * runs the final step.
     */
    private class DownloadTripReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            // A broadcast without extras is logged and ignored, so it cannot advance the flow.
            if (bundle == null) {
                Log.w(TAG, "Could not start service, null bundle");
                return;
            }

            int mode = bundle.getInt("message");

            if (mode == 1) {
                Log.d(TAG, "mode == 1");

                Intent category = new Intent(getApplicationContext(), DownloadCommercePoiService.class);
                category.putExtra("cat-id", 1L);
                startService(category);

            } else if (mode == 2){
                Log.d(TAG, "mode == 2");
                startDownloadTripService();
            } else {
                Log.d(TAG, "mode == 3");

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                String settingsLang = settings.getString("trip-lang", Locale.getDefault().getLanguage());
                long tripId = settings.getLong("trip-id", 0);
                String tripMode = settings.getString("trip-type", TripMode.SINGLE.toString());
                long groupId = settings.getLong("group-id", 0);

                // mUpdate set by an update receiver sends the user straight to MainActivity with
                // the stored trip, type and group.
                if (mUpdate) {

                    Log.e(TAG,"mUpdate ");

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);

                    i.putExtra("trip-id", tripId);
                    i.putExtra("trip-type", tripMode);
                    i.putExtra("group-id", groupId);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    finish();
                } else {

                    Cursor c = null;

                    // After a language change, this looks for a trip with the same group_id in the
                    // current language. Rows are scanned by ascending _id, so the first match
                    // wins; e.g. group 4 with rows 3(en) and 9(pl) under Polish picks 9.
                    if(!settingsLang.equals(Locale.getDefault().getLanguage())){

                        Log.e(TAG, "Find last trip in new lang");

                        c = getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, null, null,  "_id ASC");

                        // This pass only logs every row's group and id; the second query below
                        // does the matching.
                        while (c.moveToNext()) {

                            Log.e(TAG, " !!! wycieczka = g " + c.getLong(c.getColumnIndexOrThrow("group_id")) + " id " + c.getLong(c.getColumnIndexOrThrow("_id")));

                        }
                        c = getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, null, null,  "_id ASC");

                        while (c.moveToNext()) {

                            if (groupId == c.getLong(c.getColumnIndexOrThrow("group_id")) && Locale.getDefault().getLanguage().equals(c.getString(c.getColumnIndexOrThrow("lang")))) {

                                Log.d(TAG, "!@! wycieczka = g " + c.getLong(c.getColumnIndexOrThrow("group_id")) + " id " + c.getLong(c.getColumnIndexOrThrow("_id")));

                                SharedPreferences.Editor editor = settings.edit();
                                // Writes false, which startDownloadTripService treats as a first
                                // start on its next call.
                                editor.putBoolean("is_not_first_start", false);
                                editor.commit();

                                Intent i = new Intent(getApplicationContext(), MainActivity.class);

                                long ti = c.getLong(c.getColumnIndexOrThrow("_id"));

                                i.putExtra("trip-id", ti);
                                i.putExtra("trip-type", tripMode);
                                i.putExtra("group-id", groupId);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                                finish();
                                return;
                            }
                        }

                    }

                    // Reached with an unchanged language, or when no trip matched the group: the
                    // chooser UI is shown in place of the loading banner.
                    mChooseTripText.setVisibility(View.VISIBLE);
                    groupAll.setVisibility(View.GONE);
                    bannerEU.setVisibility(View.GONE);
                    lo_chose.setVisibility(View.VISIBLE);
                    groupSingle.setVisibility(View.VISIBLE);
                    groupCouple.setVisibility(View.VISIBLE);
                    groupFamily.setVisibility(View.VISIBLE);
                    groupFriends.setVisibility(View.VISIBLE);
                    c = getContentResolver().query(Trip.CONTENT_URI, Trip.PROJECTION, null, null, "_id ASC");
                    MatrixCursor mc = new MatrixCursor(Trip.PROJECTION);

                    try {
                        // cursor2MatrixCursorTrip copies all trips unfiltered;
                        // filterMoreTripsList2 below replaces this adapter right away.
                        Utils.cursor2MatrixCursorTrip(c, mc);

                    } finally {
                        c.close();
                    }

                    mAdapter = new TripsAdapter(TripChoiceActivity.this, mc, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.category_list_item);
                    mList.setAdapter(mAdapter);

                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View v, int pos, long id) {

                            // The clicked row is read through the adapter's cursor, which
                            // getItemAtPosition positions on that row.
                            final Cursor c = (Cursor) parent.getItemAtPosition(pos);
                            final long tripID = c.getLong(c.getColumnIndexOrThrow("_id"));
                            final long groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
                            final int singleActive = c.getInt(c.getColumnIndexOrThrow("single_active"));
                            final int coupleActive = c.getInt(c.getColumnIndexOrThrow("couple_active"));
                            final int familyActive = c.getInt(c.getColumnIndexOrThrow("family_active"));
                            final int friendActive = c.getInt(c.getColumnIndexOrThrow("friend_active"));

                            String tripMode = null;

                            // Later checks overwrite earlier ones, so FRIENDS outranks FAMILY,
                            // COUPLE and SINGLE; e.g. single_active 1 and family_active 1 gives
                            // FAMILY. If no flag is 1, tripMode stays null and null goes into the
                            // message and the intent.
                            if (1 == singleActive) {
                                tripMode = TripMode.SINGLE.name();
                            }
                            if (1 == coupleActive) {
                                tripMode = TripMode.COUPLE.name();
                            }
                            if (1 == familyActive) {
                                tripMode = TripMode.FAMILY.name();
                            }
                            if (1 == friendActive) {
                                tripMode = TripMode.FRIENDS.name();
                            }

                            final String tripModem = tripMode;
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            // DidChoose is filled with the trip name and the mode name, in that
                            // order.
                            builder.setMessage(String.format(getResources().getString(R.string.DidChoose), c.getString(c.getColumnIndexOrThrow("name")), tripModem));
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);

                                    i.putExtra("trip-id", tripID);
                                    i.putExtra("trip-type", tripModem);
                                    i.putExtra("group-id", groupId);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                    finish();

                                }
                            });

                            // Cancel has an empty listener, so it only closes the dialog and
                            // leaves the list as it was.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            builder.show();

                        }
                    });

                    // Hiding both progress layouts ends the loading state. The family filter and
                    // its active drawable are then applied together so the list and buttons agree.
                    mList.setVisibility(View.VISIBLE);
                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                    mProgressBarLayoutEU.setVisibility(View.INVISIBLE);
                    mList.refreshDrawableState();
                    filterMoreTripsList2(2);

                    groupAll.setImageResource(R.drawable.grupy_all);
                    groupSingle.setImageResource(R.drawable.grupy_single_market);
                    groupCouple.setImageResource(R.drawable.grupy_couple_market);
                    groupFriends.setImageResource(R.drawable.grupy_friends_market);
                    groupFamily.setImageResource(R.drawable.grupy_family_active);

                }
            }
        }
    }

    /**
     * The total item count arrives in the intent's flags field, not in extras; the bar is reset to
     * 0 when a new total arrives.
     */
    private class UpdateProgressBarReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            progressBarElAmout = intent.getFlags();
            progressBar.setProgress(0);

        }
    }

    private class UpdateProgressBarActionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Each action broadcast counts one finished item; e.g. total 8, third item gives
            // 3*100/8 = 37 through integer division. The zero check avoids dividing before any
            // total has arrived.
            progressBarElDoneAmout = progressBarElDoneAmout + 1;
            if(progressBarElAmout != 0){
                progressBar.setProgress((progressBarElDoneAmout * 100)/progressBarElAmout);
            }
        }
    }

    @Override
    protected void onStop() {
        // Ends the analytics session opened in onStart, keeping the two calls paired across
        // visibility changes.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Starts the analytics session, refreshes the location and logs one "OpenApplication"
        // event each time the screen becomes visible.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        lastUserLocation = getLastKnownLocation();

        Map<String, String> articleParams = new HashMap<String, String>();

        String lat = "";
        String lng = "";

        String date = getDateTimeNow();

        // Latitude and longitude stay empty strings when no location is known, so the event always
        // carries both keys.
        if(lastUserLocation != null){
            lat = String.valueOf(lastUserLocation.getLatitude());
            lng = String.valueOf(lastUserLocation.getLongitude());
        }

        articleParams.put("Latitude", lat);
        articleParams.put("Longitude", lng);
        articleParams.put("Detetime", date);
        articleParams.put("DeviceId", deviceId);
        articleParams.put("Language", Locale.getDefault().getLanguage());
        articleParams.put("TripMode", trip_Mode);
        // The value is inverted, so "true" means the preference was still false when onCreate ran.
        articleParams.put("FirstStart", Boolean.toString(!isNotFirstStart));

        FlurryAgent.logEvent("OpenApplication", articleParams);

        super.onStart();
    }

    private String getDateTimeNow(){
        Calendar c = Calendar.getInstance();
        // Formats the current time in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(c.getTime());
    }

    /**
     * Among enabled providers, it keeps the fix with the smallest accuracy radius; e.g. gps at 5 m
     * beats network at 40 m. Providers without a fix are skipped, and null is returned if none has
     * one.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);

            if (l == null) {
                continue;
            }
            if (bestLocation == null ||  l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public String getDeviceUniqueId()
    {
        //  Getting device's unique id
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Prefixing "" turns a null id into the text "null", so hashCode below is always callable.
        String tmDevice = "" + tm.getDeviceId();
        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The UUID's high 64 bits are the Android id's hashCode sign-extended to long. Its low 64
        // bits are the telephony id's hashCode shifted left 32, so the lowest 32 bits are always
        // zero.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));
        return deviceUuid.toString();
    }
}
