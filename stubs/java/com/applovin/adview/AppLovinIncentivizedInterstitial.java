/*
 * Stand-in for AppLovin's rewarded video (com.applovin.adview.AppLovinIncentivizedInterstitial):
 * preload loads one video ad through the SDK; show plays the loaded one to the end.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
	private final AppLovinSdk mSdk;
	private AppLovinAd mAd;

	private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
		mSdk = sdk;
	}

	public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
		Log.i(AppLovinSdk.TAG, "create incentivized interstitial");
		return new AppLovinIncentivizedInterstitial(sdk);
	}

	public void preload(final AppLovinAdLoadListener listener) {
		mSdk.loadAd("incentivized", new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				mAd = ad;
				listener.adReceived(ad);
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				listener.failedToReceiveAd(errorCode);
			}
		});
	}

	public boolean isAdReadyToDisplay() {
		return mAd != null;
	}

	/** Plays the loaded video to the end: displayed, playback began and ended, reward verified, hidden. */
	public void show(Activity activity, AppLovinAdRewardListener rewardListener,
			AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
		AppLovinAd ad = mAd;
		Log.i(AppLovinSdk.TAG, "show incentivized in " + activity.getClass().getSimpleName() + ": " + ad);
		if (ad == null) {
			return;
		}
		mAd = null;
		// All callbacks fire synchronously inside show, with 100% viewed and the reward verified;
		// AppLovin's SDK plays the video in its own screen and reports as the user watches.
		displayListener.adDisplayed(ad);
		playbackListener.videoPlaybackBegan(ad);
		playbackListener.videoPlaybackEnded(ad, 100.0, true);
		rewardListener.userRewardVerified(ad, Collections.singletonMap("ad", ad.toString()));
		displayListener.adHidden(ad);
	}
}
