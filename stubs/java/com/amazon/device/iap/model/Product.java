/*
 * Stand-in for Amazon's In-App Purchasing product (com.amazon.device.iap.model.Product): one SKU of
 * the catalogue with its displayed price.
 */
package com.amazon.device.iap.model;

public final class Product {
	private final String sku;
	private final String price;

	public Product(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
