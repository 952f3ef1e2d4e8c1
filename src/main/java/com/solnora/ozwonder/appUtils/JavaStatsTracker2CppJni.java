package com.solnora.ozwonder.appUtils;

/**
 * Native tracking hooks; string keys must match those used on the C++ side.
 */
public class JavaStatsTracker2CppJni {

	/*
	 * these strings key need to c++ side should using same
	 */
	public static native void trackTxnComplete(String gID);
	
	// for tracking uncaught exception
	public static native void trackUncaughtException();
	/**
	 * Local and remote notification opens are tracked separately.
	 */
	public static native void trackLocalNotification(String msg);
	public static native void trackRemoteNotification(String msg);
}
