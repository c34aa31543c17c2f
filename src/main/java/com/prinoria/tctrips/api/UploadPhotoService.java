/*
 * Uploads one local file, named by the path extra, to the URL extra as a chunked binary HTTP POST,
 * and logs success only on status 200.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadPhotoService extends IntentService {

    public final static String TAG = "UploadPhotoService";

    public UploadPhotoService() {
        super("UploadPhotoService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Bundle extras = workIntent.getExtras();
        if (extras == null) {
            Log.e(TAG, "Could not start service, null bundle");
            return;
        }

        // A null path makes new File throw, which the catch below logs.
        String url = extras.getString("url");
        String path = extras.getString("path");
        HttpClient httpClient = new DefaultHttpClient();
        try {
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                HttpPost httppost = new HttpPost(url);
                InputStreamEntity reqEntity = new
                        InputStreamEntity(new FileInputStream(file), -1);
                reqEntity.setContentType("binary/octet-stream");
                reqEntity.setChunked(true);
                httppost.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(httppost);
                if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    Log.i(TAG, "Uploaded image: "+path);
                }
                else {
                    Log.e(TAG, "Could not upload image, HttpCode: "+response.getStatusLine().getStatusCode());
                }
            } else {
                Log.e(TAG, "File cannot be read from path: "+path);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not upload image", e);
        } finally {
            // The connection manager is shut down in finally, so each intent's client releases its
            // connections on every path.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
