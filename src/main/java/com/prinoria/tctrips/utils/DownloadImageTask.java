/*
 * Runs one HTTP GET per task off the main thread, decodes the body into a Bitmap and sets it on
 * the main thread. The view and URL are kept in fields between the two steps.
 */
package com.prinoria.tctrips.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Loads the image whose URL is the ImageView's tag and shows it there, unless the view has been
 * given another URL meanwhile (list rows are reused).
 */
public class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
	public static final String TAG = "DownloadImageTask";
	private ImageView imageView;
	private String url;

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		imageView = params[0];
		// The tag is read once here and compared again in onPostExecute, so a view given a new tag
		// in between is left alone.
		url = (String) imageView.getTag();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// A status other than 200, a thrown error, or bytes BitmapFactory can't decode all
			// give null, and then nothing is shown.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, "Could not load image, HttpCode: " + response.getStatusLine().getStatusCode());
				return null;
			}
			byte[] image = EntityUtils.toByteArray(response.getEntity());
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (Exception e) {
			Log.e(TAG, "Could not load image " + url, e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(result);
		}
	}
}
