/*
 * Asks the update server whether a trip has changed since a timestamp, and broadcasts a single
 * true or false when the service finishes. onHandleIntent checks each queued intent and gathers
 * the result in mUpdate, and onDestroy sends it under the action CheckUpdateService.
 */
package com.prinoria.tctrips.api;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prinoria.tctrips.dto.UpdateDto;
import com.prinoria.tctrips.utils.HttpConnectionUtils;
import com.prinoria.tctrips.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CheckUpdateService extends IntentService {

	public static final String TAG = "CheckUpdateService";
	public static final String URL = "http://trip-updates.example/api/update/{tripId}/{timestamp}";
	private boolean mUpdate = false;

	public CheckUpdateService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Log.w(TAG, "Could not start service, null bundle");
		} else if (!Utils.checkAppDataDir()) {
			// No request is made when the app data directory can't be created.
			Log.e(TAG, "Could not create app data directory");
		} else {
			// A missing trip-id or timestamp extra reads as 0 and is sent as such.
			long tripId = bundle.getLong("trip-id");
			long timestamp = bundle.getLong("timestamp");
			Log.i(TAG, "Checking for trip update, id: " + tripId);

			// build URL parameter map
			Map<String, String> urlVariables = new HashMap<String, String>();
			urlVariables.put("tripId", Long.toString(tripId));
			urlVariables.put("timestamp", Long.toString(timestamp));

			// create request and do HTTP communication
			RestTemplate template = HttpConnectionUtils.getRestTemplate();
			try {
				ResponseEntity<UpdateDto> response = template.exchange(URL,
						HttpMethod.GET, null, UpdateDto.class, urlVariables);
				UpdateDto data = response.getBody();
				// A failed request or a trip with no update leaves the flag at its previous value,
				// so the broadcast reports true if any intent in this run found an update.
				if (data.getUpdate()) {
					mUpdate = true;
					Log.i(TAG,"Update for trip with id: " + tripId);
				} else {
					Log.i(TAG,"NO update for trip with id: " + tripId);
				}
			} catch (Exception e) {
				// Errors, including a response without a body, are only logged, and onDestroy
				// still sends the broadcast.
				Log.e(TAG, "Could not check for update", e);
			}
		}
	}

	@Override
	public void onDestroy() {
		// This runs once after all queued intents are handled, so receivers get one message per
		// run rather than one per trip.
		sendMessage();
		super.onDestroy();
	}

	private void sendMessage() {
		Intent intent = new Intent(TAG);
		intent.putExtra("message", mUpdate);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
