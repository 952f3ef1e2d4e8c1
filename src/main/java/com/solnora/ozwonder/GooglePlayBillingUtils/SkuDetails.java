package com.solnora.ozwonder.GooglePlayBillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** One product's details as Google Play's getSkuDetails lists them (a JSON object). */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// productId is required and throws JSONException when missing; a missing price becomes an
		// empty string.
		mSku = o.getString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
