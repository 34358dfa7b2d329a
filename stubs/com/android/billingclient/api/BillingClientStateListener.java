package com.android.billingclient.api;

/* Stand-in for Google Play Billing (com.android.billingclient:billing), which binds to the Play Store app: see BillingClient. */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);
	void onBillingServiceDisconnected();
}
