/*
 * Stand-in for HyprMX's offers answer (com.hyprmx.android.sdk.api.data.OffersAvailableResponse):
 * the offers a prepare found.
 */
package com.hyprmx.android.sdk.api.data;

import java.util.List;

public class OffersAvailableResponse {
	private final List<Offer> mOffers;

	public OffersAvailableResponse(List<Offer> offers) {
		mOffers = offers;
	}

	@Override
	public String toString() {
		return "offers " + mOffers;
	}
}
