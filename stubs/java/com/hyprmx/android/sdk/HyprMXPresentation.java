/*
 * Stand-in for HyprMX's presentation (com.hyprmx.android.sdk.HyprMXPresentation). prepare finds an
 * offer once HyprMXHelper is set up (answering on the main looper, as the network answers later);
 * show starts the offer's activity for result.
 */
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyprmx.android.sdk.api.data.Offer;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;

import java.util.Collections;

public class HyprMXPresentation {
	/** onError's code when HyprMXHelper was not set up. */
	private static final int NOT_INITIALIZED = 1;
	private Offer mOffer;

	public void prepare(final OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
		Log.i(HyprMXHelper.TAG, "prepare()");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (HyprMXHelper.getInstance() == null) {
					Log.i(HyprMXHelper.TAG, "prepare: not initialized");
					listener.onError(NOT_INITIALIZED);
					return;
				}
				mOffer = HyprMXHelper.newOffer();
				OffersAvailableResponse response = new OffersAvailableResponse(Collections.singletonList(mOffer));
				Log.i(HyprMXHelper.TAG, "prepared " + response);
				listener.onOffersAvailable(response);
			}
		});
	}

	public void show(Activity activity) {
		Log.i(HyprMXHelper.TAG, "show(" + activity.getClass().getSimpleName() + "): " + mOffer);
		if (mOffer == null || HyprMXHelper.getInstance() == null) {
			return;
		}
		HyprMXHelper.offerShown(mOffer);
		Intent offer = new Intent("com.hyprmx.android.SHOW_OFFER").putExtra("offer", mOffer.toString());
		mOffer = null;
		activity.startActivityForResult(offer, HyprMXHelper.OFFER_REQUEST_CODE);
	}
}
