/*
 * Synchronises the commercial points of interest for every category stored in the Category
 * provider for the current city. onHandleIntent makes two passes over the categories. The first
 * downloads each category's POIs only to add up their photos and broadcast that total for a
 * progress bar. The second downloads them again and stores POIs, photo rows and image downloads.
 * Category "9" comes from a separate restaurant endpoint and is mapped by
 * poi2valuesForRestaurants, which may also write RestaurationDetails. Every other category goes
 * through poi2values and photo2Values. A "timestamp" preference in Unix seconds is written only
 * when no failure flag was set.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prinoria.tctrips.database.Category;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.dto.CategoriesPoisDto;
import com.prinoria.tctrips.dto.CategoryPhotoDto;
import com.prinoria.tctrips.dto.CategoryPoiDto;
import com.prinoria.tctrips.dto.RestaurantsPoisDto;
import com.prinoria.tctrips.dto.SubcategoryDto;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HttpConnectionUtils;
import com.prinoria.tctrips.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class DownloadCommercePoiService extends IntentService {

    public static final String TAG = "DownloadCommercePoiService";

    /**
     * The {catId}, {lang} and {cityId} placeholders are filled from the shared urlVariables map.
     */
    public static final String URL = "http://travel-guide.example/api/ac/poi/{catId}/{lang}/{cityId}";

    /**
     * Only {cityId} and {lang} appear in this template, so the catId entry left in the shared map
     * is not used here.
     */
    public static final String URL_RESTAURANT = "http://restaurants.example/apitc/v2/pois/{cityId}/{lang}";

    /**
     * This relative folder sits between the base address and a miniature name when the image URL
     * for a non-restaurant category is built.
     */
    public static final String PHOTO_PATH = "usrimg/cache/ac/";

    public DownloadCommercePoiService() {
        super("DownloadCommercePoiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // No extra is read, but an intent with no extras at all (getExtras returns null) only logs
        // an error and does nothing.
        if (bundle != null) {
            String lang = Locale.getDefault().getLanguage();
            RestTemplate template = HttpConnectionUtils.getRestTemplate();

            Map<String, String> urlVariables = new HashMap<String, String>();

            //Set defaults
            urlVariables.put("catId", Long.toString(1l));
            urlVariables.put("lang", lang);
            urlVariables.put("cityId", Long.toString(Constants.CURRENT_CITY_ID));

            // If the table is empty, no request is made, a zero total is broadcast and the
            // timestamp is still written, because failed stays false.
            Cursor cCategory = getContentResolver()
                    .query(Category.CONTENT_URI, Category.PROJECTION,
                            null, null, null);

            // Set when a download or a restaurant's save fails, so the restaurants timestamp stays.
            boolean failed = false;
            try {
                int poiPictureAmount = 0;
                // Counting pass, nothing is stored. For example, one category with three POIs of 2
                // photos each plus one with a single POI of 4 photos gives 10. This pass also
                // requests category "9" from URL, not from URL_RESTAURANT.
                while (cCategory.moveToNext()) {
                    urlVariables.put("catId", cCategory.getString(cCategory.getColumnIndexOrThrow("_id")));
                    ResponseEntity<CategoriesPoisDto> responseA = template.exchange(URL, HttpMethod.GET, null,
                            CategoriesPoisDto.class, urlVariables);

                    CategoriesPoisDto category = responseA.getBody();
                    // Find out how many photos will be downloaded
                    for (CategoryPoiDto poi : category.getCategorypois()) {
                        poiPictureAmount += poi.getFoto().size();
                    }
                }
                cCategory.close();

                Intent intenta = new Intent("ProgressBarIntentTag");
                intenta.putExtra("message", 1);
                // The photo total travels in the intent's flags field rather than in an extra, so
                // a receiver has to read it with getFlags().
                intenta.setFlags(poiPictureAmount);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intenta);

                RestaurantsPoisDto restaurants;

                // A fresh cursor is needed because the first one was exhausted and closed by the
                // counting pass.
                cCategory = getContentResolver()
                        .query(Category.CONTENT_URI, Category.PROJECTION,
                                null, null, null);

                Uri uri;
                Cursor tempC;

                while (cCategory.moveToNext()) {
                    // The restaurant category is matched by comparing its _id as a string.
                    if ("9".equals(cCategory.getString(cCategory.getColumnIndexOrThrow("_id")))) {

                        urlVariables.put("cityId", Long.toString(Constants.CURRENT_CITY_ID));
                        restaurants = template.exchange(URL_RESTAURANT, HttpMethod.GET, null,
                                RestaurantsPoisDto.class, urlVariables).getBody();
                        // Restaurant POIs sit one level deeper, under getData(), than in the
                        // general endpoint's response.
                        for (CategoryPoiDto poi : restaurants.getData().getCategorypois()) {
                            try {

                                // Each restaurant is handled in its own try, so an SQLException
                                // sets failed and the loop moves on to the next restaurant.
                                ContentValues pcv = poi2valuesForRestaurants(poi, cCategory.getString(cCategory.getColumnIndexOrThrow("_id")));
                                // A non-numeric tpoi_id throws NumberFormatException. The inner
                                // SQLException catch does not handle it, so it reaches the outer
                                // catch, which ends the whole run and marks it failed.
                                uri = ContentUris.withAppendedId(CommercialPoi.CONTENT_URI, Long.valueOf(poi.getTpoi_id()));
                                tempC = getContentResolver().query(uri, CommercialPoi.PROJECTION, null, null, null);
                                if (tempC.moveToFirst())
                                    getContentResolver().update(uri, pcv, null, null);
                                else
                                    getContentResolver().insert(CommercialPoi.CONTENT_URI, pcv);
                                tempC.close();

                                //Prepare categories directory
                                Utils.makeDir(Utils.getPoiPath(12l, 12l));

                                //Delete existing photos before insert
                                getContentResolver().delete(CategoryPhoto.CONTENT_URI, "poi_id=?", new String[]{poi.getTpoi_id()});

                                SimpleDateFormat sdf;

                                String expiration_date = poi.getTpoi_abonament_expiration_date();
                                // An empty or malformed expiration date throws ParseException,
                                // which is logged at info level only. The restaurant then gets no
                                // gift or photos, and failed is not set.
                                try {
                                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date strDate = sdf.parse(expiration_date);
                                    // Only a subscription whose expiry is still in the future gets
                                    // its gift row and photos.
                                    if (new Date().before(strDate)){
                                        gift2ValuesRestauration(poi);

                                        for (CategoryPhotoDto photo : poi.getFoto()) {
                                            ContentValues fcv = photo2ValuesRestauration(photo, Long.valueOf(poi.getTpoi_id()), poi.getTpoi_name());
                                            getContentResolver().insert(CategoryPhoto.CONTENT_URI, fcv);

                                            // The local file name is the part after the last slash
                                            // of the server path, while the full server path is
                                            // appended to the restaurant base address to form the
                                            // download URL.
                                            int li = photo.getFile().lastIndexOf("/");
                                            String min = photo.getFile().substring(li + 1);

                                            Intent iMinPhoto = new Intent(this, DownloadImageCategoryPoiService.class);
                                            String minPhotoPath = Utils.getPoiPhotoPath(12l, 12l, min);
                                            iMinPhoto.putExtra("path", minPhotoPath);
                                            String minUrl = "http://restaurants.example/" + photo.getFile();
                                            iMinPhoto.putExtra("url", minUrl);
                                            iMinPhoto.putExtra("create-min", 0);
                                            iMinPhoto.putExtra("cat-service", 2);
                                            startService(iMinPhoto);
                                        }
                                    }
                                } catch ( ParseException e) {
                                    Log.i(TAG, "ParseException " +e.getMessage());
                                } catch (Exception e) {
                                    // Other errors here, such as a gift path with no slash, set
                                    // failed, but the loop still continues with the next
                                    // restaurant.
                                    Log.w(TAG, "Could not save gift or photos", e);
                                    failed = true;
                                }

                            } catch (SQLException e) {
                                Log.w(TAG, "Could not save commerce poi");
                                failed = true;
                            }
                        }
                    } else {// Goes through other categories with single GET request

                        // Every other category is fetched from the general endpoint with its own
                        // _id as catId.
                        urlVariables.put("catId", cCategory.getString(cCategory.getColumnIndexOrThrow("_id")));
                        ResponseEntity<CategoriesPoisDto> responseA = template.exchange(URL, HttpMethod.GET, null,
                                CategoriesPoisDto.class, urlVariables);

                        CategoriesPoisDto category = responseA.getBody();

                        // Each POI has its own try block, so one bad record does not stop the rest
                        // of the category.
                        for (CategoryPoiDto poi : category.getCategorypois()) {
                            try {

                                ContentValues pcv = poi2values(poi, cCategory.getString(cCategory.getColumnIndexOrThrow("_id")));
                                uri = ContentUris.withAppendedId(CommercialPoi.CONTENT_URI, Long.valueOf(poi.getTpoi_id()));
                                tempC = getContentResolver().query(uri, CommercialPoi.PROJECTION, null, null, null);
                                if (tempC.moveToFirst())
                                    getContentResolver().update(uri, pcv, null, null);
                                else
                                    getContentResolver().insert(CommercialPoi.CONTENT_URI, pcv);
                                tempC.close();

                                //Prepare categories directory
                                Utils.makeDir(Utils.getPoiPath(12l, 12l));

                                //Delete existing photos before insert
                                getContentResolver().delete(CategoryPhoto.CONTENT_URI, "poi_id=?",
                                        new String[]{poi.getTpoi_id()});

                                //Insert photos to DB & Start service if not exist on device
                                for (CategoryPhotoDto photo : poi.getFoto()) {
                                    // The photo row is upserted by looking up the photo's server
                                    // id in the URI.
                                    ContentValues fcv = photo2Values(photo, Long.valueOf(poi.getTpoi_id()));
                                    Uri uri2 = ContentUris.withAppendedId(CategoryPhoto.CONTENT_URI, Long.valueOf(photo.getId()));
                                    Cursor tempC2 = getContentResolver().query(uri2, CategoryPhoto.PROJECTION, null, null, null);
                                    if (tempC2.moveToFirst())
                                        getContentResolver().update(uri2, fcv, null, null);
                                    else
                                        getContentResolver().insert(CategoryPhoto.CONTENT_URI, fcv);

                                    tempC2.close();

                                    //Prepare minature photo
                                    int li = photo.getMiniature().lastIndexOf("/");
                                    // The whole miniature string becomes the local file name, so
                                    // it may contain path segments; the check below catches those
                                    // that leave the POI directory.
                                    String min = photo.getMiniature();

                                    String minPhotoPath = Utils.getPoiPhotoPath(12l, 12l, min);
                                    // For example, a miniature of "../x.jpg" resolves outside the
                                    // POI directory, so its download is skipped, but the database
                                    // row written just above is kept.
                                    if (!isWithinDir(Utils.getPoiPath(12l, 12l), minPhotoPath)) {
                                        Log.w(TAG, "Skipping photo with invalid name: " + min);
                                        continue;
                                    }
                                    Intent iMinPhoto = new Intent(this, DownloadImageCategoryPoiService.class);
                                    iMinPhoto.putExtra("path", minPhotoPath);
                                    String minUrl = "http://travel-guide.example/" + PHOTO_PATH + min;
                                    iMinPhoto.putExtra("url", minUrl);
                                    iMinPhoto.putExtra("create-min", 0);
                                    iMinPhoto.putExtra("cat-service", 2);
                                    startService(iMinPhoto);
                                }
                            } catch (SQLException e) {
                                // Unlike the restaurant branch, a failed save here is only logged
                                // and does not hold back the timestamp.
                                Log.w(TAG, "Could not save commerce poi");
                            }

                        }
                        //Start photo download for the category
                        Intent i = new Intent(this, DownloadImageCategoryPoiService.class);
                        i.putExtra("cat-service", 2);
                        startService(i);
                    }
                }
            } catch (HttpStatusCodeException ex) {
                // An HTTP error on any request abandons the remaining categories and sets failed,
                // so the timestamp is not updated.
                Log.e(TAG, "Could not download commerce poi, HTTP code: " + ex.getStatusCode(), ex);
                failed = true;
            } catch (Exception ex) {
                Log.e(TAG, "Could not download commerce poi", ex);
                failed = true;
            } finally {
                // The timestamp is written only on a run with no failure recorded, so a later
                // reader can use it to tell when the last complete sync happened.
                cCategory.close();
                if (!failed) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // Dividing by 1000 turns milliseconds into whole seconds since the epoch.
                    long current = System.currentTimeMillis() / 1000;
                    editor.putLong("timestamp", current);
                    // commit writes synchronously, so the value is saved before the worker thread
                    // goes on.
                    editor.commit();
                }
            }
        } else {
            Log.e(TAG, "Could not start service, null bundle");
        }
    }

    /**
     * Both paths are made canonical, so ".." and symbolic links are resolved first. The check then
     * requires the separator after the base, so a sibling such as "dirX" does not match and
     * neither does the directory itself. An IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the restaurant's gift image as one more photo row for the POI and starts its
     * download. The server path is split at the last slash; with no slash, substring(0, -1) throws
     * StringIndexOutOfBoundsException, which the caller's general catch turns into failed.
     */
    private void gift2ValuesRestauration(CategoryPoiDto poi) {
//restaurant gift
        long poiId = Long.valueOf(poi.getTpoi_id());

        ContentValues cv = new ContentValues();
        int li = poi.getTpoi_gift_filename_on_server().lastIndexOf("/");
        String min = poi.getTpoi_gift_filename_on_server().substring(li + 1);
        String path = poi.getTpoi_gift_filename_on_server().substring(0, li);

        cv.put("description", poi.getTpoi_gift_description());
        cv.put("miniature", min);
        cv.put("name", poi.getTpoi_gift_name());
        cv.put("path", path);
        cv.put("filename_on_screen", poi.getTpoi_gift_name());
        cv.put("lang", Locale.getDefault().getLanguage());

        // poi_id is added only for positive ids, so an id of 0 leaves the column out.
        if (poiId > 0)
            cv.put("poi_id", poiId);

        getContentResolver().insert(CategoryPhoto.CONTENT_URI, cv);


        Intent iMinPhoto = new Intent(this, DownloadImageCategoryPoiService.class);

        String minPhotoPath = Utils.getPoiPhotoPath(12l, 12l, min);
        iMinPhoto.putExtra("path", minPhotoPath);
        String minUrl = "http://restaurants.example/" + poi.getTpoi_gift_filename_on_server();
        iMinPhoto.putExtra("url", minUrl);
        iMinPhoto.putExtra("create-min", 0);
        iMinPhoto.putExtra("cat-service", 2);
        startService(iMinPhoto);
    }

    /**
     * Upserts a RestaurationDetails row, matched by "_id=?", from the POI's gift and subscription
     * fields. It is called only for restaurants whose subscription is active, and right after
     * poi2valuesForRestaurants has deleted that same row.
     */
    private void poi2valuesForRestaurantsDetails(CategoryPoiDto dto) {
        ContentValues cv = new ContentValues();
        cv.put("_id", dto.getTpoi_id());
        cv.put("gift_name", dto.getTpoi_gift_name());
        cv.put("gift_description", dto.getTpoi_gift_description());
        cv.put("foto", dto.getTpoi_gift_filename_on_server());
        cv.put("trip_id", dto.getTpoi_abonament_trip_id());
        cv.put("poi_id", dto.getTpoi_abonament_poi_id());
        cv.put("expiration_date", dto.getTpoi_abonament_expiration_date());
        cv.put("logo", dto.getTpoi_logo_on_server());
        Cursor tempC = getContentResolver()
                .query(RestaurationDetails.CONTENT_URI,
                        RestaurationDetails.PROJECTION,
                        "_id=?",
                        new String[] {dto.getTpoi_id()},
                        null
                );
            if (tempC.moveToFirst()){
                getContentResolver().update(
                        RestaurationDetails.CONTENT_URI,
                        cv,
                        "_id=?",
                        new String[] {dto.getTpoi_id()}
                );
            }
            else {
                getContentResolver().insert(RestaurationDetails.CONTENT_URI, cv);
            }
            tempC.close();
    }

    /**
     * Maps a general-category POI to CommercialPoi columns, taking _id from tpoic_tpoi_id and
     * setting ac_id to the category _id string; vip is always "0" here.
     */
    private ContentValues poi2values(CategoryPoiDto dto, String catId) {
        ContentValues cv = new ContentValues();
        cv.put("_id", dto.getTpoic_tpoi_id());
        cv.put("name", dto.getTpoic_name());
        cv.put("ac_id", catId);
        cv.put("orient_map_lat", dto.getTpoi_orient_map_lat());
        cv.put("orient_map_lng", dto.getTpoi_orient_map_lng());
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
        cv.put("orient_name", dto.getTpoic_orient_name());
        cv.put("lang", Locale.getDefault().getLanguage());
        cv.put("vip", "0");
        return cv;
    }

    /**
     * Builds a restaurant row in which the single tpoi_text fills every audience column. The
     * subscription date then decides between plain text with vip "0" and description, address and
     * vip "1". As a side effect it keeps RestaurationDetails in step.
     */
    private ContentValues poi2valuesForRestaurants(CategoryPoiDto dto, String catId) {
        ContentValues cv = new ContentValues();
        String ID = dto.getTpoi_id();
        cv.put("_id", ID);
        cv.put("name", dto.getTpoi_name());
        cv.put("ac_id", catId);
        cv.put("orient_map_lat", dto.getTpoi_orient_map_lat());
        cv.put("orient_map_lng", dto.getTpoi_orient_map_lng());
        cv.put("see_elements", dto.getTpoi_text());
        cv.put("see_elements_couple", dto.getTpoi_text());
        cv.put("see_elements_family", dto.getTpoi_text());
        cv.put("see_elements_friends", dto.getTpoi_text());
        cv.put("see_elements_single", dto.getTpoi_text());
        cv.put("text_idea_couple", dto.getTpoi_text());
        cv.put("text_idea_family", dto.getTpoi_text());
        cv.put("text_idea_friends", dto.getTpoi_text());
        cv.put("text_idea_single", dto.getTpoi_text());


//Restaurant specify fields
        List<SubcategoryDto> subs = dto.getTpoi_categories();
        // Subcategory names are joined with "$". For example, "Pizza" and "Bar" give "Pizza$Bar$",
        // which is trimmed to "Pizza$Bar". An empty list stores "".
        String sub = "";

        for(SubcategoryDto su : subs){
            sub += su.getTpoi_subcategory_name()+"$";
        }
        // Drop the trailing separator
        if (!sub.isEmpty())
            sub = sub.substring(0, sub.length()-1);
        cv.put("sub_categories", sub);

        String expiration_date = dto.getTpoi_abonament_expiration_date();

        SimpleDateFormat sdf;
        //Check if poi is not VIP
        if (expiration_date.equals("")) {//NOT VIP
            cv.put("text_couple", dto.getTpoi_text());
            cv.put("text_family", dto.getTpoi_text());
            cv.put("text_fiends", dto.getTpoi_text());
            cv.put("text_single", dto.getTpoi_text());
            cv.put("orient_name", dto.getTpoi_text());
            cv.put("vip", "0");
        } else {
            try {
                // The details row is deleted for every restaurant that has a date, so an expired
                // one loses it, and an active one gets it back through
                // poi2valuesForRestaurantsDetails.
                getContentResolver().delete(RestaurationDetails.CONTENT_URI, "_id=?", new String[]{ID});

                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date strDate = sdf.parse(expiration_date);
                // Date.after is false when both instants are equal, so a subscription expiring in
                // the current minute is still treated as VIP.
                if (new Date().after(strDate)) {//VIP, but account expired
                    cv.put("text_couple", dto.getTpoi_text());
                    cv.put("text_family", dto.getTpoi_text());
                    cv.put("text_fiends", dto.getTpoi_text());
                    cv.put("text_single", dto.getTpoi_text());
                    cv.put("orient_name", dto.getTpoi_text());
                    cv.put("vip", "0");
                } else {//VIP
                    cv.put("text_couple", dto.getTpoi_description_text());
                    cv.put("text_family", dto.getTpoi_description_text());
                    cv.put("text_fiends", dto.getTpoi_description_text());
                    cv.put("text_single", dto.getTpoi_description_text());
                    cv.put("orient_name", dto.getTpoi_address());
                    cv.put("vip", "1");

                    poi2valuesForRestaurantsDetails(dto);

                }
            } catch (ParseException e) {
                // On a parse failure the details row has already been deleted, and the text_*,
                // orient_name and vip columns are left out of the values.
                e.printStackTrace();
            }
        }
            // lang is set on every path, including after a parse failure.
            cv.put("lang", Locale.getDefault().getLanguage());

        return cv;
    }

    /**
     * Maps a general-category photo to CategoryPhoto columns; no _id is put into the values.
     */
    private ContentValues photo2Values(CategoryPhotoDto dto, long poiId) {

        ContentValues cv = new ContentValues();
        cv.put("description", dto.getShort_description());
        cv.put("miniature", dto.getMiniature());
        cv.put("name", dto.getFilename_onscreen());
        cv.put("path", dto.getPath());
        cv.put("filename_on_screen", dto.getFilename_onscreen());
        cv.put("lang", Locale.getDefault().getLanguage());

        if (poiId > 0)
            cv.put("poi_id", poiId);
        return cv;
    }


    /**
     * Splits the file path at the last slash into path and miniature, and names the photo after
     * its POI. A path with no slash throws StringIndexOutOfBoundsException at the substring(0, li)
     * call.
     */
    private ContentValues photo2ValuesRestauration(CategoryPhotoDto dto, long poiId, String poiName) {

        ContentValues cv = new ContentValues();

        int li = dto.getFile().lastIndexOf("/");
        String min = dto.getFile().substring(li + 1);
        String path = dto.getFile().substring(0, li);

        cv.put("description", dto.getName());
        cv.put("miniature", min);
        cv.put("name", poiName);
        cv.put("path", path);
        cv.put("filename_on_screen", poiName);
        cv.put("lang", Locale.getDefault().getLanguage());


        if (poiId > 0)
            cv.put("poi_id", poiId);
        return cv;
    }
}
