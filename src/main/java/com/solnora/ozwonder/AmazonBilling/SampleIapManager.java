package com.solnora.ozwonder.AmazonBilling;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnora.ozwonder.IAP.JavaIAP2CppJni;
import com.solnora.ozwonder.appUtils.JavaStatsTracker2CppJni;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

/**
 * Turns the Amazon store's answers (through SamplePurchasingListener) into what the game receives,
 * with the same map layout and failure codes as IAPGooglePlay: 1 = product list failure or
 * unknown SKU, 2 = cancelled, 3 = verification failure. A receipt is verified at the Amazon
 * verification server before the game hears completeTransaction and Amazon hears of the
 * fulfilment; receipts are handled only while the manager is active (between resume and pause).
 * A receipt that is not fulfilled stays with Amazon and comes back with the next purchase updates;
 * one that is being verified or was verified is posted only once, a refused one again.
 */
public class SampleIapManager {
    private static final String TAG = "SampleIapManager";

    private final IAPAmazon iapAmazon;
    /**
     * Starts inactive: receipts that arrive before activate() are left with Amazon.
     */
    private boolean active = false;
    /** Receipt ids posted to the verification server and not refused. */
    private final Set<String> verifying = new HashSet<>();

    public SampleIapManager(Activity activity, IAPAmazon iapAmazon) {
        this.iapAmazon = iapAmazon;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /** Product data for the listed SKUs; any listed SKU missing from it fails the list. */
    public void onItemResponseSuccess(Map<String, Product> productData) {
        ArrayList<String> productList = iapAmazon.getProductList();
        final LinkedHashMap<String, LinkedHashMap<String, String>> pList = new LinkedHashMap<>();
        // Walks the game's list, not Amazon's map, so extra SKUs in productData are dropped and
        // the order follows the list.
        for (String sku : productList) {
            Product product = productData.get(sku);
            if (product == null) {
                Log.d(TAG, "iap: no product data for " + sku);
                continue;
            }
            LinkedHashMap<String, String> priceMap = new LinkedHashMap<>();
            priceMap.put("price", product.getPrice());
            // Product gives one price string, so it fills both keys. The empty fields keep the
            // map's layout the same as IAPGooglePlay's.
            priceMap.put("formattedPrice", product.getPrice());
            priceMap.put("productIdentifier", product.getSku());
            priceMap.put("currencyCode", "");
            priceMap.put("currencySymbol", "");
            priceMap.put("countryCode", "");
            pList.put(sku, priceMap);
        }
        // Equal only when every listed SKU had data. A SKU listed twice makes one entry, so that
        // list fails too.
        if (pList.size() == productList.size()) {
            // Game calls go through queueEvent so that they run on the GL thread.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    JavaIAP2CppJni.iapLoaded(pList);
                }
            });
        } else {
            failed(1);
        }
    }

    public void onItemDataResponseFailed() {
        failed(1);
    }

    /** Verifies the receipt at the server; only its {"status":1} completes and fulfils it. */
    public void handleReceipt(final Receipt receipt, UserData userData) {
        // Not fulfilled, so Amazon sends this receipt again with the next purchase updates.
        if (!active) {
            Log.d(TAG, "iap: inactive, receipt " + receipt.getReceiptId() + " left for the next purchase updates");
            return;
        }
        // Cleared before the duplicate check, so a repeated receipt still ends the game's wait.
        iapAmazon.isPurchasing = false;
        if (!verifying.add(receipt.getReceiptId())) {
            Log.d(TAG, "iap: receipt " + receipt.getReceiptId() + " already posted for verification");
            return;
        }
        final String sku = receipt.getSku();
        // Tracked when posted, before the answer. A refused receipt that is posted again is
        // tracked again.
        JavaStatsTracker2CppJni.trackTxnComplete(sku);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("appid", JavaIAP2CppJni.getAmazonAppID());
        params.put("receipt", receipt.toJSON().toString());
        params.put("userid", userData.getUserId());
        client.post(JavaIAP2CppJni.getAmazonVerificationURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "iap: verification answer: " + response);
                // Stays 0 when the answer is not JSON or lacks an int status, so that counts as
                // refused.
                int status = 0;
                try {
                    status = new JSONObject(response).getInt("status");
                } catch (Exception e) {
                    Log.d(TAG, "iap: verification answer unreadable: " + e);
                }
                if (status != 1) {
                    // Removed so a later copy of the receipt is posted again.
                    verifying.remove(receipt.getReceiptId());
                    failed(3);
                    return;
                }
                // The receipt stays in verifying, so later copies of it are ignored.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        JavaIAP2CppJni.completeTransaction(sku);
                    }
                });
                // Sent after the game has been queued its completion. Once fulfilled, Amazon stops
                // sending this receipt.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                Log.d(TAG, "iap: verification failed: " + error);
                // A failed request (network or HTTP error) is handled like a refusal.
                verifying.remove(receipt.getReceiptId());
                failed(3);
            }
        });
    }

    public void purchaseFailed(String sku) {
        iapAmazon.isPurchasing = false;
        failed(1);
    }

    public void purchaseFailedUnavailableSku(Set<String> skus) {
        Log.d(TAG, "iap: unavailable skus " + skus);
        iapAmazon.isPurchasing = false;
        failed(1);
    }

    /** Reaches the game only while it waits on a purchase (user data is also asked on every resume). */
    public void purchaseFailedCancelled() {
        // Cancels that come while the game is not waiting on a purchase, such as from the
        // user-data query on resume, never reach it.
        if (iapAmazon.isPurchasing) {
            iapAmazon.isPurchasing = false;
            failed(2);
        }
    }

    /** Purchase updates came back empty: nothing bought waits for verification. */
    public void purchaseCheck() {
        Log.d(TAG, "iap: no receipts waiting for fulfilment");
    }

    /**
     * Code 1 means product list failure or unknown SKU, 2 means cancelled, 3 means verification
     * failure.
     */
    private void failed(final int code) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JavaIAP2CppJni.failedTransaction(code);
            }
        });
    }
}
