/*
 * Stand-in for HyprMX's offer holder (com.hyprmx.android.sdk.utility.OfferHolder): its listener
 * for the answer to HyprMXPresentation.prepare.
 */
package com.hyprmx.android.sdk.utility;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;

public class OfferHolder {
	public interface OnOffersAvailableResponseReceivedListener {
		void onError(int errorCode);

		void onNoOffersAvailable(OffersAvailableResponse response);

		void onOffersAvailable(OffersAvailableResponse response);
	}
}
