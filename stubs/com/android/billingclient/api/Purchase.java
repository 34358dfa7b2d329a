package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/* Stand-in for Google Play Billing (com.android.billingclient:billing), which binds to the Play Store app: see BillingClient. */
public final class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final JSONObject json;

	/** jsonPurchaseInfo holds productId, purchaseState, purchaseToken and acknowledged. */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		json = new JSONObject(jsonPurchaseInfo);
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public List<String> getProducts() {
		return Collections.singletonList(json.optString("productId"));
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged");
	}
}
