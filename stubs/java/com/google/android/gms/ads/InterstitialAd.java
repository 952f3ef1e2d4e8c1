/*
 * Stand-in for AdMob's interstitial (com.google.android.gms.ads.InterstitialAd). loadAd loads an ad
 * for the ad unit id it was handed (the listener hears on the main looper, as the network answers
 * later); show opens and closes the loaded ad, which uses it up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class InterstitialAd {
	private static final String TAG = "AdMob";
	/** onAdFailedToLoad's code for a request without an ad unit id. */
	private static final int ERROR_CODE_INVALID_REQUEST = 1;
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		Log.i(TAG, "InterstitialAd(" + context.getClass().getSimpleName() + ")");
	}

	public void setAdUnitId(String adUnitId) {
		Log.i(TAG, "setAdUnitId(" + adUnitId + ")");
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void setPlayStorePurchaseParams(PlayStorePurchaseListener listener, String publicKey) {
		Log.i(TAG, "setPlayStorePurchaseParams(" + listener.getClass().getSimpleName() + ", " + publicKey + ")");
	}

	public void loadAd(AdRequest request) {
		final String adUnitId = mAdUnitId;
		Log.i(TAG, "loadAd for " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = adUnitId != null && !adUnitId.isEmpty();
				Log.i(TAG, "ad for " + adUnitId + (mLoaded ? " loaded" : " not loaded: no ad unit id"));
				if (mListener == null) {
					return;
				}
				if (mLoaded) {
					mListener.onAdLoaded();
				} else {
					mListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public void show() {
		Log.i(TAG, "show ad for " + mAdUnitId + ", loaded: " + mLoaded);
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		if (mListener != null) {
			mListener.onAdOpened();
			mListener.onAdClosed();
		}
	}
}
