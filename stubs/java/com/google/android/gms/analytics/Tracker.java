/*
 * Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker). send reports
 * a built hit together with the tracker's own fields (tracking id, current screen).
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String mTrackingId;
	private String mScreenName;
	private boolean mAdvertisingIdCollection = false;
	private boolean mExceptionReporting = false;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		mAdvertisingIdCollection = enabled;
		Log.i(GoogleAnalytics.TAG, mTrackingId + " advertising id collection: " + enabled);
	}

	public void enableExceptionReporting(boolean enabled) {
		mExceptionReporting = enabled;
		Log.i(GoogleAnalytics.TAG, mTrackingId + " exception reporting: " + enabled);
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/**
	 * Only logs the merged fields, unlike Google Analytics, which queues the hit for dispatch to
	 * its servers.
	 */
	public void send(Map<String, String> hit) {
		Map<String, String> fields = new TreeMap<String, String>(hit);
		fields.put("trackingId", mTrackingId);
		if (mScreenName != null) {
			fields.put("screenName", mScreenName);
		}
		Log.i(GoogleAnalytics.TAG, "send " + fields + (mAdvertisingIdCollection ? " with advertising id" : "")
				+ (mExceptionReporting ? ", reporting exceptions" : ""));
	}
}
