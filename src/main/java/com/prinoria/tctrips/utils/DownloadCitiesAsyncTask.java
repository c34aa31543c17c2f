/*
 * Fetches the list of cities for the device's language and hands it to a listener as
 * ComboBoxElementDto items. The caller must set both the dialog and the listener before execute,
 * because onPreExecute shows the dialog and onPostExecute uses both. doInBackground posts to the
 * server and keeps the outermost JSON object of the response. Any failure there yields null, and
 * then only the dialog is dismissed.
 */
package com.prinoria.tctrips.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.prinoria.tctrips.dto.ComboBoxElementDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCitiesAsyncTask extends AsyncTask<String, JSONObject, JSONObject> {

	
	String TAG = "DownloadCitiesAsyncTask";
	private DownloadCitiesDataDownloadListener ddl;
	private ProgressDialog dialog;
	
	/**
	 * Runs on the UI thread; it throws NullPointerException if setDialog was not called.
	 */
	@Override
	protected void onPreExecute() {
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		JSONObject jObj = null;
		
		
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		
		// The language code is appended to the path, for example a device in Polish requests
		// trips_city/pl.
		String postAdres = "http://travelapp.example/api/trips_city/"+Locale.getDefault().getLanguage();
		Log.d(TAG,postAdres);
		HttpPost httppost = new HttpPost(postAdres);
		
		try {
			HttpResponse response = httpclient.execute(httppost);
		    String responseText = EntityUtils.toString(response.getEntity(),"UTF-8");
		    Log.d(TAG, responseText);
		    
		    // keep only the outermost JSON object of the response
		    jObj = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			// an answer with no JSON object in it
			e.printStackTrace();
		}
		
		// Returns null after any of the caught errors, so onPostExecute can tell success from
		// failure.
		return jObj;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// On failure the dialog is dismissed, but the listener's dataDownloadFailed is not called
		// here.
		if(result != null) {
			Log.d(TAG,"zwracam liste po parsowaniu i jest pieknie");
			dialog.dismiss();
			ddl.dataDownloadedSuccessfully(parseJsonToComboBoxItem(result));
		} else {
			dialog.dismiss();
		}
	}
	
	/**
	 * Each key is parsed as the id and its value as the name, so {"3":"Warsaw"} gives id 3 and
	 * name Warsaw. A key that is not a number throws NumberFormatException. The order follows the
	 * JSON object's key iteration, not the ids.
	 */
	public ArrayList<ComboBoxElementDto> parseJsonToComboBoxItem(JSONObject data) {
		ArrayList<ComboBoxElementDto> result = new ArrayList<ComboBoxElementDto>();
		
		Iterator<?> iterator = data.keys();
        
        while(iterator.hasNext()){
        	ComboBoxElementDto temp = new ComboBoxElementDto();
            
            String currentKey = String.valueOf(iterator.next());
            temp.setId(Long.parseLong(currentKey));
            
            try {
				temp.setName(data.getString(currentKey));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            result.add(temp);
        }
        
        return result;
	}
	
	public DownloadCitiesDataDownloadListener getDdl() {
		return ddl;
	}

	public void setDdl(DownloadCitiesDataDownloadListener ddl) {
		this.ddl = ddl;
	}
	
	public ProgressDialog getDialog() {
		return dialog;
	}
	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;  
	}
	
	public interface DownloadCitiesDataDownloadListener {
		public void dataDownloadedSuccessfully(Object result);
		public void dataDownloadFailed();
	}

}
