/*
 * Stand-in for AppLovin's rewarded video listener (com.applovin.sdk.AppLovinAdRewardListener).
 */
package com.applovin.sdk;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface AppLovinAdRewardListener {
	void userRewardVerified(AppLovinAd ad, Map response);

	void userOverQuota(AppLovinAd ad, Map response);

	void userRewardRejected(AppLovinAd ad, Map response);

	void validationRequestFailed(AppLovinAd ad, int responseCode);

	void userDeclinedToViewAd(AppLovinAd ad);
}
