/*
 * Declares only static native methods, so the class holds no Java logic. The void methods pass
 * events from Java into native code, and the String getters let Java read values held on the
 * native side. None has a Java body: each call needs the native library that supplies a symbol
 * with the same name and signature to be loaded first.
 */
package com.solnora.ozwonder.ads;

public class JavaAds2CppJni {

	/**
	 * These callbacks take no arguments, so the native side can tell the events apart only by
	 * which method is called.
	 */
	public static native void onStarted();
	public static native void onFinish();
	public static native void onError();
	public static native void onAbort();
	public static native void onNoInventory();
	public static native void increaseFeqCapAdColony();
	public static native void increaseFeqCapHyprMX();
	public static native void increaseFeqCapChartboost();
	public static native void increaseFeqCapVungle();
	
	public static native void increaseFeqCapApplovinDisplayAd();
	public static native void increaseFeqCapApplovin();
	

	/*
	 * get variables
	 */
	public static native String getKConfigAdmobUnitID();
	/**
	 * Each getter returns whatever String the native side builds, which may be null if the native
	 * code returns NULL.
	 */
	public static native String getKConfigAdmobIAPUnitID();
	public static native String getKConfigAdColonyAndroidAppID();
	public static native String getKConfigAdColonyAndroidZoneID();
	public static native String getKConfigAdColonyAmazonAppID();
	public static native String getKConfigAdColonyAmazonZoneID();
	public static native String getKConfigUnityAndroidID();
	public static native String getKConfigHyprMXAndroidDistID();
	public static native String getKConfigHyprMXAndroidPropID();
	public static native String getKConfigChartboostAndroidAppID();
	public static native String getKConfigChartboostAndroidAppSign();
	public static native String getKConfigChartboostAmazonAppID();
	public static native String getKConfigChartboostAmazonAppSign();
	public static native String getKConfigVungleID();
	public static native String getKConfigNendAndroidAppID();
	
	
}
