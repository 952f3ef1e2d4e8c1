/*
 * Stand-in for the Play Store's in-app billing service (API version 3), the service that answers
 * "com.android.vending.billing.InAppBillingService.BIND". It sells what system property
 * googleplay.catalogue lists ("sku=price,sku=price") and answers unpaid: a buy intent's purchase
 * screen comes back canceled (response 1) unless a test's own call has set the store paid
 * (setPaid). It owns only what was bought while paid, until that is consumed. It cannot sign with
 * Google's key: it signs purchases with a key pair of its own, which no app's public key matches.
 * It logs what it is handed with tag "GooglePlayBilling".
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
	static final String TAG = "GooglePlayBilling";
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ERROR = 6,
			ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private static boolean paid;

	/** The store's one switch: purchases made after setPaid(true) are paid. Only a test sets it. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Owned purchases by SKU: {purchase data, signature, purchase token}. Binder calls come on any thread. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private KeyPair keys;
	private int buyRequests;

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			Log.i(TAG, "isBillingSupported(" + apiVersion + ", " + packageName + ", " + type + ")");
			// Subscriptions ("subs") get BILLING_UNAVAILABLE (3) here, while Google Play's version
			// 3 billing service also supports them.
			return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
			Log.i(TAG, "getSkuDetails(" + packageName + ", " + type + ", " + skus + ")");
			Map<String, String> catalogue = catalogue();
			ArrayList<String> details = new ArrayList<String>();
			Bundle answer = new Bundle();
			try {
				for (String sku : skus) {
					if (catalogue.containsKey(sku)) {
						// Each entry carries only productId, type, price and a title equal to the
						// SKU; Google Play's entries also have description, price_amount_micros
						// and price_currency_code.
						details.add(new JSONObject().put("productId", sku).put("type", type)
								.put("price", catalogue.get(sku)).put("title", sku).toString());
					}
				}
				answer.putInt("RESPONSE_CODE", OK);
			} catch (JSONException e) {
				answer.putInt("RESPONSE_CODE", ERROR);
			}
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Log.i(TAG, "getBuyIntent(" + packageName + ", " + sku + ", " + type + ", " + developerPayload + ") "
					+ (paid ? "paid" : "unpaid"));
			Bundle answer = new Bundle();
			if (!catalogue().containsKey(sku)) {
				answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
				return answer;
			}
			if (isOwned(sku)) {
				answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
				return answer;
			}
			Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class).putExtra("sku", sku);
			if (paid) {
				try {
					String token = UUID.randomUUID().toString();
					String data = new JSONObject().put("orderId", UUID.randomUUID().toString())
							.put("packageName", packageName).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", developerPayload)
							.put("purchaseToken", token).toString();
					String signature = sign(data);
					synchronized (owned) {
						// Ownership lives only in this service object's map, so a new service
						// instance owns nothing; Google Play keeps purchases with the user's
						// account.
						owned.put(sku, new String[] { data, signature, token });
					}
					screen.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
				} catch (JSONException | GeneralSecurityException e) {
					Log.e(TAG, "getBuyIntent: " + e);
					answer.putInt("RESPONSE_CODE", ERROR);
					return answer;
				}
			}
			answer.putInt("RESPONSE_CODE", OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, ++buyRequests, screen,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// Package name, type and continuation token are ignored: every owned purchase comes
			// back in one answer, with no INAPP_CONTINUATION_TOKEN key.
			ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
			synchronized (owned) {
				for (Map.Entry<String, String[]> e : owned.entrySet()) {
					skus.add(e.getKey());
					data.add(e.getValue()[0]);
					signatures.add(e.getValue()[1]);
				}
			}
			Log.i(TAG, "getPurchases(" + packageName + ", " + type + ") owned " + skus);
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			Log.i(TAG, "consumePurchase(" + packageName + ", " + purchaseToken + ")");
			synchronized (owned) {
				for (Map.Entry<String, String[]> e : owned.entrySet()) {
					if (e.getValue()[2].equals(purchaseToken)) {
						owned.remove(e.getKey());
						return OK;
					}
				}
			}
			return ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind(" + intent + ")");
		return binder;
	}

	private boolean isOwned(String sku) {
		synchronized (owned) {
			return owned.containsKey(sku);
		}
	}

	private static Map<String, String> catalogue() {
		Map<String, String> catalogue = new LinkedHashMap<String, String>();
		for (String item : System.getProperty("googleplay.catalogue", "").split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0) catalogue.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
		}
		return catalogue;
	}

	private String sign(String data) throws GeneralSecurityException {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
		}
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}
}
