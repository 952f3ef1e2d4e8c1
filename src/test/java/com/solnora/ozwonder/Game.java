package com.solnora.ozwonder;

import android.content.ContentResolver;
import android.provider.Settings;

import com.facebook.Session;
import com.solnora.ozwonder.AmazonBilling.IAPAmazon;
import com.solnora.ozwonder.GooglePlayBilling.IAPGooglePlay;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine's side in tests: calls into Java as the native game does through JNI (reflection
 * stands in for it), and reads what the game received (the engine stand-in's "ozwonder" lines).
 */
public final class Game {
	private Game() {}

	/**
	 * A new app process on a device: the device's ANDROID_ID (which getUDID reads through
	 * Settings.System, and Robolectric leaves unset), and none of the singletons that the app
	 * keeps in static fields (the activity, both stores, the Facebook session).
	 */
	public static void newProcess() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// getUDID reads ANDROID_ID through Settings.System, which Robolectric leaves unset, so it
		// is written under both.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "test-device");
		Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "test-device");
		// _instance is private and static, hence reflection with a null target.
		Field instance = OzWonderMainActivity.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		IAPGooglePlay._instance = null;
		IAPAmazon._instance = null;
		Session.setActiveSession(null);
	}

	/** Calls the named method, private ones included, with arguments that fit its parameters. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// Walks up the superclasses so inherited methods are found. It matches on name and
		// argument count only, so among overloads with the same count the first one declared wins.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// Arguments are not type-checked here. A mismatch throws
					// IllegalArgumentException, and an exception from the method comes back
					// wrapped in InvocationTargetException.
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** What the game received so far, after the main looper (the GL thread's stand-in) is idle. */
	public static List<String> received() {
		// Idles the main looper first, so lines that are still posted are included.
		ShadowLooper.idleMainLooper();
		List<String> lines = new ArrayList<String>();
		// Returns every "ozwonder" line since the log was last cleared. Callers that want only new
		// lines clear ShadowLog or keep their own offset.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ozwonder")) {
			lines.add(item.msg);
		}
		return lines;
	}
}
