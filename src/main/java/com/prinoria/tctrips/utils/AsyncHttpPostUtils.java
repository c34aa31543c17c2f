/*
 * Sends a map of fields as an application/x-www-form-urlencoded POST on a background thread.
 * Unless flagged as only sending, it reads the answer and hands the JSON object found in it to a
 * listener on the main thread. Set the flag and the listener before execute, because
 * doInBackground and onPostExecute read them afterwards. A non-200 code, an I/O or JSON error, or
 * an answer without a JSON object all end as null, which the listener receives as
 * dataDownloadFailed.
 */
package com.prinoria.tctrips.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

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
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Each key and value is URL-encoded in UTF-8 and pairs are joined by '&', so {a=1, b=x
			// y} gives a=1&b=x+y; the order is the map's iteration order.
			for (Map.Entry<String, String> field : data.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "HTTP code " + connection.getResponseCode());
			} else if (!sendingData) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					answer.write(buffer, 0, n);
				in.close();
				String answerJson = answer.toString("UTF-8");
				// Only the text from the first '{' to the last '}' is parsed, so an answer like
				// cb({"ok":1}); becomes {"ok":1}; with no brace, indexOf gives -1 and substring
				// throws the exception caught below.
				return new JSONObject(answerJson.substring(answerJson.indexOf("{"), answerJson.lastIndexOf("}") + 1));
			}
		} catch (IOException e) {
			Log.i(TAG, e.toString());
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
		} catch (StringIndexOutOfBoundsException e) {
			// an answer with no JSON object in it
			Log.i(TAG, e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// In sending mode the listener is never told, not even of a failure.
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
