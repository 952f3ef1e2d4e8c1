/*
 * Stand-in for AppLovin's interstitial factory (com.applovin.adview.AppLovinInterstitialAd). The
 * dialog it creates loads a display ad at once, as the SDK preloads them, and the next one after
 * each ad is hidden.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	private AppLovinInterstitialAd() {}

	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
		Log.i(AppLovinSdk.TAG, "create interstitial dialog for " + activity.getClass().getSimpleName());
		Dialog dialog = new Dialog(sdk);
		dialog.load();
		return dialog;
	}

	private static class Dialog implements AppLovinInterstitialAdDialog {
		private final AppLovinSdk mSdk;
		private AppLovinAdDisplayListener mListener;
		private AppLovinAd mAd;

		Dialog(AppLovinSdk sdk) {
			mSdk = sdk;
		}

		void load() {
			mSdk.loadAd("interstitial", new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd ad) {
					mAd = ad;
				}

				@Override
				public void failedToReceiveAd(int errorCode) {
				}
			});
		}

		@Override
		public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isAdReadyToDisplay() {
			return mAd != null;
		}

		@Override
		public void show() {
			AppLovinAd ad = mAd;
			Log.i(AppLovinSdk.TAG, "show interstitial: " + ad);
			if (ad == null) {
				return;
			}
			mAd = null;
			// Displayed and hidden fire at once inside show, with nothing on screen; AppLovin's
			// SDK shows the ad and reports hidden only when the user closes it.
			if (mListener != null) {
				mListener.adDisplayed(ad);
				mListener.adHidden(ad);
			}
			load();
		}
	}
}
