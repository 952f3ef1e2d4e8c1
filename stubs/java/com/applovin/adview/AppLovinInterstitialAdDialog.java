/*
 * Stand-in for AppLovin's interstitial dialog (com.applovin.adview.AppLovinInterstitialAdDialog).
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {
	void setAdDisplayListener(AppLovinAdDisplayListener listener);

	boolean isAdReadyToDisplay();

	void show();
}
