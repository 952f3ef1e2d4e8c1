/*
 * Stand-in for the HyprMX SDK (com.hyprmx.android.sdk.HyprMXHelper). getInstance sets it up for a
 * distributor and property id. A shown offer runs as an activity started for result; Android hands
 * that result to the app, which passes it to processActivityResult: RESULT_OK means the offer was
 * watched to the end (onOfferCompleted), anything else that it was left (onOfferCancelled).
 */
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hyprmx.android.sdk.api.data.Offer;

public class HyprMXHelper {
	static final String TAG = "HyprMX";
	/** Request code of the offer activity that HyprMXPresentation.show starts. */
	static final int OFFER_REQUEST_CODE = 0x4d58;
	private static HyprMXHelper sInstance;

	final String mDistributorId;
	final String mPropertyId;
	private int mOffers = 0;
	private Offer mShowing;

	public interface HyprMXListener {
		void onNoContentAvailable();

		void onOfferCancelled(Offer offer);

		void onUserOptedOut();

		void onOfferCompleted(Offer offer);
	}

	private HyprMXHelper(String distributorId, String propertyId) {
		mDistributorId = distributorId;
		mPropertyId = propertyId;
	}

	public static HyprMXHelper getInstance(Activity activity, String distributorId, String propertyId, String userId) {
		Log.i(TAG, "getInstance(" + activity.getClass().getSimpleName() + ", " + distributorId + ", " + propertyId + ", " + userId + ")");
		if (distributorId == null || distributorId.isEmpty() || propertyId == null || propertyId.isEmpty()) {
			sInstance = null;
			throw new IllegalArgumentException("HyprMX needs a distributor id and a property id");
		}
		sInstance = new HyprMXHelper(distributorId, propertyId);
		return sInstance;
	}

	public static HyprMXHelper getInstance() {
		return sInstance;
	}

	static Offer newOffer() {
		return new Offer("offer " + (++sInstance.mOffers) + " of " + sInstance.mDistributorId + "/" + sInstance.mPropertyId);
	}

	static void offerShown(Offer offer) {
		sInstance.mShowing = offer;
	}

	public void deliverPendingRewards(Activity activity) {
		Log.i(TAG, "deliverPendingRewards(" + activity.getClass().getSimpleName() + "), offer open: " + mShowing);
	}

	public static void handleOnCreate(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "handleOnCreate(" + activity.getClass().getSimpleName() + ", " + savedInstanceState + ")");
	}

	public static void handleOnBackPressed() {
		Log.i(TAG, "handleOnBackPressed()");
	}

	public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, HyprMXListener listener) {
		Log.i(TAG, "processActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
		if (requestCode != OFFER_REQUEST_CODE || sInstance == null || sInstance.mShowing == null) {
			return;
		}
		Offer offer = sInstance.mShowing;
		sInstance.mShowing = null;
		if (resultCode == Activity.RESULT_OK) {
			listener.onOfferCompleted(offer);
		} else {
			listener.onOfferCancelled(offer);
		}
	}
}
