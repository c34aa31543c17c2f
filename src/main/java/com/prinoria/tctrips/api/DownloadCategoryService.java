/*
 * Downloads the category list for the current city in the device language, upserts each category
 * into the Category content provider, creates a directory for it and starts
 * DownloadImageCategoryService to fetch its photo. onHandleIntent runs the whole sync on the
 * IntentService worker thread, with trip2Values turning one DTO into row values. When the service
 * is destroyed after its queued work, onDestroy sends a local broadcast so listeners learn the
 * sync has ended, whether or not it succeeded.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prinoria.tctrips.database.Category;
import com.prinoria.tctrips.dto.CategoriesDto;
import com.prinoria.tctrips.dto.CategoryDto;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HttpConnectionUtils;
import com.prinoria.tctrips.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class DownloadCategoryService extends IntentService {

    public static final String TAG = "DownloadCategoryService";

    /**
     * RestTemplate expands the {cityId} and {lang} placeholders from the map built in
     * onHandleIntent.
     */
    public static final String URL = "http://travel-guide.example/api/ac/city/{cityId}/{lang}";

    public DownloadCategoryService() {
        super("DownloadCategoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RestTemplate template = HttpConnectionUtils.getRestTemplate();

//        Setup map with values to replace placeholders
        Map<String, String> urlVariables = new HashMap<String, String>();
        urlVariables.put("cityId", Long.toString(Constants.CURRENT_CITY_ID));
        // This is a two-letter code such as "en", and trip2Values stores the same value in each
        // row's lang column.
        urlVariables.put("lang", Locale.getDefault().getLanguage());
        try {
            // An HTTP error status raises HttpStatusCodeException before the loop starts, so no
            // category is written; network or parsing errors go to the general catch instead.
            ResponseEntity<CategoriesDto> response = template.exchange(URL, HttpMethod.GET, null, CategoriesDto.class, urlVariables);
            CategoriesDto result = response.getBody();
            ContentValues cv;

            for (CategoryDto category : result.getCities()) {
                Log.d(TAG, "Category name : " + category.getAcn_name());
                // The category whose id is "9" gets no row, directory or photo download in this
                // service.
                if (category.getAc_id().equals("9")) {
                    // Category 9 is skipped here
                } else {
                    cv = trip2Values(category);
                    // This is an upsert: the row is looked up by id and updated if found,
                    // otherwise inserted at the base URI with its _id taken from trip2Values.
                    Uri uri = ContentUris.withAppendedId(Category.CONTENT_URI, category.getAc_id());

                    Cursor tempC = getContentResolver().
                            query(uri, Category.PROJECTION, null, null, null);

                    if (tempC.moveToFirst())
                        getContentResolver().update(uri, cv, null, null);
                    else
                        getContentResolver().insert(Category.CONTENT_URI, cv);

                    tempC.close();

                    //Prepare trip directory
                    String tripPath = Utils.getTripPath(0l, category.getAc_id());
                    Utils.makeDir(tripPath);

                    //Prepare trip photo
                    Intent iPhoto = new Intent(this, DownloadImageCategoryService.class);
                    iPhoto.putExtra("url", category.getFoto());
                    String photoPath = Utils.getTripPhotoPath(0l, category.getAc_id(), "photo.jpg");
                    iPhoto.putExtra("path", photoPath);
                    iPhoto.putExtra("create-min", 0);
                    iPhoto.putExtra("cat-service", 1);
                    startService(iPhoto);
                }
            }
        } catch (HttpStatusCodeException ex) {
            // Failures are only logged, and the completion broadcast in onDestroy is still sent.
            Log.e(TAG, "Could not download categories, HTTP code: " + ex.getStatusCode(), ex);
        } catch (Exception ex) {
            Log.e(TAG, "Could not download categories", ex);
        }
    }

    /**
     * Builds the row values with _id as the decimal string of the category id and lang set to the
     * current locale, so each row records the language it was fetched in.
     */
    private ContentValues trip2Values(CategoryDto category) {
        ContentValues cv = new ContentValues();
        cv.put("_id", String.valueOf(category.getAc_id()));
        cv.put("acn_name", category.getAcn_name());
        cv.put("abcc_text", category.getAbcc_text());
        cv.put("foto", category.getFoto());
        cv.put("lang", Locale.getDefault().getLanguage());
        cv.put("free", category.getFree());
        cv.put("tctastes", category.getTctastes());

        return cv;
    }

    @Override
    public void onDestroy() {
        // The broadcast goes out before super.onDestroy, while this service is still a valid
        // Context for LocalBroadcastManager.
        sendMessage();
        super.onDestroy();
    }

    private void sendMessage() {
        // The action string matches TAG, and 1 is the only message value this service sends.
        Intent intent = new Intent("DownloadCategoryService");
        intent.putExtra("message", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
