/*
 * One shared instance tracks whether the remove-ads product is owned. start must run first: it
 * stores the application context that setPurchased writes through, and it builds the billingClient
 * that doPurchase and acknowledgement use. Once connected, start queries owned in-app purchases
 * and writes the result, true or false. A flow launched by doPurchase reports back to
 * onPurchasesUpdated, which can only write true. Both paths count and acknowledge purchases
 * through handlePurchases.
 */
package com.elrivia.digitalclock;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the remove-ads purchase over Google Play Billing. What billing reports is recorded in the
 * app's preferences, so isPurchased answers at once on every tick.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
	/**
	 * Serves both as the product id sought in purchases and as the preference key that records the
	 * result.
	 */
	static final String REMOVE_ADS = "com.elrivia.digitalclock.remove_ads";
	/**
	 * Created when the class loads, so every caller shares one client, one context and one ready
	 * flag.
	 */
	private static final PurchaseManager instance = new PurchaseManager();
	private BillingClient billingClient;
	private Context appContext;
	private boolean ready = false;

	public static PurchaseManager getInstance() {
		return instance;
	}

	/**
	 * Connects to billing; once connected, the purchases already owned are asked for, and only
	 * their answer makes the manager ready.
	 */
	public void start(Context context) {
		appContext = context.getApplicationContext();
		// A repeated start resets ready, so isReady stays false until the new client's purchase
		// query answers.
		ready = false;
		billingClient = BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					return;
				}
				QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
				billingClient.queryPurchasesAsync(params, (result, purchases) -> {
					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// Writes false too when no owned remove-ads purchase comes back; this is
						// the only place an earlier true is cleared.
						setPurchased(handlePurchases(purchases));
					}
					// Set even when the query fails; the preference then keeps what it held.
					ready = true;
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				ready = false;
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Reads only the preference, so it works before start; false if nothing was ever written.
	 */
	public boolean isPurchased(Context context) {
		return context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(REMOVE_ADS, false);
	}

	public void doPurchase(Activity activity, String productId) {
		QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
				.setProductId(productId)
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build();
		// A failed lookup or an unknown product id ends silently, with no flow launched.
		billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
				return;
			}
			BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetailsList.get(0))
					.build();
			// The outcome arrives later through onPurchasesUpdated.
			billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productParams)).build());
		});
	}

	/**
	 * Billing's answer to a purchase flow. Only a new purchase is recorded here; a cancelled flow
	 * changes nothing.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A pending purchase makes handlePurchases return false, so nothing is written.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && handlePurchases(purchases)) {
			setPurchased(true);
		}
	}

	/**
	 * Acknowledges each purchased remove-ads purchase that is not yet, and says whether there was
	 * one. A pending purchase does not count.
	 */
	private boolean handlePurchases(List<Purchase> purchases) {
		boolean removeAds = false;
		// The loop goes on past the first match, so every counted purchase is acknowledged; the
		// acknowledgement's result is not looked at.
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(REMOVE_ADS)) {
				removeAds = true;
				if (!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
					billingClient.acknowledgePurchase(params, result -> {
					});
				}
			}
		}
		return removeAds;
	}

	private void setPurchased(boolean purchased) {
		// apply changes the in-memory preferences at once and writes to disk later, so isPurchased
		// sees the value immediately.
		appContext.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(REMOVE_ADS, purchased).apply();
	}
}
