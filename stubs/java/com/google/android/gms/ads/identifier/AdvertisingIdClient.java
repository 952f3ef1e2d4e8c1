/*
 * Stand-in for Play services' advertising id lookup
 * (com.google.android.gms.ads.identifier.AdvertisingIdClient). The device's advertising id is the
 * system property "gms.ads.advertisingId" (limit ad tracking: "gms.ads.limitAdTracking" = true);
 * without an id, Play services count as not available.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	private static final String TAG = "AdvertisingIdClient";

	private AdvertisingIdClient() {}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// No main-thread check here; the real call throws IllegalStateException on the main
		// thread.
		String id = System.getProperty("gms.ads.advertisingId", "");
		boolean limited = Boolean.getBoolean("gms.ads.limitAdTracking");
		Log.i(TAG, "getAdvertisingIdInfo(" + context.getPackageName() + "): " + (id.isEmpty() ? "none" : id) + ", limited: " + limited);
		if (id.isEmpty()) {
			throw new GooglePlayServicesNotAvailableException("no advertising id on this device");
		}
		return new Info(id, limited);
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}
}
