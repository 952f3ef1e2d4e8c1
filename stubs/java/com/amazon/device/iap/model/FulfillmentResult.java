/*
 * Stand-in for Amazon's In-App Purchasing fulfilment result
 * (com.amazon.device.iap.model.FulfillmentResult): what the app reports for a receipt.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	/**
	 * Only FULFILLED here; Amazon's enum also has UNAVAILABLE.
	 */
	FULFILLED
}
