/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): makes the
 * trackers for tracking ids.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";
	private final String mPackageName;

	private GoogleAnalytics(String packageName) {
		mPackageName = packageName;
	}

	public static GoogleAnalytics getInstance(Context context) {
		// A new instance per call, unlike Google Analytics's shared singleton.
		return new GoogleAnalytics(context.getPackageName());
	}

	public Tracker newTracker(String trackingId) {
		Log.i(TAG, "newTracker(" + trackingId + ") for " + mPackageName);
		return new Tracker(trackingId);
	}
}
