/*
 * Static native declarations with no Java bodies. The void methods push events or a query key into
 * native code, and the String methods read values computed natively, including a signature built
 * from the two arguments.
 */
package com.solnora.ozwonder.appUtils;

public class JavaAppUtils2CppJni {

	public static native void doExit();
	public static native void doReceiveMemoryWarning();

	public static native String getAndroidUninstallSignature(String identifier, String msg);

	public static native String getKConfigAZUninstallViewUrl();
	public static native String getKConfigGPUninstallViewUrl();
	public static native void setPromoCodeQuery(String queryKey);

	public static native String getKConfigAZ6wavesAppID();
	public static native String getKConfigGP6wavesAppID();
	public static native String getkConfigFBFanPageID();
	public static native String getKConfigDeviceManufacturerAmazon();
}
