package com.solnora.ozwonder.IAP;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Native bridge for in-app purchases; method names and signatures must match the C++ side exactly
 * or the call fails at runtime.
 */
public class JavaIAP2CppJni {

	/*
	 * these strings key need to c++ side should using same
	 */
	//sent whole dictionary
	public static native void iapLoaded(HashMap<String, LinkedHashMap<String, String>> dict);
	
	public static native void completeTransaction(String identifier);


	//for ad IAP
	public static native void AdIAPcompleteTransaction(String identifier);
	

	/**
	 * Reports a failed purchase with a numeric response code instead of a product identifier.
	 */
	public static native void failedTransaction(int responseId);
	
	/**
	 * Store IDs, keys and verification URLs are supplied by native code, with separate sets for
	 * Google Play and Amazon.
	 */
	public static native String getGooglePlayAppID();
	public static native String getGooglePlayPublicKey();
	public static native String getGooglePlayVerificationURL();
	
	public static native String getAmazonAppID();
	public static native String getAmazonPublicKey();
	public static native String getAmazonVerificationURL();
}
