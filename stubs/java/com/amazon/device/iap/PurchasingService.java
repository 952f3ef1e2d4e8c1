/*
 * Stand-in for Amazon's In-App Purchasing client (com.amazon.device.iap.PurchasingService), which no
 * public registry serves. Each request is answered through the registered PurchasingListener on the
 * main looper, from settings: "amazon.iap.catalogue" ("sku=price,sku=price"; unset = the store does
 * not answer product requests) and "amazon.iap.user" (the signed-in user's id; unset = nobody is
 * signed in, so user data, purchases and purchase updates fail). It answers unpaid: a purchase fails
 * unless setPaid(true) was called. Purchase updates list the user's receipts bought while paid and
 * not yet fulfilled.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	private static final String TAG = "AmazonIAP";

	/** The stand-in never charges anyone. */
	public static final boolean IS_SANDBOX_MODE = true;

	private static PurchasingListener listener;
	private static boolean paid = false;
	/** Receipts bought while paid and not yet fulfilled, by user id. */
	private static final Map<String, List<Receipt>> unfulfilled = new HashMap<String, List<Receipt>>();

	private PurchasingService() {}

	/** The one test switch: a test's own call sets purchases paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
		Log.i(TAG, "setPaid(" + isPaid + ")");
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
		Log.i(TAG, "registerListener(" + context.getPackageName() + ", " + purchasingListener.getClass().getName() + ")");
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		final UserData user = user();
		final UserDataResponse.RequestStatus status = user.getUserId() == null
				? UserDataResponse.RequestStatus.FAILED : UserDataResponse.RequestStatus.SUCCESSFUL;
		Log.i(TAG, "getUserData() " + id + " -> " + status);
		answer(() -> listener.onUserDataResponse(new UserDataResponse(id, status, user)));
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId id = new RequestId();
		Map<String, String> catalogue = catalogue();
		final Map<String, Product> data = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalogue != null && catalogue.containsKey(sku)) {
				data.put(sku, new Product(sku, catalogue.get(sku)));
			} else {
				unavailable.add(sku);
			}
		}
		final ProductDataResponse.RequestStatus status = catalogue == null
				? ProductDataResponse.RequestStatus.FAILED : ProductDataResponse.RequestStatus.SUCCESSFUL;
		Log.i(TAG, "getProductData(" + skus + ") " + id + " -> " + status + " unavailable " + unavailable);
		answer(() -> listener.onProductDataResponse(new ProductDataResponse(status, data, unavailable)));
		return id;
	}

	public static RequestId purchase(String sku) {
		final RequestId id = new RequestId();
		final UserData user = user();
		Map<String, String> catalogue = catalogue();
		Receipt receipt = null;
		PurchaseResponse.RequestStatus status;
		if (user.getUserId() == null) {
			status = PurchaseResponse.RequestStatus.FAILED;
		} else if (catalogue == null || !catalogue.containsKey(sku)) {
			status = PurchaseResponse.RequestStatus.INVALID_SKU;
			receipt = new Receipt(null, sku, System.currentTimeMillis());
		} else if (!paid) {
			status = PurchaseResponse.RequestStatus.FAILED;
		} else {
			status = PurchaseResponse.RequestStatus.SUCCESSFUL;
			receipt = new Receipt(UUID.randomUUID().toString(), sku, System.currentTimeMillis());
			synchronized (unfulfilled) {
				List<Receipt> receipts = unfulfilled.get(user.getUserId());
				if (receipts == null) {
					receipts = new ArrayList<Receipt>();
					unfulfilled.put(user.getUserId(), receipts);
				}
				receipts.add(receipt);
			}
		}
		Log.i(TAG, "purchase(" + sku + ") " + id + " user " + user.getUserId() + " paid " + paid + " -> " + status);
		final PurchaseResponse response = new PurchaseResponse(id, status, user, receipt);
		answer(() -> listener.onPurchaseResponse(response));
		return id;
	}

	/**
	 * reset is only logged: either way every unfulfilled receipt is returned, whereas Amazon's
	 * service returns the whole history when reset is true.
	 */
	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		final UserData user = user();
		final List<Receipt> receipts = new ArrayList<Receipt>();
		PurchaseUpdatesResponse.RequestStatus status = PurchaseUpdatesResponse.RequestStatus.FAILED;
		if (user.getUserId() != null) {
			status = PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL;
			synchronized (unfulfilled) {
				List<Receipt> pending = unfulfilled.get(user.getUserId());
				if (pending != null) {
					receipts.addAll(pending);
				}
			}
		}
		Log.i(TAG, "getPurchaseUpdates(" + reset + ") " + id + " user " + user.getUserId() + " -> " + status + " " + receipts.size() + " receipts");
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(id, status, user, receipts, false);
		answer(() -> listener.onPurchaseUpdatesResponse(response));
		return id;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.i(TAG, "notifyFulfillment(" + receiptId + ", " + result + ")");
		if (result != FulfillmentResult.FULFILLED) {
			return;
		}
		synchronized (unfulfilled) {
			for (List<Receipt> receipts : unfulfilled.values()) {
				receipts.removeIf(r -> r.getReceiptId().equals(receiptId));
			}
		}
	}

	private static UserData user() {
		// The user id comes from a system property here, not from an Amazon account.
		return new UserData(System.getProperty("amazon.iap.user"), Locale.getDefault().getCountry());
	}

	/** The "amazon.iap.catalogue" setting as sku -> price, or null when unset. */
	private static Map<String, String> catalogue() {
		String setting = System.getProperty("amazon.iap.catalogue");
		if (setting == null) {
			return null;
		}
		Map<String, String> catalogue = new HashMap<String, String>();
		for (String entry : setting.split(",")) {
			String[] pair = entry.split("=", 2);
			if (pair.length == 2) {
				catalogue.put(pair[0].trim(), pair[1].trim());
			}
		}
		return catalogue;
	}

	/** Delivers a response on the main looper, through the listener registered at that time. */
	private static void answer(final Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				Log.w(TAG, "no PurchasingListener registered; response dropped");
				return;
			}
			delivery.run();
		});
	}
}
