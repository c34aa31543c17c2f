/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which no registry serves and whose
 * servers are not reachable here. It sends nothing: it writes the sessions and events to the log
 * (android.util.Log, tag "FlurryAgent").
 */
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean sLogEnabled = true;
	private static boolean sLogEvents = true;
	private static int sLogLevel = Log.WARN;
	private static String sUserId;
	private static String sApiKey;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	/** Whether logEvent records events at all. */
	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	/** The lowest android.util.Log level that is written. */
	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	public static void init(Context context, String apiKey) {
		sApiKey = apiKey;
		log("init, key " + apiKey);
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session start: " + context.getClass().getSimpleName() + ", key " + apiKey
				+ ", user " + sUserId);
	}

	public static void onEndSession(Context context) {
		log("session end: " + context.getClass().getSimpleName() + ", key " + sApiKey);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (sLogEvents) {
			log("event " + eventId + " " + parameters);
		}
	}

	private static void log(String message) {
		// Every line is written at INFO, so under the default level WARN nothing reaches the log
		// until setLogLevel lowers it.
		if (sLogEnabled && Log.INFO >= sLogLevel) {
			Log.i(TAG, message);
		}
	}
}
