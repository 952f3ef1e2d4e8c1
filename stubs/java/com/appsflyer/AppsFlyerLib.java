/*
 * Stand-in for AppsFlyer tracking (com.appsflyer.AppsFlyerLib): reports each tracking event with the
 * dev key, app id and user email it was handed.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String sKey;
	private static String sAppId;
	private static String sEmail;

	private AppsFlyerLib() {}

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static void setAppId(String appId) {
		sAppId = appId;
	}

	public static void setUserEmail(String email) {
		sEmail = email;
	}

	public static void sendTracking(Context context) {
		// Only logs; AppsFlyer's library sends this to its servers.
		Log.i(TAG, "launch of " + context.getPackageName() + " " + who());
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "event " + eventName + "(" + eventValue + ") of " + context.getPackageName() + " " + who());
	}

	private static String who() {
		return "[key " + sKey + ", app " + sAppId + ", email " + sEmail + "]";
	}
}
