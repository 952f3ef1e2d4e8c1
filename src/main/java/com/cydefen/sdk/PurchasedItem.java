package com.cydefen.sdk;

/**
 * A store purchase to validate: the product id with the store's receipt and signature.
 */
public class PurchasedItem {
    private final String itemId;
    private final String receipt;
    private final String signature;

    /**
     * Keeps the three strings as given; nothing here checks them for null or format.
     */
    public PurchasedItem(String itemId, String receipt, String signature) {
        this.itemId = itemId;
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getItemId() {
        return itemId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
