/*
 * Stand-in for Crittercism's user data request (com.crittercism.app.CritterUserDataRequest). Whether
 * the app crashed on its last run is the system property "crittercism.crashedOnLastLoad" (true);
 * the callback hears on the main looper, after the request is made.
 */
package com.crittercism.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CritterUserDataRequest {
	private final CritterCallback mCallback;
	private boolean mDidCrashOnLastLoad = false;

	public CritterUserDataRequest(CritterCallback callback) {
		mCallback = callback;
	}

	public CritterUserDataRequest requestDidCrashOnLastLoad() {
		mDidCrashOnLastLoad = true;
		return this;
	}

	public void makeRequest() {
		final boolean crashed = mDidCrashOnLastLoad && Boolean.getBoolean("crittercism.crashedOnLastLoad");
		Log.i(Crittercism.TAG, "makeRequest(didCrashOnLastLoad: " + mDidCrashOnLastLoad + ") -> crashed: " + crashed);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCritterDataReceived(new CritterUserData(crashed));
			}
		});
	}
}
