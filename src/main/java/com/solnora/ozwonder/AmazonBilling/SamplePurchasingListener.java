package com.solnora.ozwonder.AmazonBilling;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards Amazon IAP responses to SampleIapManager. Each callback switches on the request status;
 * a status without a case makes no manager call.
 */
public class SamplePurchasingListener implements PurchasingListener {
    private static final String TAG = "SampleIAPConsumablesApp";
    private final SampleIapManager iapManager;

    public SamplePurchasingListener(final SampleIapManager iapManager) {
        this.iapManager = iapManager;
    }

    /**
     * Invoked once a purchase request is completed.
     * On a successful purchase, the purchaseResponse will contain the
     * following:
     *      -the requestId that corresponds to the original purchase request
     *      -the userData such as the marketplace and userId
     *      -the purchase receipt
     *
     * @param purchaseResponse
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        Log.d(TAG, "iap: onPurchaseResponse: requestId (" + requestId +
                ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

        // ALREADY_PURCHASED and INVALID_SKU take the SKU from the response receipt. FAILED and
        // NOT_SUPPORTED report with an empty SKU.
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                Log.d(TAG, "iap: onPurchaseResponse: receipt json:" + receipt.toJSON());
                this.iapManager.handleReceipt(receipt, purchaseResponse.getUserData());
                break;

            case ALREADY_PURCHASED:
                Log.d(TAG, "iap: onPurchaseResponse: already purchased, should never get here for a consumable.");
                this.iapManager.purchaseFailed(purchaseResponse.getReceipt().getSku());
                break;

            case INVALID_SKU:
                Log.d(TAG, "iap: onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                // Wrapped in a one-element set to fit purchaseFailedUnavailableSku's parameter.
                Set<String> unavailableSkus = new HashSet<String>() ;
                unavailableSkus.add(purchaseResponse.getReceipt().getSku());
                this.iapManager.purchaseFailedUnavailableSku(unavailableSkus);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "iap: onPurchaseResponse: failed so remove purchase request from local storage");
                this.iapManager.purchaseFailed("");
                break;
        }
    }

    /**
     * Invoked once a product data request is completed.
     *
     * The ProductDataResponse::getRequestStatus() method returns a RequestStatus to
     * indicate whether the operation was successful and if so, includes the
     * requested product data, which is passed on to the manager.
     *
     * @param productDataResponse
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();

        Log.d(TAG, "iap: onProductDataResponse: RequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "iap: onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Unavailable SKUs are only counted in the log; only the product data map is
                // passed on.
                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                Log.d(TAG, "iap: onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                this.iapManager.onItemResponseSuccess(productDataResponse.getProductData());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "iap: onProductDataResponse: failed, should retry request");
                // No retry happens here; the manager is only told of the failure.
                this.iapManager.onItemDataResponseFailed();
                break;
        }
    }

    /**
     * Invoked once the call from getPurchaseUpdates is completed.
     * On a successful response, a response object is passed which contains the
     * list of the user's purchases and
     * a boolean flag indicating if there is more data about this user that you can retrieve
     * using an additional call of getPurchaseUpdates()
     *
     * If the response is successful, handleReceipt is called for each receipt;
     * if there are no receipts and no more data, the manager runs its purchase check.
     *
     * If the response fails, it is only logged.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.d(TAG, "iap: onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId() +
                ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus() +
                ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "iap: onPurchaseUpdatesResponse: succcess");
                boolean more = false;
                // more turns true for any receipt, so it means "something received or still to
                // come", not just another page.
                for (final Receipt r : purchaseUpdatesResponse.getReceipts())
                {
                    more = true;
                    this.iapManager.handleReceipt(r, purchaseUpdatesResponse.getUserData());
                    Log.d(TAG, "iap: onPurchaseUpdatesResponse: succcess 1");
                }

                if (purchaseUpdatesResponse.hasMore())
                {
                    more = true;
                    // Fetches the next page; its response comes back into this same method.
                    PurchasingService.getPurchaseUpdates(false);
                    Log.d(TAG, "iap: onPurchaseUpdatesResponse: succcess 2");

                }

                // purchaseCheck runs only on a page with zero receipts and hasMore false. With a
                // first page of 2 receipts and hasMore true, then an empty final page, only the
                // second response calls it. A single page with 1 receipt never calls it.
                if (!more)
                {
                    this.iapManager.purchaseCheck();
                }
                
                Log.d(TAG, "iap: onPurchaseUpdatesResponse: succcess 3");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // Failure is only logged; no new request is made.
                Log.d(TAG, "iap: onPurchaseUpdatesResponse: failed, should retry request");
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(TAG, "iap: onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            // Success only logs the user data; nothing is stored.
            case SUCCESSFUL:
                Log.d(TAG, "iap: onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "iap: onUserDataResponse failed, status code is " + status);
                // A failed user data lookup is reported to the manager as a cancelled purchase.
                this.iapManager.purchaseFailedCancelled();
                break;
        }
    }
}
