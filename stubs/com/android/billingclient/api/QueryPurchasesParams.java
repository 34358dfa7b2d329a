package com.android.billingclient.api;

/* Stand-in for Google Play Billing (com.android.billingclient:billing), which binds to the Play Store app: see BillingClient. */
public final class QueryPurchasesParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
