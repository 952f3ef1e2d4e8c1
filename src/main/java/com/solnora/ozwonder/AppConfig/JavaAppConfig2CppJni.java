package com.solnora.ozwonder.AppConfig;

/**
 * Native accessors for app configuration values defined in C++.
 */
public class JavaAppConfig2CppJni {

    /**
     * These are implemented in native code, so their library must be loaded before the first call.
     */
    public native static String getCrittercismAndroidAmazonAppId();
    public native static String getCrittercismAndroidGoogleAppId();
    public native static boolean getKConfigRequestPublishActions();
}
