/*
 * Stand-in for Adjust tracking (com.adjust.sdk.Adjust): reports revenue events and the sessions.
 */
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Adjust {
	private static final String TAG = "Adjust";

	private Adjust() {}

	/**
	 * This stub only logs the call, whereas the real SDK reports the revenue to Adjust.
	 */
	public static void trackRevenue(double amountInCents, String eventToken, Map<String, String> parameters) {
		Log.i(TAG, "trackRevenue(" + amountInCents + ", " + eventToken + ", " + parameters + ")");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onPause() {
		Log.i(TAG, "onPause()");
	}
}
