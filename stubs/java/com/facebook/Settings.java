/*
 * Stand-in for the Facebook Android SDK 3.x Settings (com.facebook): SDK-wide logging behaviours
 * and the app version that app events carry.
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

import android.util.Log;

public final class Settings {
	private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();
	private static String appVersion;

	private Settings() {}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		Log.i(Session.TAG, "addLoggingBehavior(" + behavior + ")");
		synchronized (loggingBehaviors) {
			loggingBehaviors.add(behavior);
		}
	}

	public static void setAppVersion(String version) {
		Log.i(Session.TAG, "setAppVersion(" + version + ")");
		appVersion = version;
	}

	static String getAppVersion() {
		return appVersion;
	}

	/** An access token as the SDK's logs show it: only with INCLUDE_ACCESS_TOKENS set. */
	static String logged(String token) {
		synchronized (loggingBehaviors) {
			if (token == null || loggingBehaviors.contains(LoggingBehavior.INCLUDE_ACCESS_TOKENS)) {
				return token;
			}
		}
		return "ACCESS_TOKEN_REMOVED";
	}
}
