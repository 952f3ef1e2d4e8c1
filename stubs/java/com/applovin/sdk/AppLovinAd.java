/*
 * Stand-in for AppLovin's ad (com.applovin.sdk.AppLovinAd): one ad loaded by the AppLovin SDK
 * stand-in for its key, handed to the load, display, reward and video listeners.
 */
package com.applovin.sdk;

public class AppLovinAd {
	private final String mDescription;

	public AppLovinAd(String sdkKey, String type, int number) {
		mDescription = type + " ad #" + number + " for key " + sdkKey;
	}

	@Override
	public String toString() {
		return mDescription;
	}
}
