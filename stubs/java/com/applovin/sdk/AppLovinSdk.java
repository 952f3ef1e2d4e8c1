/*
 * Stand-in for AppLovin's SDK entry point (com.applovin.sdk.AppLovinSdk). The real SDK reads its
 * key from the app's manifest; here the key is the system property "applovin.sdk.key". Ads load
 * only for a key, and loads answer on the main looper as the real network answers later.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
	public static final String TAG = "AppLovin";
	/** failedToReceiveAd's code when the SDK has no key to load for. */
	private static final int NO_SDK_KEY = -1;
	private static AppLovinSdk sInstance;

	private final String mKey;
	private int mLoads = 0;

	private AppLovinSdk(String key) {
		mKey = key;
	}

	public static void initializeSdk(Context context) {
		sInstance = new AppLovinSdk(System.getProperty("applovin.sdk.key", ""));
		Log.i(TAG, "initializeSdk(" + context.getPackageName() + ") key=" + sInstance.mKey);
	}

	public static AppLovinSdk getInstance(Context context) {
		if (sInstance == null) {
			initializeSdk(context);
		}
		return sInstance;
	}

	/** Loads one ad of the given type (for the adview classes); the listener hears on the main looper. */
	public void loadAd(final String type, final AppLovinAdLoadListener listener) {
		Log.i(TAG, "load " + type + " ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mKey.isEmpty()) {
					Log.i(TAG, type + " ad not loaded: no sdk key");
					listener.failedToReceiveAd(NO_SDK_KEY);
				} else {
					AppLovinAd ad = new AppLovinAd(mKey, type, ++mLoads);
					Log.i(TAG, "loaded " + ad);
					listener.adReceived(ad);
				}
			}
		});
	}
}
