/*
 * Stand-in for Google Mobile Ads' in-app purchase listener (com.google.android.gms.ads.purchase):
 * an in-app purchase ad hands its purchase results to the app through this interface.
 */
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {

	boolean isValidPurchase(String sku);

	void onInAppPurchaseFinished(InAppPurchaseResult result);
}
