/*
 * Stand-in for Amazon's In-App Purchasing user data (com.amazon.device.iap.model.UserData): the
 * signed-in Amazon user (null id when nobody is signed in) and the marketplace.
 */
package com.amazon.device.iap.model;

public final class UserData {
	private final String userId;
	private final String marketplace;

	public UserData(String userId, String marketplace) {
		this.userId = userId;
		this.marketplace = marketplace;
	}

	public String getUserId() {
		return userId;
	}

	public String getMarketplace() {
		return marketplace;
	}
}
