package com.solnora.ozwonder.GooglePlayBillingUtils;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: the listed products' details and the purchases owned. */
public class Inventory {
	/**
	 * Both maps are keyed by SKU, so a product has at most one details entry and one owned
	 * purchase.
	 */
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The product's details, or null when the store does not know the SKU. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** The owned purchase of the product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * A second entry for the same SKU replaces the first.
	 */
	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
