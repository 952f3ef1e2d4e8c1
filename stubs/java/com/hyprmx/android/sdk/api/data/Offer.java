/*
 * Stand-in for HyprMX's offer (com.hyprmx.android.sdk.api.data.Offer): one rewarded offer.
 */
package com.hyprmx.android.sdk.api.data;

public class Offer {
	private final String mTitle;

	public Offer(String title) {
		mTitle = title;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
