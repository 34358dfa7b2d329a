package com.android.billingclient.api;

/* Stand-in for Google Play Billing (com.android.billingclient:billing), which binds to the Play Store app: see BillingClient. */
public final class ProductDetails {
	private final String productId;

	ProductDetails(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
