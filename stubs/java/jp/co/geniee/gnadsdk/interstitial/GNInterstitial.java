/*
 * Stand-in for Geniee's interstitial (jp.co.geniee.gnadsdk.interstitial.GNInterstitial) of one
 * zone. load loads an ad for a valid (positive) zone id, on the main looper as the network answers
 * later; show displays and closes the loaded ad, answers whether it did, and loads the next one.
 */
package jp.co.geniee.gnadsdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GNInterstitial {
	private static final String TAG = "Geniee";
	private final int mZoneId;
	private boolean mLoaded = false;

	public GNInterstitial(Activity activity, int zoneId) {
		Log.i(TAG, "GNInterstitial(" + activity.getClass().getSimpleName() + ", " + zoneId + ")");
		mZoneId = zoneId;
	}

	public void load(Activity activity) {
		Log.i(TAG, "load(" + activity.getClass().getSimpleName() + ") zone " + mZoneId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// No request is sent here; any positive zone id alone counts as a loaded ad.
				mLoaded = mZoneId > 0;
				Log.i(TAG, "zone " + mZoneId + (mLoaded ? " loaded" : " not loaded: invalid zone id"));
			}
		});
	}

	public boolean show(Activity activity) {
		Log.i(TAG, "show(" + activity.getClass().getSimpleName() + ") zone " + mZoneId + ", loaded: " + mLoaded);
		if (!mLoaded) {
			return false;
		}
		mLoaded = false;
		Log.i(TAG, "zone " + mZoneId + " displayed and closed");
		load(activity);
		return true;
	}
}
