/*
 * Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics.HitBuilders): a
 * built hit is the map of its type and the fields set on it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Built hits key their fields by plain names such as "hitType" and "transactionId", unlike Google
 * Analytics, which keys them by Measurement Protocol parameters such as "&t" and "&ti".
 */
public class HitBuilders {
	private HitBuilders() {}

	@SuppressWarnings("unchecked")
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mFields = new HashMap<String, String>();

		HitBuilder(String hitType) {
			mFields.put("hitType", hitType);
		}

		T set(String name, Object value) {
			mFields.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mFields);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			super("appview");
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String id) {
			return set("transactionId", id);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("revenue", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tax", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("shipping", shipping);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			return set("currencyCode", currencyCode);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String id) {
			return set("transactionId", id);
		}

		public ItemBuilder setName(String name) {
			return set("name", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("sku", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("category", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("price", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("quantity", quantity);
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			return set("currencyCode", currencyCode);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setCategory(String category) {
			return set("category", category);
		}

		public TimingBuilder setValue(long value) {
			return set("value", value);
		}

		public TimingBuilder setVariable(String variable) {
			return set("variable", variable);
		}
	}
}
