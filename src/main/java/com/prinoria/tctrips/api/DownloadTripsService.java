/*
 * Downloads the trips of one city from the travel-guide web API and keeps only those whose type
 * equals Constants.CURRENT_TRIP_TYPE. onHandleIntent counts those trips and broadcasts the
 * expected image count. For each kept trip it then upserts the row through the content resolver,
 * creates the trip directory and queues five DownloadImageService requests, one per trip image.
 * trip2Values builds the row keyed by the server trip id. When the service is destroyed it
 * broadcasts a completion message, whether or not the download succeeded.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prinoria.tctrips.database.Trip;
import com.prinoria.tctrips.dto.TripDto;
import com.prinoria.tctrips.dto.TripsDto;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HttpConnectionUtils;
import com.prinoria.tctrips.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class DownloadTripsService extends IntentService {

    /**
     * cityId and lang are filled from the variables map; the last path segment is fixed in the
     * string.
     */
    public final static String URL = "http://travel-guide.example/api/trips/{cityId}/{lang}/3";

    public final static String TAG = "DownloadTripsService";

    public DownloadTripsService() {
        super("DownloadTripsService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Bundle extras = workIntent.getExtras();
        if (extras == null) {
            Log.e(TAG, "Could not start service, null bundle");
            return;
        }
        // A missing city-id reads as 0; lang is taken from the intent here, while trip2Values
        // stores the device locale's language.
        final long cityId = extras.getLong("city-id");
        final String lang = extras.getString("lang");
        final RestTemplate rest = HttpConnectionUtils.getRestTemplate();
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("cityId", Long.toString(cityId));
        variables.put("lang", lang);
        try {
            ResponseEntity<TripsDto> responseEntity = rest.exchange(URL, HttpMethod.GET, null, TripsDto.class, variables);
            TripsDto tripsDto = responseEntity.getBody();
            //create intent, and send
            int businessTrips = 0;
            for (TripDto trip : tripsDto.getTrips())
            {
                if (trip.getType().intValue() == Constants.CURRENT_TRIP_TYPE)
                    businessTrips++;
            }
            final Intent intenta= new Intent("ProgressBarIntentTag");
            intenta.putExtra("message", 1);
            intenta.setFlags(businessTrips * 5);//*5 because we have 5 files
            LocalBroadcastManager.getInstance(this).sendBroadcast(intenta);
            for (TripDto trip : tripsDto.getTrips()) {
                if (trip.getType().intValue() == Constants.CURRENT_TRIP_TYPE) {
                    final ContentValues cv = trip2Values(trip);
                    final Uri uri = ContentUris.withAppendedId(Trip.CONTENT_URI, trip.getT_id());
                    // The row id is the server trip id, so an existing row is updated and a new
                    // one inserted.
                    final Cursor tempC = getContentResolver().query(uri, Trip.PROJECTION, null, null, null);
                    if (tempC.moveToFirst()) {
                        getContentResolver().update(uri, cv, null, null);
                    } else {
                        getContentResolver().insert(Trip.CONTENT_URI, cv);
                    }
                    tempC.close();
                    // The trip directory is created before its image downloads are queued, since
                    // each target path lies inside it.
                    Utils.makeDir(Utils.getTripPath(trip.getT_group_id(), trip.getT_id()));
                    // The main image and the four variant images go to fixed file names in the
                    // trip directory, with URLs taken directly from the trip.
                    final Intent iPhoto = new Intent(this, DownloadImageService.class);
                    iPhoto.putExtra("url", trip.getFoto());
                    String photoPath = Utils.getTripPhotoPath(trip.getT_group_id(), trip.getT_id(), "photo.jpg");
                    iPhoto.putExtra("path", photoPath);
                    iPhoto.putExtra("create-min", 0);
                    startService(iPhoto);

                    final Intent iPhotoSingle = new Intent(this, DownloadImageService.class);
                    iPhotoSingle.putExtra("url", trip.getFoto_single());
                    String photoPathSingle = Utils.getTripPhotoPath(trip.getT_group_id(), trip.getT_id(), "photo_single.jpg");
                    iPhotoSingle.putExtra("path", photoPathSingle);
                    iPhotoSingle.putExtra("create-min", 0);
                    startService(iPhotoSingle);

                    final Intent iPhotoCouple = new Intent(this, DownloadImageService.class);
                    iPhotoCouple.putExtra("url", trip.getFoto_couple());
                    String photoPathCouple = Utils.getTripPhotoPath(trip.getT_group_id(), trip.getT_id(), "photo_couple.jpg");
                    iPhotoCouple.putExtra("path", photoPathCouple);
                    iPhotoCouple.putExtra("create-min", 0);
                    startService(iPhotoCouple);

                    final Intent iPhotoFrinds = new Intent(this, DownloadImageService.class);
                    iPhotoFrinds.putExtra("url", trip.getFoto_friend());
                    String photoPathFriends = Utils.getTripPhotoPath(trip.getT_group_id(), trip.getT_id(), "photo_friends.jpg");
                    iPhotoFrinds.putExtra("path", photoPathFriends);
                    iPhotoFrinds.putExtra("create-min", 0);
                    startService(iPhotoFrinds);

                    final Intent iPhotoFamily = new Intent(this, DownloadImageService.class);
                    iPhotoFamily.putExtra("url", trip.getFoto_family());
                    String photoPathFamily = Utils.getTripPhotoPath(trip.getT_group_id(), trip.getT_id(), "photo_family.jpg");
                    iPhotoFamily.putExtra("path", photoPathFamily);
                    iPhotoFamily.putExtra("create-min", 0);
                    startService(iPhotoFamily);
                }
            }
            // One extra request without extras follows the per-trip requests.
            final Intent i = new Intent(this, DownloadImageService.class);
            startService(i);
        } catch (HttpStatusCodeException ex) {
            // Errors are only logged, and the completion broadcast in onDestroy still follows.
            Log.e(TAG, "Could not download trips, HTTP code: "+ex.getStatusCode(), ex);
        } catch (Exception ex) {
            Log.e(TAG, "Could not download trips", ex);
        }
    }

    /**
     * city_id comes from getGroup and group_id from getT_group_id, two separate fields of the
     * trip.
     */
    private ContentValues trip2Values(TripDto trip) {
        final ContentValues cv =new ContentValues();
        cv.put("city_id", trip.getGroup());
        cv.put("_id", trip.getT_id());
        cv.put("name", trip.getTc_name());
        cv.put("description", trip.getCity_desc());
        cv.put("image_url", trip.getFoto());
        cv.put("image_couple", trip.getFoto_couple());
        cv.put("image_family", trip.getFoto_family());
        cv.put("image_friends", trip.getFoto_friend());
        cv.put("image_single", trip.getFoto_single());
        cv.put("group_id", trip.getT_group_id());
        cv.put("short_desc", trip.getShort_desc());
        cv.put("text_single", trip.getTc_text_single());
        cv.put("text_friends", trip.getTc_text_friends());
        cv.put("text_family", trip.getTc_text_family());
        cv.put("text_couple", trip.getTc_text_couple());
        cv.put("lead_couple", trip.getTc_lead_couple());
        cv.put("lead_family", trip.getTc_lead_family());
        cv.put("lead_friends", trip.getTc_lead_friends());
        cv.put("lead_single", trip.getTc_lead_single());
        cv.put("single", trip.getTs_handicap_desc_single());
        cv.put("couple", trip.getTs_handicap_desc_lovers());
        cv.put("friends", trip.getTs_handicap_desc_friend());
        cv.put("family", trip.getTs_handicap_desc());
        cv.put("title", trip.getTitle());
        cv.put("single_active", trip.getTs_ios_single_active());
        cv.put("couple_active", trip.getTs_ios_couple_active());
        cv.put("friend_active", trip.getTs_ios_friend_active());
        cv.put("family_active", trip.getTs_ios_family_active());
        cv.put("type", trip.getType());
        // last_timestamp is stored in whole seconds: 5,500 ms since the epoch is stored as 5.
        Date date = new Date();
        cv.put("last_timestamp", date.getTime()/1000);
        cv.put("city_name", trip.getCity_name());
        cv.put("lang", Locale.getDefault().getLanguage());
        return cv;
    }

    /**
     * IntentService stops itself once its queue is empty, so this runs after the queued intents
     * are handled and announces the end to local listeners.
     */
    @Override
    public void onDestroy() {
        sendMessage();
        super.onDestroy();
    }

    /**
     * Receivers registered for the DownloadTripsService action get message 1.
     */
    private void sendMessage() {
        Intent intent = new Intent("DownloadTripsService");
        intent.putExtra("message", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
