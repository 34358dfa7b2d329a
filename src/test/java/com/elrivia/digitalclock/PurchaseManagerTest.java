/*
 * Runs PurchaseManager against the BillingClient of these tests, idling the main looper so that
 * its posted answers arrive.
 */
package com.elrivia.digitalclock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final PurchaseManager manager = PurchaseManager.getInstance();

	@Test
	public void readyOnlyOnceBillingAnswersAndUnpaid() {
		manager.start(context);
		// The connection result is only posted, so nothing has answered yet.
		assertFalse(manager.isReady());
		// One idle runs the setup and then the purchase query that the setup posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.isReady());
		assertFalse(manager.isPurchased(context));
	}

	@Test
	public void onlyAPurchasedRemoveAdsCountsAndBillingHasTheLastWord() throws Exception {
		manager.start(context);
		shadowOf(Looper.getMainLooper()).idle();
		manager.onPurchasesUpdated(AppTestBase.ok(), AppTestBase.purchase(Purchase.PurchaseState.PENDING));
		assertFalse(manager.isPurchased(context));
		AppTestBase.pay();
		assertTrue(manager.isPurchased(context));
		// A new start queries again; no owned purchase comes back, so the stored true is
		// overwritten with false.
		manager.start(context);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.isPurchased(context));
	}
}
