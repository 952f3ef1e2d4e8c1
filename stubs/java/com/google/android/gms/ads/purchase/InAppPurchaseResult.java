/*
 * Stand-in for Google Mobile Ads' in-app purchase result (com.google.android.gms.ads.purchase):
 * what an in-app purchase ad hands to its PlayStorePurchaseListener when a purchase ends.
 */
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface InAppPurchaseResult {

	int getResultCode();

	String getProductId();

	/** The Play Store's result data: RESPONSE_CODE and INAPP_PURCHASE_DATA extras. */
	Intent getPurchaseData();

	void finishPurchase();
}
