/*
 * Wraps Google Play billing calls in asynchronous steps that report to listeners. startSetup binds
 * the billing service, and only after isBillingSupported answers OK does it store the service and
 * set mSetupDone. queryInventoryAsync and consumeAsync get that service through checkSetupDone,
 * make their remote calls on their own threads and post the results back through mUiHandler. A
 * purchase has two halves: launchPurchaseFlow stores the request code and listener, and the
 * activity must pass its activity results to handleActivityResult, which clears the listener,
 * parses the returned data and checks its signature. Owned and newly bought purchases both pass
 * verifyPurchase before they count as a success.
 */
package com.solnora.ozwonder.GooglePlayBillingUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (API version 3) through the IInAppBillingService that the Play Store
 * serves to bindService. Listeners are called back on the UI thread. Every purchase's signature is
 * checked (SHA1withRSA) against the app's base64 public key: a purchase that fails the check is
 * never reported as bought.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 are the billing service's own response codes. The negative codes are made here
	 * for failures the service does not report. All of them are passed as IabResult's first
	 * argument.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_INVALID_CONSUMPTION = -1007;
	static final int IABHELPER_NOT_SET_UP = -1008;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Worker threads post listener calls through this main-looper handler, so listeners run on the
	 * UI thread.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * Set only after a successful isBillingSupported. unbind and onServiceDisconnected clear it.
	 */
	private boolean mSetupDone;
	/**
	 * Non-null from the moment binding starts, so startSetup refuses a second call even before the
	 * connection arrives.
	 */
	private ServiceConnection mServiceConn;
	private IInAppBillingService mService;
	/**
	 * The request code and listener of the one pending purchase. A new launchPurchaseFlow
	 * overwrites both, so only one purchase can wait for its result at a time.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Binds and reads the package name through the application context, not the activity that
		// was passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service; throws IllegalStateException when set up (or setting up) already. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone || mServiceConn != null) throw new IllegalStateException("IAB helper is already set up.");
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The AIDL asInterface gives null for a null binder, and that case is reported as
				// billing unavailable.
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (service == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Asks about in-app items at API version 3. Any code other than 0 fails
						// setup: for example, 3 gives "Billing v3 not supported." and leads to
						// unbind.
						int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "Billing v3 not supported.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup finished: " + result);
				if (result.isSuccess()) {
					mService = service;
					mSetupDone = true;
				} else {
					// Releasing the connection sets mServiceConn back to null, so startSetup can
					// be called again after a failed setup.
					unbind();
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// From here on, checkSetupDone throws and launchPurchaseFlow reports
				// IABHELPER_NOT_SET_UP.
				mService = null;
				mSetupDone = false;
			}
		};
		// setPackage makes the intent explicit, as bindService requires on recent Android
		// versions, and sends it only to the Play Store package.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// When bindService returns false, no connection will arrive. The listener is then
			// called at once on the caller's thread, and clearing mServiceConn lets setup be
			// retried.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private void unbind() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
	}

	/** Owned purchases (signature-checked) and, if asked, the listed SKUs' details, on a worker thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Throws IllegalStateException on the caller's thread before any thread starts. The worker
		// keeps this captured service reference even if mService is later nulled.
		final IInAppBillingService service = checkSetupDone("queryInventory");
		// Copies the list before the worker thread reads it. A null moreSkus throws
		// NullPointerException here.
		final ArrayList<String> skus = new ArrayList<String>(moreSkus);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(service, inv);
					// SKU details are fetched only when the owned-items query succeeded. Otherwise
					// that failure is the result.
					if (result.isSuccess() && querySkuDetails) result = querySkuDetails(service, inv, skus);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult r = result;
				logDebug("Query inventory: " + r);
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener receives inv even on failure, and it may be partly filled:
						// for example, purchases can already be added when a SKU details entry
						// fails to parse.
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}, "IabHelper-query").start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
		// A null continuation token asks for the first page of owned items.
		Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		// A missing RESPONSE_CODE counts as OK, because the default is 0.
		int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying owned items.");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Purchase data and signatures pair up by index, so lists of different lengths reject the
		// whole response.
		if (data == null || signatures == null || data.size() != signatures.size()) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response querying owned items.");
		}
		for (int i = 0; i < data.size(); i++) {
			// An item with a bad signature is only skipped: the others are still added, and the
			// result stays OK.
			if (verifyPurchase(data.get(i), signatures.get(i))) {
				inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			} else {
				Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + data.get(i));
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(IInAppBillingService service, Inventory inv, ArrayList<String> skus)
			throws RemoteException, JSONException {
		// An empty SKU list makes no remote call.
		if (skus.isEmpty()) return new IabResult(BILLING_RESPONSE_RESULT_OK, "No SKUs to query.");
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying prices of items.");
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list == null) return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response querying prices of items.");
		for (String json : list) {
			// A malformed entry throws JSONException here, which queryInventoryAsync turns into
			// IABHELPER_BAD_RESPONSE.
			inv.addSkuDetails(new SkuDetails(json));
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Starts the buy intent for a result; handleActivityResult then finishes the purchase. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Unlike querying and consuming, this reports not-set-up to the listener with a null
		// purchase instead of throwing.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		logDebug("Constructing buy intent for " + sku);
		try {
			// extraData goes to the service as the developer payload of the buy intent.
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			PendingIntent pending = buy.getParcelable("BUY_INTENT");
			// Either a non-OK code or a missing pending intent ends the flow before anything is
			// stored.
			if (response != BILLING_RESPONSE_RESULT_OK || pending == null) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			// Stored just before the intent starts, so handleActivityResult can match the result
			// to this purchase.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener makes a later result with the same request code return false.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Returns false for a result that is not the pending purchase's (another request code). */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns false when no purchase is pending, such as a second result after the
		// listener was cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so each purchase's listener is called at most once through
		// this method.
		mPurchaseListener = null;
		if (resultCode != Activity.RESULT_OK) {
			logDebug("Purchase canceled, result code " + resultCode);
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// A null intent gives IABHELPER_BAD_RESPONSE. A missing RESPONSE_CODE counts as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase;
		try {
			// A null purchase data extra is turned into a JSONException so it takes the same path
			// as unparseable data.
			if (purchaseData == null) throw new JSONException("no INAPP_PURCHASE_DATA");
			purchase = new Purchase(purchaseData, signature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		if (!verifyPurchase(purchaseData, signature)) {
			Log.w(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
			// The parsed purchase is handed over with a failed result, so the listener can see
			// which SKU failed the check.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		logDebug("Purchase signature successfully verified.");
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/** Consumes an owned purchase on a worker thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = checkSetupDone("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				String token = purchase.getToken();
				// An empty token fails without any remote call.
				if (TextUtils.isEmpty(token)) {
					result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Purchase is missing its token: " + purchase.getSku());
				} else {
					try {
						int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						// The service's code becomes the result: for example, 0 gives "Successful
						// consume of sku " followed by the SKU.
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
					}
				}
				final IabResult r = result;
				logDebug("Consume: " + r);
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}, "IabHelper-consume").start();
	}

	private IInAppBillingService checkSetupDone(String operation) {
		// mService is read once, so the null check and the returned value agree even if a
		// disconnect happens in between.
		IInAppBillingService service = mService;
		if (!mSetupDone || service == null) throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation);
		return service;
	}

	/** SHA1withRSA over the purchase data, against the app's base64 X.509 public key. */
	private boolean verifyPurchase(String signedData, String signature) {
		// Any empty input fails at once, before any key or signature work.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// The key is decoded and parsed on every call. Base64.decode throws
			// IllegalArgumentException for bad input, and the catch below handles it.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the JSON exactly as the service returned it,
			// so the data must not be re-serialised before this check.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
