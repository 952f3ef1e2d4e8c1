/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost). Rewarded videos and
 * interstitials are cached per location, on the main looper as the network answers later, and
 * only once the SDK was started with an app id and signature; showing a cached one uses it up.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static boolean sStarted = false;
	private static ChartboostDelegate sDelegate;
	private static String sOnScreen;
	private static final Set<String> sRewardedVideos = new HashSet<String>();
	private static final Set<String> sInterstitials = new HashSet<String>();

	private Chartboost() {}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId(" + activity.getClass().getSimpleName() + ", " + appId + ", " + appSignature + ")");
		sStarted = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
		sDelegate = null;
		sRewardedVideos.clear();
		sInterstitials.clear();
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		Log.i(TAG, "setLoggingLevel(" + level + ")");
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void onCreate(Activity activity) {
		lifecycle("onCreate", activity);
	}

	public static void onStart(Activity activity) {
		lifecycle("onStart", activity);
	}

	public static void onResume(Activity activity) {
		lifecycle("onResume", activity);
	}

	public static void onPause(Activity activity) {
		lifecycle("onPause", activity);
	}

	public static void onStop(Activity activity) {
		lifecycle("onStop", activity);
	}

	public static void onDestroy(Activity activity) {
		lifecycle("onDestroy", activity);
	}

	/** True when an impression is on screen and takes the back press (it closes then). */
	public static boolean onBackPressed() {
		Log.i(TAG, "onBackPressed, on screen: " + sOnScreen);
		return sOnScreen != null;
	}

	public static void cacheRewardedVideo(final String location) {
		Log.i(TAG, "cacheRewardedVideo(" + location + ")");
		post(new Runnable() {
			@Override
			public void run() {
				if (sStarted) {
					// A successful cache tells the delegate nothing here, while Chartboost reports
					// it through didCacheRewardedVideo.
					sRewardedVideos.add(location);
				} else {
					Log.i(TAG, "rewarded video " + location + ": " + CBError.CBImpressionError.NO_AD_FOUND);
					if (sDelegate != null) {
						sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
					}
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String location) {
		return sRewardedVideos.contains(location);
	}

	/** Plays a cached video to the end: displayed, completed (one video's reward), closed. */
	public static void showRewardedVideo(String location) {
		Log.i(TAG, "showRewardedVideo(" + location + "), cached: " + sRewardedVideos.contains(location));
		if (!sRewardedVideos.remove(location)) {
			return;
		}
		// The video counts as on screen only while the delegate calls run, so onBackPressed gives
		// false at any other time.
		sOnScreen = location;
		if (sDelegate != null) {
			sDelegate.didDisplayRewardedVideo(location);
			sDelegate.didCompleteRewardedVideo(location, 1);
			sDelegate.didCloseRewardedVideo(location);
		}
		sOnScreen = null;
	}

	public static void cacheInterstitial(final String location) {
		Log.i(TAG, "cacheInterstitial(" + location + ")");
		post(new Runnable() {
			@Override
			public void run() {
				if (sStarted) {
					sInterstitials.add(location);
				} else {
					// No delegate call on failure here, unlike Chartboost, which reports
					// didFailToLoadInterstitial.
					Log.i(TAG, "interstitial " + location + ": " + CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return sInterstitials.contains(location);
	}

	public static void showInterstitial(String location) {
		boolean cached = sInterstitials.remove(location);
		Log.i(TAG, "showInterstitial(" + location + "), cached: " + cached);
		// Only logs: the delegate hears nothing, while Chartboost calls didDisplayInterstitial and
		// didCloseInterstitial.
		if (cached) {
			Log.i(TAG, "interstitial " + location + " displayed and closed");
		}
	}

	private static void lifecycle(String step, Activity activity) {
		Log.i(TAG, step + "(" + activity.getClass().getSimpleName() + ")");
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
