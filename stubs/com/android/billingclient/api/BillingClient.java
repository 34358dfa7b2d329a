package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client (com.android.billingclient:billing), which binds to the
 * Play Store app that these machines lack. It connects at once, owns no purchases, knows every
 * product it is asked for, opens the purchase screen and answers every purchase flow unpaid
 * (USER_CANCELED). Like the real client, it answers on the main thread.
 */
public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	public static final String ACTION_PURCHASE = "com.android.billingclient.api.PURCHASE";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesUpdatedListener;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	/**
	 * The context is ignored, unlike the real client, which binds to Play through it.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * Never calls onBillingServiceDisconnected, which the real client calls when its service
	 * connection drops.
	 */
	public void startConnection(BillingClientStateListener listener) {
		mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	/**
	 * The product type is ignored.
	 */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			details.add(new ProductDetails(product.productId));
		}
		mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
		activity.startActivity(new Intent(ACTION_PURCHASE).putExtra("productId", details.getProductId()));
		mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), Collections.emptyList()));
		return result(BillingResponseCode.OK);
	}

	/**
	 * Ignores the token and answers OK without asking Play, whereas the real client acknowledges
	 * on Play's side.
	 */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
	}

	private static BillingResult result(int responseCode) {
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
