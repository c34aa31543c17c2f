/*
 * Downloads the image named by each queued intent's "url" extra and saves it at the "path" extra,
 * then creates an empty companion file whose path comes from Utils. IntentService handles one
 * intent at a time on a worker thread and calls onDestroy once the service stops itself after its
 * queue drains. Each intent that reaches the try block ends with a "ProgressBarUpdateIntentTag"
 * broadcast, even on failure. onDestroy adds a closing broadcast on the TAG action with message
 * code 3, and the isFromCategoryService field carries the last intent's value into that step's log
 * line.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Used to download image.
 */
public class DownloadImageService extends IntentService {

    /**
     * Serves as the log tag and as the action of the closing broadcast, so a receiver must
     * register for this exact string.
     */
    public static final String TAG = "DownloadImageService";

    /**
     * Buffer size for download.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Set per intent and read only by sendMessage's log, so it reflects the last intent handled;
     * getInt gives 0 when "cat-service" is missing.
     */
    private int isFromCategoryService;

    public DownloadImageService() {
        super("DownloadImageService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        final Bundle bundle = intent.getExtras();

        if (bundle == null) {
            Log.w(TAG, "Could not start service, null bundle");
            return;
        }

        // Returns placed before the try skip the finally block, so these cases send no progress
        // broadcast.
        if (!Utils.checkAppDataDir()) {
            Log.e(TAG, "Could not create app data directory");
            return;
        }

        isFromCategoryService = bundle.getInt("cat-service");

        final String imageUrl = bundle.getString("url");
        // Unlike the category-POI service, the url is not checked for null before the request is
        // built.
        final String fileName = bundle.getString("path");

        Log.i(TAG, "Downloading image: " +imageUrl+ " CATEGORY = "+isFromCategoryService);

        final HttpClient httpClient = new DefaultHttpClient();
        BufferedOutputStream outStream = null;
        BufferedOutputStream minOutStream = null;
        try {
            // Timeouts from Constants are set on the client before execute so the request uses
            // them.
            httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    Constants.CONNECTION_TIMEOUT);
            httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                    Constants.READ_TIMEOUT);
            final HttpGet request = new HttpGet(imageUrl);

            final HttpResponse response = httpClient.execute(request);

            // Only status 200 goes on to save; other codes return through finally, which still
            // shuts down and broadcasts progress.
            if (response == null || (HttpStatus.SC_OK != response.getStatusLine().getStatusCode())) {
                Log.e(TAG, "Could not save image, HttpCode: " +
                        response.getStatusLine().getStatusCode());
                return;
            }

            final InputStream inputStream = response.getEntity().getContent();
            if (inputStream == null) {
                Log.e(TAG, "Could not save image, could not read from response stream");
                return;
            }

            final File file = new File(fileName);
            // Writing goes ahead when the file is new or writable. The image is written beside it
            // and replaces it only once complete, so a download cut short keeps an earlier copy.
            if ((file.exists() && file.canWrite()) || !file.exists()) {
                final File part = new File(fileName + ".part");
                // The .part file is truncated on open, so a partial file from an earlier attempt
                // is replaced rather than extended.
                final FileOutputStream fileOutputStream = new FileOutputStream(part);

                outStream = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);
                final byte[] data = new byte[BUFFER_SIZE];
                int bytesRead;
                final BufferedInputStream bufferedStream = new BufferedInputStream(inputStream, BUFFER_SIZE);

                // read gives -1 only at end of stream, and a 0-byte read writes nothing; an
                // 8,192-byte body takes two full 4096-byte writes and then a -1 read.
                do {
                    bytesRead = bufferedStream.read(data,0,data.length);
                    if(bytesRead > 0)
                        outStream.write(data, 0, bytesRead);
                } while (bytesRead >= 0);
                // Flushes the buffered bytes into the .part file before the rename; finally closes
                // the stream a second time.
                outStream.close();
                part.renameTo(file);

            } else {
                // Reached when the target exists but cannot be written; the earlier image stays
                // and progress is still broadcast via finally.
                Log.e(TAG, "Could not save image, could not write to file " + fileName);
                return;
            }
            Log.i(TAG, "Image saved: " + fileName);

            // The companion file is made empty only when absent, and an error making it is printed
            // while the image stays saved.
            File noMedia = new File(Utils.getNoMediaFilePath(fileName));
            try {
                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (final Exception ex) {
            // Any exception in the download or the file writes ends only this intent; the service
            // continues with later ones.
            Log.e(TAG, "Could not save image", ex);
        } finally {
            // An error while closing is logged and skips the rest of this inner block, but the
            // progress broadcast after it is still sent.
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (minOutStream != null) {
                    minOutStream.close();
                }
                httpClient.getConnectionManager().shutdown();
            } catch (final Exception ex) {
                Log.e(TAG, "Could not close connection", ex);
            }
            // One broadcast per intent that reached the try, with no extras, whatever the outcome.
            Intent progressIntent = new Intent("ProgressBarUpdateIntentTag");
            LocalBroadcastManager.getInstance(DownloadImageService.this).sendBroadcast(progressIntent);
        }
    }

    @Override
    public void onDestroy() {
        // The closing broadcast is sent before the base class finishes its own teardown.
        sendMessage();
        super.onDestroy();
    }

    private void sendMessage() {
        Intent intent = new Intent(TAG);
        Log.e(TAG,"Koniec ImageService ||Wysylam z 3isFromCategoryService "+isFromCategoryService);
        // Code 3 identifies this service, while the category services send 1 and 2.
        intent.putExtra("message", 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
