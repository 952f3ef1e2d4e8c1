/*
 * Stand-in for the Facebook Android SDK 3.x AppEventsLogger (com.facebook): app activation and
 * app events, which the real SDK sends to Facebook's analytics. Here each is reported through the
 * log (tag "Facebook").
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
	private final String packageName;

	private AppEventsLogger(Context context) {
		packageName = context.getPackageName();
	}

	public static AppEventsLogger newLogger(Context context) {
		Log.i(Session.TAG, "newLogger(" + context.getPackageName() + ")");
		return new AppEventsLogger(context);
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i(Session.TAG, "activateApp(" + applicationId + ") " + context.getPackageName()
				+ " version " + Settings.getAppVersion());
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(Session.TAG, "logEvent(" + eventName + ", " + Request.text(parameters) + ") "
				+ packageName + " version " + Settings.getAppVersion());
	}
}
