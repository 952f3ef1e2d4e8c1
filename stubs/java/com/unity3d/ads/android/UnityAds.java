/*
 * Stand-in for Unity Ads (com.unity3d.ads.android.UnityAds). init fetches ads for the game id it
 * is handed (on the main looper, as the network answers later); a fetched ad can be shown in the
 * zone set, and after each show the next one is fetched.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
	private static final String TAG = "UnityAds";
	private static String sGameId = "";
	private static IUnityAdsListener sListener;
	private static String sZone;
	private static boolean sFetched = false;

	private UnityAds() {}

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.i(TAG, "init(" + activity.getClass().getSimpleName() + ", " + gameId + ")");
		sGameId = gameId == null ? "" : gameId;
		sListener = listener;
		sZone = null;
		sFetched = false;
		fetch();
	}

	public static void setZone(String zoneId) {
		Log.i(TAG, "setZone(" + zoneId + ")");
		sZone = zoneId;
	}

	/** The SDK is set up and has ads fetched. */
	public static boolean canShow() {
		return !sGameId.isEmpty() && sFetched;
	}

	/** An ad is fetched for the zone set. */
	public static boolean canShowAds() {
		return sFetched && sZone != null;
	}

	/** Plays a fetched ad to the end: shown, started, completed, hidden. */
	public static boolean show() {
		boolean ready = canShow() && canShowAds();
		Log.i(TAG, "show() in zone " + sZone + ", ready: " + ready);
		if (!ready) {
			return false;
		}
		// All four callbacks run inside show; the real SDK calls them as its video activity plays
		// and closes.
		sFetched = false;
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted(sZone, false);
		sListener.onHide();
		fetch();
		return true;
	}

	private static void fetch() {
		final String gameId = sGameId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!gameId.equals(sGameId)) {
					return;
				}
				sFetched = !gameId.isEmpty();
				Log.i(TAG, "fetch for game " + gameId + ": " + (sFetched ? "completed" : "failed"));
				if (sFetched) {
					sListener.onFetchCompleted();
				} else {
					sListener.onFetchFailed();
				}
			}
		});
	}
}
