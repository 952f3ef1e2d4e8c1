/*
 * Stand-in for AdMob's interstitial (com.google.android.gms.ads.InterstitialAd). loadAd loads an ad
 * for the ad unit id it was handed (the listener hears on the main looper, as the network answers
 * later); show opens and closes the loaded ad, which uses it up. An ad given purchase params
 * offers, while open, the product that the setting "admob.iap.product" names: if the listener
 * takes it as a valid purchase, the listener hears the purchase's result. It answers unpaid (a
 * cancelled purchase) unless a test's own call has set it paid (setPaid).
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd {
	private static final String TAG = "AdMob";
	/** onAdFailedToLoad's code for a request without an ad unit id. */
	private static final int ERROR_CODE_INVALID_REQUEST = 1;
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded = false;
	private PlayStorePurchaseListener mPurchaseListener;
	private static boolean paid = false;

	/** The one switch: purchases made from ads after setPaid(true) are paid. Only a test sets it. */
	public static void setPaid(boolean value) {
		paid = value;
		Log.i(TAG, "setPaid(" + value + ")");
	}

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
		mPurchaseListener = listener;
	}

	/**
	 * Without an ad unit id the listener hears code 1 here; the real loadAd throws
	 * IllegalStateException instead.
	 */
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
		// Opens and closes within this call; the real ad opens its own activity and calls
		// onAdClosed only once the user dismisses it.
		mLoaded = false;
		if (mListener != null) {
			mListener.onAdOpened();
		}
		String sku = System.getProperty("admob.iap.product", "");
		if (mPurchaseListener != null && !sku.isEmpty()) {
			boolean valid = mPurchaseListener.isValidPurchase(sku);
			Log.i(TAG, "offered " + sku + ": " + (!valid ? "not a valid purchase" : paid ? "paid" : "canceled"));
			if (valid) {
				mPurchaseListener.onInAppPurchaseFinished(new PurchaseResult(sku, paid));
			}
		}
		if (mListener != null) {
			mListener.onAdClosed();
		}
	}

	/** A purchase made from an ad, with the Play Store's result data. */
	private static final class PurchaseResult implements InAppPurchaseResult {
		private final String mSku;
		private final boolean mPaid;
		private final String mToken = UUID.randomUUID().toString();

		PurchaseResult(String sku, boolean isPaid) {
			mSku = sku;
			mPaid = isPaid;
		}

		public int getResultCode() {
			return mPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		}

		public String getProductId() {
			return mSku;
		}

		public Intent getPurchaseData() {
			Intent data = new Intent().putExtra("RESPONSE_CODE", mPaid ? 0 : 1);
			if (mPaid) {
				try {
					data.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("productId", mSku)
							.put("purchaseToken", mToken).toString());
				} catch (JSONException e) {
					Log.e(TAG, "purchase data: " + e);
				}
			}
			return data;
		}

		public void finishPurchase() {
			Log.i(TAG, "finishPurchase(" + mSku + ")");
		}
	}
}
