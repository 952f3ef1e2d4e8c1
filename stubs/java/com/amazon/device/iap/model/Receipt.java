/*
 * Stand-in for Amazon's In-App Purchasing receipt (com.amazon.device.iap.model.Receipt): the record
 * of one purchase of a SKU.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Amazon's Receipt, this stub has no product type, cancel date or getPurchaseDate.
 */
public final class Receipt {
	private final String receiptId;
	private final String sku;
	private final long purchaseDate;

	public Receipt(String receiptId, String sku, long purchaseDate) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.purchaseDate = purchaseDate;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("receiptId", receiptId);
			json.put("sku", sku);
			json.put("purchaseDate", purchaseDate);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
