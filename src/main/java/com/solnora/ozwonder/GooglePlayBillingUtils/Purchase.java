/*
 * Holds one purchase record from Google Play. The constructor parses the JSON once, keeps the raw
 * string and the signature exactly as passed, and extracts the product id, purchase token and
 * developer payload that the getters return.
 */
package com.solnora.ozwonder.GooglePlayBillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: its JSON data and the signature over that data. */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// getString throws JSONException when productId is absent, so no Purchase exists without a
		// SKU. The optString calls below give an empty string for a missing token or payload
		// instead.
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + mOriginalJson;
	}
}
