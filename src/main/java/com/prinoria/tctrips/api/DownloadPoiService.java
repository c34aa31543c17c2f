/*
 * Downloads the points of interest for one group from the travel-guide web API, stores each one
 * and its photos through the content resolver, and queues image downloads for them. onHandleIntent
 * fetches the list and broadcasts how many image downloads to expect. For each point it then
 * upserts the row (update when a row with that id exists, insert otherwise), creates the photo
 * directory and upserts each photo row. Each photo with a plain file name gets
 * DownloadImageService requests for the full image and the thumbnail. poi2values and photo2Values
 * turn the transfer objects into column values keyed by the server ids, so a later download
 * overwrites the same rows.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.dto.PhotoDto;
import com.prinoria.tctrips.dto.PoiDto;
import com.prinoria.tctrips.dto.PoisDto;
import com.prinoria.tctrips.dto.QuestionDto;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HttpConnectionUtils;
import com.prinoria.tctrips.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class DownloadPoiService extends IntentService {
    /**
     * The three placeholders are filled by name from the variables map in onHandleIntent; type is
     * always Constants.CURRENT_TRIP_TYPE.
     */
    public final static String URL = "http://travel-guide.example/api/poi/{groupId}/{lang}/{type}";

    /**
     * Server-relative folder for thumbnails: a thumbnail URL is the host plus this folder plus the
     * bare thumbnail file name.
     */
    public final static String PHOTO_PATH="usrimg/cache/iphone/";

    public final static String TAG = "DownloadPoiService";

    public DownloadPoiService() {
        super("DownloadPoiService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Bundle extras = workIntent.getExtras();
        if (extras == null) {
            Log.e(TAG, "Could not start service, null bundle");
            return;
        }
        // Bundle.getLong returns 0 when the group-id extra is absent, so a missing id still issues
        // a request for group 0.
        final long groupId = extras.getLong("group-id");
        // The language comes from the device locale rather than the intent, and poi2values stores
        // the same value in each row's lang column.
        final String lang = Locale.getDefault().getLanguage();
        final RestTemplate rest = HttpConnectionUtils.getRestTemplate();
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("groupId", Long.toString(groupId));
        variables.put("lang", lang);
        variables.put("type", Integer.toString(Constants.CURRENT_TRIP_TYPE));
        try {
            Log.e(TAG, "Poi service "+URL+" variables "+variables.toString());
            // RestTemplate expands the URL placeholders from the map and throws
            // HttpStatusCodeException for error statuses, which the outer catch logs.
            ResponseEntity<PoisDto> responseEntity = rest.exchange(URL, HttpMethod.GET, null, PoisDto.class, variables);
            PoisDto poisDto = responseEntity.getBody();

            // Every photo yields two downloads, full image and thumbnail, so the total is twice
            // the photo count: pois with 2, 0 and 1 photos give 2 * 3 = 6. The number travels to
            // the progress receiver in the intent's flags field.
            int poiPictureAmount=0;
            for (PoiDto poi : poisDto.getPois())
                poiPictureAmount+=poi.getFoto().size();
            final Intent intenta= new Intent("ProgressBarIntentTag");
            intenta.putExtra("message", 1);
            intenta.setFlags(2*poiPictureAmount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intenta);
            //Update poi
            for (PoiDto poi : poisDto.getPois()) {
                // Each poi has its own try, so an SQLException on one poi is logged and the loop
                // goes on to the next.
                try {
                    final ContentValues pcv = poi2values(poi, groupId);
                    final Uri uri = ContentUris.withAppendedId(Poi.CONTENT_URI, poi.getTpoic_tpoi_id());
                    // Querying the id URI decides between update and insert; the row id is the
                    // server poi id, which poi2values also puts in _id.
                    final Cursor tempC = getContentResolver().query(uri, Poi.PROJECTION, null, null, null);
                    if (tempC.moveToFirst()) {
                        getContentResolver().update(uri, pcv, null, null);
                    } else {
                        getContentResolver().insert(Poi.CONTENT_URI, pcv);
                    }
                    tempC.close();
                    //Create dir for poi photo
                    Utils.makeDir(Utils.getPoiPath(groupId, poi.getTpoic_tpoi_id()));
                    // Update photos
                    for (PhotoDto photo:poi.getFoto()) {
                        // Photo rows are keyed by the server photo id and linked to the current
                        // poi through poi_id.
                        final ContentValues fcv = photo2Values(photo, poi.getTpoic_tpoi_id());
                        final Uri uri2 = ContentUris.withAppendedId(Photo.CONTENT_URI, photo.getId());
                        final Cursor tempC2 = getContentResolver().query(uri2, Photo.PROJECTION, null, null, null);
                        if (tempC2.moveToFirst()) {
                            getContentResolver().update(uri2, fcv, null, null);
                        } else {
                            getContentResolver().insert(Photo.CONTENT_URI, fcv);
                        }
                        tempC2.close();
                        final String fileName = photo.getFilename_on_server();
                        // Only names without directory parts are used to build the local path, so
                        // the file lands inside this poi's photo directory.
                        if (isPlainFileName(fileName)) {
                            final Intent iPhoto = new Intent(this, DownloadImageService.class);
                            String photoPath = Utils.getPoiPhotoPath(groupId, poi.getTpoic_tpoi_id(), fileName);
                            iPhoto.putExtra("path", photoPath);
                            // The full image is fetched from the server-relative path stored with
                            // the photo, while the local file takes the bare server file name.
                            String url = "http://travel-guide.example/"+photo.getPath();
                            iPhoto.putExtra("url", url);
                            iPhoto.putExtra("create-min", 0);
                            startService(iPhoto);
                        } else {
                            Log.w(TAG, "Skipping photo with invalid file name: "+fileName);
                        }

                        // The thumbnail name is the text after the last slash; with no slash
                        // lastIndexOf gives -1 and the whole string is kept, so "a/b/t.jpg" gives
                        // "t.jpg" and "t.jpg" stays "t.jpg".
                        int li = photo.getMiniature().lastIndexOf("/");
                        String min=photo.getMiniature().substring(li + 1);

                        if (isPlainFileName(min)) {
                            final Intent iMinPhoto = new Intent(this, DownloadImageService.class);
                            String minPhotoPath = Utils.getPoiPhotoPath(groupId, poi.getTpoic_tpoi_id(), min);
                            iMinPhoto.putExtra("path", minPhotoPath);
                            String minUrl = "http://travel-guide.example/"+PHOTO_PATH+min;
                            iMinPhoto.putExtra("url", minUrl);
                            iMinPhoto.putExtra("create-min", 0);
                            startService(iMinPhoto);
                        } else {
                            Log.w(TAG, "Skipping thumbnail with invalid file name: "+min);
                        }
                    }
                }
                catch (SQLException ex) {
                    Log.w(TAG, "Could not save poi");
                }
            }
            // After all per-photo requests, one more request without extras is queued to
            // DownloadImageService.
            final Intent i = new Intent(this, DownloadImageService.class);
            startService(i);
        } catch (HttpStatusCodeException ex) {
            Log.e(TAG, "Could not download trips, HTTP code: "+ex.getStatusCode(), ex);
        } catch (Exception ex) {
            // Any other failure, such as a null response body, ends the run at the poi being
            // handled; rows written before it stay.
            Log.e(TAG, "Could not download trips", ex);
        }
    }

    /**
     * Maps a poi transfer object to column values, with the server poi id as _id and the group id
     * passed in from the intent.
     */
    private ContentValues poi2values(PoiDto dto, long groupId) {
        ContentValues cv = new ContentValues();
        cv.put("_id", dto.getTpoic_tpoi_id());
        cv.put("group_id", groupId);
        cv.put("active", dto.getTpoi_active());
        cv.put("child_text", dto.getTpoic_child_text());
        cv.put("date_create", dto.getTpoi_date_create());
        cv.put("invalid", dto.getTpoi_invalid());
        cv.put("name", dto.getTpoic_name());
        cv.put("poi_text", dto.getTpoic_text());
        cv.put("orient_map_lat", dto.getTpoi_orient_map_lat());
        cv.put("orient_map_lng", dto.getTpoi_orient_map_lng());
        cv.put("orient_map_zoom", dto.getTpoi_orient_map_zoom());
        cv.put("parent_trip_poi_id", dto.getTpoi_parent_tpoi_id());
        cv.put("pos", dto.getTpoi_pos());
        cv.put("see_elements", dto.getTpoic_see_elements());
        cv.put("see_elements_couple", dto.getTpoic_see_elements_couple());
        cv.put("see_elements_family", dto.getTpoic_see_elements_family());
        cv.put("see_elements_friends", dto.getTpoic_see_elements_friends());
        cv.put("see_elements_single", dto.getTpoic_see_elements_single());
        cv.put("text_couple", dto.getTpoic_text_couple());
        cv.put("text_family", dto.getTpoic_text_family());
        cv.put("text_fiends", dto.getTpoic_text_friends());
        cv.put("text_single", dto.getTpoic_text_single());
        cv.put("text_idea_couple", dto.getTpoic_text_idea_couple());
        cv.put("text_idea_family", dto.getTpoic_text_idea_family());
        cv.put("text_idea_friends", dto.getTpoic_text_idea_friends());
        cv.put("text_idea_single", dto.getTpoic_text_idea_single());
        cv.put("route_from_poi_prev", dto.getTpoic_route_from_poi_prev());
        cv.put("orient_name", dto.getTpoic_orient_name());

        // is_visited is written as false on every insert and update, so downloading a poi again
        // clears its visited state.
        cv.put("is_visited", false);
        cv.put("lang", Locale.getDefault().getLanguage());

        Log.e(TAG, "LANG "+Locale.getDefault().getLanguage()+"  poi "+dto.getTpoic_name());

        return cv;
    }

    /**
     * Accepts a name only if it is non-empty, not . or .., and returned unchanged by File.getName,
     * which fails when it holds a separator: "a.jpg" passes, while "img/a.jpg" and null do not.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Maps a question transfer object to column values keyed by the question id and linked to its
     * poi through poi_id.
     */
    private ContentValues question2Values(QuestionDto dto) {
        ContentValues cv =new ContentValues();
        cv.put("answer1", dto.getTqc_answer());
        cv.put("answer2", dto.getTqc_answer2());
        cv.put("answer3", dto.getTqc_answer3());
        cv.put("_id", dto.getTq_id());
        cv.put("question", dto.getTqc_question());
        cv.put("poi_id", dto.getTq_tpoi_id());
        cv.put("right_answer_number", dto.getRight_answer());
        return cv;
    }

    private ContentValues photo2Values(PhotoDto dto, long poiId) {
        ContentValues cv = new ContentValues();
        cv.put("_id", dto.getId());
        cv.put("description", dto.getDescription());
        cv.put("filename_on_server", dto.getFilename_on_server());
        cv.put("name", dto.getFilename_onscreen());
        cv.put("path", dto.getPath());
        cv.put("filename_on_screen", dto.getFilename_onscreen());
        // poi_id is written only for a positive id, so 0 or less leaves the column out.
        if (poiId > 0)
            cv.put("poi_id", poiId);
        // Stores only the thumbnail's bare file name, derived the same way as in onHandleIntent,
        // so the column matches the downloaded file's name.
        int li = dto.getMiniature().lastIndexOf("/");
        String min=dto.getMiniature().substring(li + 1);
        cv.put("thumbnail", min);
        return cv;
    }
}
