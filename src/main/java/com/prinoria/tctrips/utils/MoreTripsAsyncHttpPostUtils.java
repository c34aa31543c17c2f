/*
 * Fetches trip listings for one city in the background, one POST per trip-type string passed to
 * execute, and turns them into list items for a listener. doInBackground collects one JSON object
 * per successful response, and onPostExecute, on the UI thread, hides the dialog and hands the
 * parsed items to the listener. setProgressDialog, setCityId and setMoreTripsDataDownloadListener
 * must be called before execute, because the dialog is shown at the start and the listener is
 * called at the end. orderStandard and orderPlay carry the argument positions of each trip type
 * from the download into parsing.
 */
package com.prinoria.tctrips.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.prinoria.tctrips.dto.MoreTripsListItemDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTripsAsyncHttpPostUtils  extends AsyncTask<String, ArrayList<JSONObject>, ArrayList<JSONObject>> {
	public static final String TAG = "MoreTripsAsyncHttpPostAddUserTrip";
	private ProgressDialog progressDialog;
	private Long cityId;
	/**
	 * Positions in the execute arguments where the standard and game trip types were found; both
	 * start at 0 and are compared with the response index during parsing.
	 */
	private int orderStandard;
	private int orderPlay;

	MoreTripsDataDownloadListener dataDownloadListener;

	public void setMoreTripsDataDownloadListener(MoreTripsDataDownloadListener dataDownloadListener) {
		this.dataDownloadListener = dataDownloadListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Throws a NullPointerException if setProgressDialog was not called, because
		// progressDialog starts as null.
		progressDialog.show();
    }

    @Override
    protected ArrayList<JSONObject> doInBackground(String... params) {
    	HttpClient client = new DefaultHttpClient();
		ArrayList<JSONObject> returnList = new ArrayList<JSONObject>();
		// Each argument is one trip type, and its index is recorded before the request so that
		// parsing can tag items with the type.
		for (int i = 0; i < params.length; i++) {
			if (Constants.STANDARD_TRIP.equals(params[i])) {
				orderStandard = i;
			} else if (Constants.GAME_TRIP.equals(params[i])) {
				orderPlay = i;
			}
			// The path is language code, trip type, then city id. For example, an English device
			// with type argument t and city 42 gives .../en/t/42, and a null cityId is written as
			// the text null.
			HttpPost post = new HttpPost("http://travel-service.example/api/global_trips/" + Locale.getDefault().getLanguage() + "/" + params[i] + "/" + cityId);
			HttpResponse response;
			try {
				response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				
    			String answerJson = EntityUtils.toString(resEntity, "UTF-8");
    			// Keeps the text from the first '{' through the last '}', dropping anything around
    			// the object. If there is no '{', indexOf gives -1 and substring throws, which is
    			// caught below.
    			returnList.add(new JSONObject(answerJson.substring(answerJson.indexOf("{"), answerJson.lastIndexOf("}")+1)));

			} catch (IOException e) {
				// A failed request is only logged, so the list has no entry for it and can hold
				// fewer objects than there were arguments.
				Log.i(TAG, e.toString());
			} catch (JSONException e) {
				Log.i(TAG, e.toString());
			} catch (StringIndexOutOfBoundsException e) {
				// an answer with no JSON object in it
				Log.i(TAG, e.toString());
			}
		}
		return returnList;
    }

	@Override
	protected void onPostExecute(ArrayList<JSONObject> result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// The listener is called without a null check, so it must be set before this point.
		if (result != null) {
			dataDownloadListener.dataDownloadedSuccessfully(parseJsonToMoreTripsListItem(result));
		}

		}

	/**
	 * Each trip in each response's "trips" array yields up to four items: plain, voice, guide and
	 * guide-voice. A variant is added only when its market URL is non-empty. For example, a trip
	 * with only the plain and guide URLs filled gives two items.
	 */
	public ArrayList<MoreTripsListItemDto> parseJsonToMoreTripsListItem(ArrayList<JSONObject> object) {
		ArrayList<MoreTripsListItemDto> result = new ArrayList<MoreTripsListItemDto>();
		for (int j = 0; j < object.size(); j++) {
			try {
				JSONArray array = object.get(j).getJSONArray("trips");
				for (int i = 0; i < array.length(); i++) {
					JSONObject currentObject = array.getJSONObject(i);
					if (!currentObject.getString("market_android_url").equals("")) {
						MoreTripsListItemDto temp = new MoreTripsListItemDto();
						temp.setName(currentObject.getString("name"));
						temp.setTripId(currentObject.getString("trip_id"));
						temp.setMarketUrl(currentObject.getString("market_android_url"));
						temp.setPrice(currentObject.getString("market_android_price"));
						temp.setVoice(false);
						temp.setGuide(false);
						temp.setPhotoSingle(currentObject.getString("image_single"));
						temp.setPhotoCouple(currentObject.getString("image_couple"));
						temp.setPhotoFriends(currentObject.getString("image_friend"));
						temp.setPhotoFamily(currentObject.getString("image_family"));
						// Tags the item by matching the response index j against the recorded
						// argument positions. If neither matches, the trip type is left unset.
						if (orderStandard == j) {
							temp.setTripType(Integer.parseInt(Constants.STANDARD_TRIP));
						} else if (orderPlay == j) {
							temp.setTripType(Integer.parseInt(Constants.GAME_TRIP));
						}
						result.add(temp);
					}
					if (!currentObject.getString("market_voice_android_url").equals("")) {
						MoreTripsListItemDto temp = new MoreTripsListItemDto();
						temp.setName(currentObject.getString("name"));
						temp.setTripId(currentObject.getString("trip_id"));
						temp.setMarketUrl(currentObject.getString("market_voice_android_url"));
						temp.setPrice(currentObject.getString("market_voice_android_price"));
						temp.setVoice(true);
						temp.setGuide(false);
						temp.setPhotoSingle(currentObject.getString("image_voice_single"));
						temp.setPhotoCouple(currentObject.getString("image_voice_couple"));
						temp.setPhotoFriends(currentObject.getString("image_voice_friend"));
						temp.setPhotoFamily(currentObject.getString("image_voice_family"));
						if (orderStandard == j) {
							temp.setTripType(Integer.parseInt(Constants.STANDARD_TRIP));
						} else if (orderPlay == j) {
							temp.setTripType(Integer.parseInt(Constants.GAME_TRIP));
						}
						result.add(temp);
					}
					if (!currentObject.getString("market_guide_android_url").equals("")) {
						MoreTripsListItemDto temp = new MoreTripsListItemDto();
						temp.setName(currentObject.getString("name"));
						temp.setTripId(currentObject.getString("trip_id"));
						temp.setMarketUrl(currentObject.getString("market_guide_android_url"));
						temp.setPrice(currentObject.getString("market_guide_android_price"));
						temp.setVoice(false);
						temp.setGuide(true);
						temp.setPhotoSingle(currentObject.getString("image_guide_single"));
						temp.setPhotoCouple(currentObject.getString("image_guide_couple"));
						temp.setPhotoFriends(currentObject.getString("image_guide_friend"));
						temp.setPhotoFamily(currentObject.getString("image_guide_family"));
						// A guide item also carries the plain trip's price. The guide-voice item
						// below carries the voice price instead.
						temp.setForGuideTripNormalTripPrice(currentObject.getString("market_android_price"));
						if (orderStandard == j) {
							temp.setTripType(Integer.parseInt(Constants.STANDARD_TRIP));
						} else if (orderPlay == j) {
							temp.setTripType(Integer.parseInt(Constants.GAME_TRIP));
						}
						result.add(temp);
					}
					if (!currentObject.getString("market_guide_voice_android_url").equals("")) {
						MoreTripsListItemDto temp = new MoreTripsListItemDto();
						temp.setName(currentObject.getString("name"));
						temp.setTripId(currentObject.getString("trip_id"));
						temp.setMarketUrl(currentObject.getString("market_guide_voice_android_url"));
						temp.setPrice(currentObject.getString("market_guide_voice_android_price"));
						temp.setVoice(true);
						temp.setGuide(true);
						temp.setPhotoSingle(currentObject.getString("image_guide_voice_single"));
						temp.setPhotoCouple(currentObject.getString("image_guide_voice_couple"));
						temp.setPhotoFriends(currentObject.getString("image_guide_voice_friend"));
						temp.setPhotoFamily(currentObject.getString("image_guide_voice_family"));
						temp.setForGuideTripNormalTripPrice(currentObject.getString("market_voice_android_price"));
						if (orderStandard == j) {
							temp.setTripType(Integer.parseInt(Constants.STANDARD_TRIP));
						} else if (orderPlay == j) {
							temp.setTripType(Integer.parseInt(Constants.GAME_TRIP));
						}
						result.add(temp);
					}
				}

			} catch (JSONException e) {
				// A missing key or wrong value type stops the rest of this response's trips. Items
				// already added, and later responses, are kept.
				e.printStackTrace();
			}
		}
		return result;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	public Long getCityId() {
		return cityId;
	}
	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	/**
	 * Receives the parsed ArrayList of MoreTripsListItemDto, typed as Object, on the UI thread.
	 */
	public interface MoreTripsDataDownloadListener {
		void dataDownloadedSuccessfully(Object data);
		void dataDownloadFailed();
	}
}
