/*
 * Stand-in for Crittercism crash reporting (com.crittercism.app.Crittercism). After initialize it
 * keeps the breadcrumbs, the user name and the running transactions with their values; calls
 * before initialize are ignored. A transaction's value is -1 when it is not running.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in static fields, and initialize resets it and clears the username. Each
 * recording call first goes through ignored, which logs and drops the call while the app id is
 * null, so initializing with a null id leaves every later call ignored. Nothing leaves the
 * process.
 */
public class Crittercism {
	static final String TAG = "Crittercism";
	private static String sAppId;
	private static String sUsername;
	private static final List<String> sBreadcrumbs = new ArrayList<String>();
	private static final Map<String, Integer> sTransactions = new HashMap<String, Integer>();

	private Crittercism() {}

	public static void initialize(Context context, String appId, CrittercismConfig config) {
		Log.i(TAG, "initialize(" + context.getPackageName() + ", " + appId + ", " + config + ")");
		sAppId = appId;
		sUsername = null;
		sBreadcrumbs.clear();
		sTransactions.clear();
	}

	public static void setUsername(String username) {
		if (ignored("setUsername(" + username + ")")) {
			return;
		}
		sUsername = username;
		Log.i(TAG, "setUsername(" + username + ")");
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		if (ignored("leaveBreadcrumb(" + breadcrumb + ")")) {
			return;
		}
		sBreadcrumbs.add(breadcrumb);
		Log.i(TAG, "breadcrumb " + sBreadcrumbs.size() + " of " + sUsername + ": " + breadcrumb);
	}

	public static void beginTransaction(String name) {
		if (ignored("beginTransaction(" + name + ")")) {
			return;
		}
		sTransactions.put(name, 0);
		Log.i(TAG, "beginTransaction(" + name + ")");
	}

	public static void endTransaction(String name) {
		finish(name, "ended");
	}

	public static void failTransaction(String name) {
		finish(name, "failed");
	}

	public static int getTransactionValue(String name) {
		Integer value = sTransactions.get(name);
		return value == null ? -1 : value;
	}

	public static void setTransactionValue(String name, int value) {
		if (ignored("setTransactionValue(" + name + ", " + value + ")")) {
			return;
		}
		if (!sTransactions.containsKey(name)) {
			Log.i(TAG, "setTransactionValue(" + name + ", " + value + ") ignored: not running");
			return;
		}
		sTransactions.put(name, value);
		Log.i(TAG, "setTransactionValue(" + name + ", " + value + ")");
	}

	private static void finish(String name, String how) {
		if (ignored(how + " transaction " + name)) {
			return;
		}
		Integer value = sTransactions.remove(name);
		Log.i(TAG, "transaction " + name + " " + (value == null ? "not running" : how + " with value " + value));
	}

	private static boolean ignored(String call) {
		if (sAppId == null) {
			Log.i(TAG, call + " ignored: not initialized");
			return true;
		}
		return false;
	}
}
