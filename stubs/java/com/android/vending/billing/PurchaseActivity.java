/*
 * Stand-in for the Play Store's purchase screen that a buy intent from InAppBillingService opens.
 * It answers with what the service decided: a paid purchase's data and signature (RESULT_OK,
 * response 0), otherwise canceled (RESULT_CANCELED, response 1). Logs with tag "GooglePlayBilling".
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent buy = getIntent();
		String data = buy.getStringExtra("INAPP_PURCHASE_DATA");
		Log.i(InAppBillingService.TAG, "purchase screen for " + buy.getStringExtra("sku") + ": " + (data == null ? "canceled" : "paid"));
		if (data == null) {
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		} else {
			setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", buy.getStringExtra("INAPP_DATA_SIGNATURE")));
		}
		finish();
	}
}
