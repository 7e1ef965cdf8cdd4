package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: keeps the open session and logs it and each event with
 * its parameters (tag "Flurry").
 */
public class FlurryAgent {
	private static Context sessionContext;

	public static void onStartSession(Context context, String apiKey) {
		sessionContext = context;
		Log.i("Flurry", "session started " + apiKey);
	}

	public static void onEndSession(Context context) {
		if (sessionContext == context) {
			sessionContext = null;
			Log.i("Flurry", "session ended");
		}
	}

	/**
	 * Only logged; Flurry's agent reports it.
	 */
	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("Flurry", eventId + " " + parameters);
	}
}
