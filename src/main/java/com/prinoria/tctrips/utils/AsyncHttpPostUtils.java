package com.prinoria.tctrips.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the given values as form fields to the URL passed to execute. When only sending, the
 * answer is not read; otherwise its JSON object goes to the listener, if one is set.
 */
public class AsyncHttpPostUtils extends AsyncTask<String, Void, JSONObject> {
	public static final String TAG = "AsyncHttpPostUtils";
	private Map<String, String> data;
	private boolean sendingData;

	DataDownloadListener dataDownloadListener;

	public AsyncHttpPostUtils(Map<String, String> data) {
		this.data = data;
	}

	public void setSendingData(boolean sendingData) {
		this.sendingData = sendingData;
	}

	public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
		this.dataDownloadListener = dataDownloadListener;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> field : data.entrySet()) {
			fields.add(new BasicNameValuePair(field.getKey(), field.getValue()));
		}
		try {
			HttpPost post = new HttpPost(params[0]);
			post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
			HttpResponse response = client.execute(post);
			String answerJson = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.i(TAG, "HTTP code " + response.getStatusLine().getStatusCode() + ": " + answerJson);
			} else if (!sendingData) {
				return new JSONObject(answerJson.substring(answerJson.indexOf("{"), answerJson.lastIndexOf("}") + 1));
			}
		} catch (IOException e) {
			Log.i(TAG, e.toString());
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (dataDownloadListener == null || sendingData) {
			return;
		}
		if (result != null) {
			dataDownloadListener.dataDownloadedSuccessfully(result);
		} else {
			dataDownloadListener.dataDownloadFailed();
		}
	}

	public interface DataDownloadListener {
		void dataDownloadedSuccessfully(Object data);
		void dataDownloadFailed();
	}
}
