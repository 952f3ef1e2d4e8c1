/*
 * Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics): keeps the custom
 * keys that crash reports carry once started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
	private static final String TAG = "Crashlytics";
	private static final Map<String, String> sKeys = new HashMap<String, String>();

	private Crashlytics() {}

	public static void start(Context context) {
		sKeys.clear();
		Log.i(TAG, "start(" + context.getPackageName() + ")");
	}

	public static void setString(String key, String value) {
		sKeys.put(key, value);
		Log.i(TAG, "setString(" + key + ", " + value + "), keys: " + sKeys);
	}
}
