/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony.AdColony). configure loads a video for each
 * zone it is handed, when it has an app id (on the main looper, as the network answers later).
 * Playing a zone's video runs it to the end, hands the V4VC listeners an earned reward and loads
 * the zone's next video.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
	private static final String TAG = "AdColony";
	private static String sAppId = "";
	private static final Set<String> sReadyZones = new HashSet<String>();
	private static final List<AdColonyV4VCListener> sListeners = new ArrayList<AdColonyV4VCListener>();

	private AdColony() {}

	/** Starts the SDK anew: earlier zones and listeners are dropped. */
	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		Log.i(TAG, "configure(" + activity.getClass().getSimpleName() + ", " + clientOptions + ", " + appId + ", " + Arrays.toString(zoneIds) + ")");
		sAppId = appId == null ? "" : appId;
		sReadyZones.clear();
		sListeners.clear();
		for (String zoneId : zoneIds) {
			load(zoneId);
		}
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sListeners.add(listener);
	}

	public static void resume(Activity activity) {
		Log.i(TAG, "resume(" + activity.getClass().getSimpleName() + ")");
	}

	public static void pause() {
		Log.i(TAG, "pause()");
	}

	static boolean isReady(String zoneId) {
		return sReadyZones.contains(zoneId);
	}

	static void play(String zoneId) {
		boolean ready = sReadyZones.remove(zoneId);
		Log.i(TAG, "play zone " + zoneId + ", ready: " + ready);
		if (!ready) {
			return;
		}
		// Rewards within the show call; the real SDK plays the video in its own activity and
		// rewards after it ends.
		AdColonyV4VCReward reward = new AdColonyV4VCReward(zoneId, true);
		Log.i(TAG, "zone " + zoneId + " shown and watched to the end, " + reward);
		for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(sListeners)) {
			listener.onAdColonyV4VCReward(reward);
		}
		Log.i(TAG, "zone " + zoneId + " hidden");
		load(zoneId);
	}

	private static void load(final String zoneId) {
		final String appId = sAppId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appId.equals(sAppId) && !appId.isEmpty() && zoneId != null && !zoneId.isEmpty()) {
					sReadyZones.add(zoneId);
					Log.i(TAG, "zone " + zoneId + " loaded");
				} else {
					Log.i(TAG, "zone " + zoneId + " not loaded");
				}
			}
		});
	}
}
