/*
 * Drives the ad banner through the consent dialog and a remove-ads purchase, advancing the main
 * looper by hand so that delayed and posted work runs only when the test says.
 */
package com.elrivia.digitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class AdsTest extends AppTestBase {
	@Test
	public void consentDialogFiveSecondsAfterCheckThenBanner() throws Exception {
		launch(80, 100);
		// No dialog yet: the consent dialog waits on the looper clock, which only consentToAds
		// moves on.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		FrameLayout container = consentToAds();
		assertEquals(View.VISIBLE, container.getVisibility());
		assertTrue(container.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
	}

	@Test
	public void purchaseWhileSettingsOpenRemovesBanner() throws Exception {
		launch(80, 100);
		FrameLayout container = consentToAds();
		openSettings().findViewById(R.id.buttonRemoveAds).performClick();
		tick();
		// The BillingClient here answers the flow by starting an activity with ACTION_PURCHASE and
		// the product id as an extra.
		Intent purchase = shadowOf(activity).getNextStartedActivity();
		assertEquals(BillingClient.ACTION_PURCHASE, purchase.getAction());
		assertEquals(PurchaseManager.REMOVE_ADS, purchase.getStringExtra("productId"));
		// That flow ends USER_CANCELED, so the banner is still there.
		assertEquals(1, container.getChildCount());
		// Feeds a purchased remove-ads straight to onPurchasesUpdated; the tick after it takes the
		// banner away.
		pay();
		tick();
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(0, container.getChildCount());
	}

	private FrameLayout consentToAds() throws Exception {
		// Moves the main looper's clock on by five seconds and runs what was delayed until then.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(consent.isShowing());
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.ad_view_container);
	}
}
