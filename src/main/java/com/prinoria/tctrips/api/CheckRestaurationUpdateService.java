/*
 * Downloads the current city's restaurant POIs changed since a given timestamp and stores them
 * through the content provider, together with their photos, gift images and VIP details.
 * onHandleIntent fetches the list and broadcasts a progress total. It then upserts each POI with
 * values built by poi2valuesForRestaurants and replaces its photo rows. While a POI's subscription
 * date lies in the future, it stores the gift and photo rows and starts a download service for
 * each image. The update field, together with any failure, decides whether the new check time is
 * saved to preferences, and onDestroy broadcasts that field once the queue is done.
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

import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.dto.CategoryPhotoDto;
import com.prinoria.tctrips.dto.CategoryPoiDto;
import com.prinoria.tctrips.dto.RestaurantsPoisDto;
import com.prinoria.tctrips.dto.SubcategoryDto;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HttpConnectionUtils;
import com.prinoria.tctrips.utils.Utils;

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

public class CheckRestaurationUpdateService extends IntentService {

	public static final String TAG = "CheckRestaurationUpdate";
	public static final String URL_RESTAURANT = "http://poi-data.example/apitc/v2/pois/{cityId}/{lang}/{timestamp}";
	public static final String PHOTO_PATH = "usrimg/cache/ac/";
	/**
	 * This is an instance field, so once set it stays true for any later intent handled by the
	 * same service instance, and it is what onDestroy reports.
	 */
	private boolean update =false;

	public CheckRestaurationUpdateService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Progress total: one for each POI plus one for each non-null photo.
		int counter=0;
		Bundle bundle = intent.getExtras();
		
		if (bundle == null) {
			Log.e(TAG, "Could not start service, null bundle");
		} else {
			
			//get default language
			String lang = Locale.getDefault().getLanguage();
			// A missing extra reads as 0 and is sent in the URL as is.
			long timestamp = bundle.getLong("timestamp");

			RestTemplate template = HttpConnectionUtils.getRestTemplate();

			// build URL parameter map
			Map<String, String> urlVariables = new HashMap<String, String>();
			urlVariables.put("timestamp", Long.toString(timestamp));
			urlVariables.put("lang", lang);
			// The device language and the city id fill the {lang} and {cityId} placeholders, so
			// the results follow the device locale.
			urlVariables.put("cityId", Long.toString(Constants.CURRENT_CITY_ID));

			// Set on any failure below, so the stored timestamp stays and the next check asks again.
			boolean failed = false;
			try {
				// call template's exchange method to perform REST request
				ResponseEntity<RestaurantsPoisDto> response = template.exchange(
								URL_RESTAURANT, HttpMethod.GET, null,
								RestaurantsPoisDto.class, urlVariables);
				
				// obtain downloaded pois
				RestaurantsPoisDto restaurants = response.getBody();
				// count pois and their photos for the progress bar
				for(CategoryPoiDto poi : restaurants.getData().getCategorypois())
				{
					// Example: a POI with photos [a, null, b] adds 2 for its photos and 1 for
					// itself, 3 in total.
					for(int i=0; i<poi.getFoto().size();i++)
					{
						if (poi.getFoto().get(i)==null) continue;
					counter++;
					}
					counter++;
				}

				Intent intenta = new Intent("ProgressBarIntentTag");
				intenta.putExtra("message", 1);
				// The total travels in the intent's flags field rather than in an extra, so
				// receivers must read it with getFlags.
				intenta.setFlags(counter);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intenta);
				
				// save downloaded data
				
				for (CategoryPoiDto poi: restaurants.getData().getCategorypois()) {
					
					
					// Set before the save attempt; the timestamp below advances only if no save failed.
					update=true;
					try {
						// Building the values can already write to RestaurationDetails, because
						// poi2valuesForRestaurants deletes or upserts the details row for any POI
						// that has an expiration date.
						ContentValues pcv = poi2valuesForRestaurants(poi,"9");
						// Long.valueOf throws NumberFormatException for a non-numeric id. That is
						// not a SQLException, so it reaches the outer catch and ends the whole
						// run.
						Uri uri = ContentUris.withAppendedId(
								CommercialPoi.CONTENT_URI, Long.valueOf(poi.getTpoi_id()));

						// check if poi with received ID already exists
						Cursor tempC = getContentResolver().query(uri,
								CommercialPoi.PROJECTION,
								null,
								null,
								null);
						// moveToFirst is true only when a row with this id already exists, which
						// selects update over insert.
						if (tempC.moveToFirst()) {
							
							// poi already exists - update
							getContentResolver().update(uri, pcv, null, null);
						} else {
							
							// poi insert
							getContentResolver().insert(
									CommercialPoi.CONTENT_URI, pcv);
						}
					
						tempC.close();
						
						// create abonament folder
						Utils.makeDir(Utils.getPoiPath(12L, 12L));
					
						// All photo rows of this POI are removed before new ones are added. A POI
						// whose subscription date is past or can't be parsed therefore has no
						// photo rows after this run.
						getContentResolver().delete(CategoryPhoto.CONTENT_URI, "poi_id=?", new String[]{poi.getTpoi_id()}); 
						
						String expiration_date=poi.getTpoi_abonament_expiration_date();
						
						//check if VIP is active
							//DateTime
				        	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				        	 try {
								Date strDate=sdf.parse(expiration_date);
								// Gift and photo rows are stored only while the current time is
								// strictly before the expiration.
								if (new Date().before(strDate))
								{
									this.gift2ValuesRestauration(poi);
									
										for(CategoryPhotoDto photo: poi.getFoto())
										{
											
											ContentValues fcv = photo2ValuesRestauration(photo, Long.valueOf(poi.getTpoi_id()),poi.getTpoi_name());
											getContentResolver().insert(
													CategoryPhoto.CONTENT_URI, fcv);
											// The part after the last slash becomes the local file
											// name, so img/poi/a.jpg is saved as a.jpg, while the
											// download URL keeps the full server path.
											int li = photo.getFile().lastIndexOf("/");
											String min = photo.getFile().substring(li+1);
											// download photo
											
											Intent iMinPhoto = new Intent(this,
													DownloadImageCategoryPoiService.class);
											String minPhotoPath = Utils
													.getPoiPhotoPath(12L, 12L, min);

											iMinPhoto.putExtra("path", minPhotoPath);
											String minUrl = "http://poi-data.example/"
													+ photo.getFile();
											iMinPhoto.putExtra("url", minUrl);
											iMinPhoto.putExtra("create-min", 0);
											iMinPhoto.putExtra("cat-service",2);
											startService(iMinPhoto);
											
										}
										
									
									
								}
			        	 }catch (ParseException e) {
							 // A parse failure is only logged and does not set failed, so on its
							 // own it never holds back the saved timestamp.
							 Log.i(TAG, "ParseException " +e.getMessage());
				        		}
				        	catch (Exception e) {
				        		// Any other error here, such as a photo file without a slash that
				        		// makes substring throw, marks the run as failed but lets the loop
				        		// continue with the next POI.
				        		Log.w(TAG, "Could not save gift or photos", e);
				        		failed = true;
				        	}
					} catch (SQLException e) {
						// Only SQLException is caught at this level; other runtime errors from the
						// content resolver go to the outer catch, which stops the loop.
						Log.w(TAG, "Could not save commerce poi");
						failed = true;
					}

				}

			} catch (HttpStatusCodeException ex) {
				Log.e(TAG, "Could not download commerce poi, HTTP code: "
						+ ex.getStatusCode(), ex);
				failed = true;
			} catch (Exception ex) {
				Log.e(TAG, "Could not download commerce poi", ex);
				// Returning here still runs the finally block, which leaves the timestamp as it was.
				failed = true;
				return;
			}
			finally{
			
				 // When the response holds no POIs, update stays false and nothing is saved
				 // either.
				 if(this.update && !failed)
			        {
			        	
			        	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						// The value is stored in seconds, so 12345 ms becomes 12.
						long current = System.currentTimeMillis() / 1000;
						editor.putLong("timestamp", current);
			        	// commit writes synchronously, which suits onHandleIntent because it runs
			        	// on a worker thread.
			        	editor.commit();
			        	
			        }
					
			}

		}
		
	}
	
	/**
	 * Adds a CategoryPhoto row for the POI's gift image and starts its download, splitting the
	 * server file name at the last slash. The gift name fills both name and filename_on_screen,
	 * and poi_id is set only for ids above 0. A file name without a slash gives lastIndexOf -1, so
	 * the path substring throws StringIndexOutOfBoundsException before anything is inserted.
	 */
	private void gift2ValuesRestauration(CategoryPoiDto dto)
	{
		
		long poiId = Long.valueOf(dto.getTpoi_id());
		ContentValues cv = new ContentValues();
		int li = dto.getTpoi_gift_filename_on_server().lastIndexOf("/");
		String min = dto.getTpoi_gift_filename_on_server().substring(li+1);
		String path = dto.getTpoi_gift_filename_on_server().substring(0,li);
		cv.put("description", dto.getTpoi_gift_description());
		cv.put("miniature", min);
		cv.put("name", dto.getTpoi_gift_name());
		cv.put("path", path);
		cv.put("filename_on_screen", dto.getTpoi_gift_name());
		//get default language
		String lang = Locale.getDefault().getLanguage();
		cv.put("lang", lang);

		if (poiId > 0) {
			// POI id is provided
			cv.put("poi_id", poiId);
		}
		getContentResolver().insert(
				CategoryPhoto.CONTENT_URI, cv);

				Intent iMinPhoto = new Intent(this,
						DownloadImageCategoryPoiService.class);
				String minPhotoPath = Utils
						.getPoiPhotoPath(12L, 12L, min);

				iMinPhoto.putExtra("path", minPhotoPath);
				String minUrl = "http://poi-data.example/"
						+ dto.getTpoi_gift_filename_on_server();
				iMinPhoto.putExtra("url", minUrl);
				iMinPhoto.putExtra("create-min", 0);
				iMinPhoto.putExtra("cat-service", 2);
				startService(iMinPhoto);
	}
	/**
	 * Upserts the RestaurationDetails row whose _id is the POI id with the gift, subscription and
	 * logo fields. It is called only for POIs whose subscription is still running.
	 */
	private void poi2valuesForRestaurantsDetails(CategoryPoiDto dto)
	{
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
						new String[] { dto.getTpoi_id() }, null);
		// An existing row is updated in place through a selection on _id; otherwise a new row is
		// inserted.
		if (tempC.moveToFirst()) {
			// details already exist - update
			getContentResolver().update(RestaurationDetails.CONTENT_URI, cv,
					"_id=?",
					new String[] { dto.getTpoi_id() });
		} else {
			// details insert
			getContentResolver().insert(RestaurationDetails.CONTENT_URI, cv);
		}
		
		tempC.close();
	}
	
	/**
	 * Builds the CommercialPoi row for one POI under category catId. The plain text fills every
	 * see_elements and text_idea column. The per-mode text and orient_name columns depend on the
	 * subscription: they get the plain text and vip 0 when there is no expiration date or it has
	 * passed, and the description text, the address and vip 1 while it is running.
	 */
	private ContentValues poi2valuesForRestaurants(CategoryPoiDto dto,String catId) {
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

		// Subcategory names are joined with $, so Pizza and Bar give Pizza$Bar.
		List<SubcategoryDto> subs=dto.getTpoi_categories();
		String sub = "";
		for(SubcategoryDto su : subs)
		{
			sub += su.getTpoi_subcategory_name()+"$";
		}
		// drop the trailing separator
		if (!sub.isEmpty()) {
			sub = sub.substring(0, sub.length()-1);
		}
		
		String expiration_date=dto.getTpoi_abonament_expiration_date();
		
		// A null expiration date throws NullPointerException here. The caller's SQLException
		// handler doesn't catch it, so it reaches the outer handler in onHandleIntent and ends the
		// run.
		if (expiration_date.equals(""))
		{
			
			cv.put("text_couple", dto.getTpoi_text());
			cv.put("text_family", dto.getTpoi_text());
			cv.put("text_fiends", dto.getTpoi_text());
			cv.put("text_single", dto.getTpoi_text());
			cv.put("orient_name", dto.getTpoi_text());
			cv.put("vip", "0");// vip not active
		}
		else{
					// The details row is deleted before the date is checked, so an expired POI
					// loses it and a running one gets it rebuilt by
					// poi2valuesForRestaurantsDetails.
					try {
						
						//cleaning gift detail
						getContentResolver()
						.delete(RestaurationDetails.CONTENT_URI,
								"_id=?", 
								new String[] { ID });
					
						//DateTime
			        	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			        	 Date strDate;
						strDate = sdf.parse(expiration_date);
						if (new Date().after(strDate))
						{
							cv.put("text_couple", dto.getTpoi_text());
							cv.put("text_family", dto.getTpoi_text());
							cv.put("text_fiends", dto.getTpoi_text());
							cv.put("text_single", dto.getTpoi_text());
							cv.put("orient_name", dto.getTpoi_text());
							cv.put("vip", "0");// vip not active
						}
						else{
								cv.put("text_couple", dto.getTpoi_description_text());
								cv.put("text_family", dto.getTpoi_description_text());
								cv.put("text_fiends", dto.getTpoi_description_text());
								cv.put("text_single", dto.getTpoi_description_text());
								cv.put("orient_name", dto.getTpoi_address());
								cv.put("vip", "1");// vip active
								poi2valuesForRestaurantsDetails(dto);
							
						}
					} catch (ParseException e) {
						// When parsing fails, the per-mode text, orient_name and vip keys stay
						// unset, so an update keeps the values already stored in those columns.
						e.printStackTrace();
					}
						}
			// sub_categories and lang are set on every path, including a failed parse.
			cv.put("sub_categories", sub);
			
			String lang = Locale.getDefault().getLanguage();
			cv.put("lang", lang);
				
		return cv;
	}
	
	/**
	 * Turns one server photo into a CategoryPhoto row: the file name after the last slash goes to
	 * miniature and the part before it goes to path, so img/poi/a.jpg gives a.jpg and img/poi. The
	 * POI name fills name and filename_on_screen, and poi_id is left out for ids of 0 or less.
	 */
	private ContentValues photo2ValuesRestauration(CategoryPhotoDto dto, long poiId, String poiName) {
		ContentValues cv = new ContentValues();
		int li = dto.getFile().lastIndexOf("/");
		String min = dto.getFile().substring(li+1);
		String path = dto.getFile().substring(0,li);
		cv.put("description", dto.getName());
		cv.put("miniature", min);
		cv.put("name", poiName);
		cv.put("path", path);
		cv.put("filename_on_screen", poiName);
		//get default language
		String lang = Locale.getDefault().getLanguage();
		cv.put("lang", lang);

		if (poiId > 0) {
			// POI id is provided
			cv.put("poi_id", poiId);
		}
		return cv;
	}
	
    @Override
    public void onDestroy() {
    	// IntentService calls onDestroy after its queue is drained, so this single broadcast
    	// carries the result of every intent handled in the run.
    	sendMessage();    	
        super.onDestroy();
    }

    private void sendMessage() {

        Intent intent = new Intent(TAG);
        intent.putExtra("message", update);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}
