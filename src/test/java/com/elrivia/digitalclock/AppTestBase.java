/*
 * launch sends the battery broadcast through Start, builds MainActivity and runs one tick; close
 * tears the activity down after each test. tick sleeps in real time so the app's Timer can post,
 * then idles the main looper. readTime cuts the clock bitmap into four cells, and readDigit
 * matches seven sampled points per cell against SEGMENTS. pay, ok and purchase feed billing
 * answers straight to PurchaseManager.
 */
package com.elrivia.digitalclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Launches MainActivity as the start does and reads what its ticks draw. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Segments a, b, c, d, e, f, g of the digits 0 to 9. */
	private static final List<String> SEGMENTS = Arrays.asList("1111110", "0110000", "1101101", "1111001", "0110011", "1011011", "1011111", "1110000", "1111111", "1111011");
	ActivityController<MainActivity> controller;
	MainActivity activity;

	void launch(int level, int scale) throws InterruptedException {
		controller = Start.launch(level, scale);
		activity = controller.get();
		tick();
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Lets the app's Timer post at least one tick, and runs it. */
	static void tick() throws InterruptedException {
		// A real sleep is needed because the Timer runs on its own thread in real time.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap clock() {
		ImageView clockView = activity.findViewById(R.id.imageViewClock);
		return ((BitmapDrawable) clockView.getDrawable()).getBitmap();
	}

	Dialog openSettings() {
		activity.findViewById(R.id.imageViewClock).performClick();
		activity.findViewById(R.id.imageButtonSettings).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void pay() throws JSONException {
		// Calls the listener directly; setPurchased needs the context stored by
		// PurchaseManager.start, so start must have run.
		PurchaseManager.getInstance().onPurchasesUpdated(ok(), purchase(Purchase.PurchaseState.PURCHASED));
	}

	static BillingResult ok() {
		return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
	}

	static List<Purchase> purchase(int state) throws JSONException {
		// With no acknowledged field, the purchase reads as unacknowledged, so handlePurchases
		// acknowledges it.
		return Collections.singletonList(new Purchase("{\"productId\":\"" + PurchaseManager.REMOVE_ADS + "\",\"purchaseState\":" + state + "}", ""));
	}

	/** Checks that the next tick draws the current HH:MM in the given colour, retried once over a minute's turn. */
	void assertShowsTime(boolean use24hour, int color) throws InterruptedException {
		for (int attempt = 0; ; attempt++) {
			String before = now(use24hour);
			tick();
			String shown = readTime(use24hour, color);
			// If the minute turned during the tick, the first try is discarded; the second is
			// asserted regardless.
			if (before.equals(now(use24hour)) || attempt > 0) {
				assertEquals(before, shown);
				return;
			}
		}
	}

	private static String now(boolean use24hour) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR is 0 at twelve o'clock, which is shown as 12; %2d pads with a space, so
		// 9:07 gives " 907", whose blank cell reads as ' '.
		int hour = use24hour ? calendar.get(Calendar.HOUR_OF_DAY) : (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
		return String.format(Locale.US, "%2d%02d", hour, calendar.get(Calendar.MINUTE));
	}

	/** Reads HHMM off the clock, its cells laid out independently of refreshScreen's code. */
	private String readTime(boolean use24hour, int color) {
		Bitmap bitmap = clock();
		// On the 800 px clock in twelve-hour mode: digitWidth 36, spacing 18, colon 60, segment
		// 24, step 150, left -96 and minutes 246. The cells therefore start at -96, 54, 246 and
		// 396, each 132 wide.
		int digitWidth = bitmap.getWidth() / 22;
		if (use24hour) {
			digitWidth = (int) (digitWidth * 0.89);
		}
		int spacing = digitWidth / 2, colon = digitWidth * 5 / 3, segment = digitWidth * 2 / 3;
		int step = digitWidth * 2 + colon + spacing;
		int left = use24hour ? 0 : -(colon + digitWidth);
		int minutes = left + 2 * step + segment + spacing;
		String text = "";
		for (int cellLeft : new int[] {left, left + step, minutes, minutes + step}) {
			text += readDigit(bitmap, cellLeft, 0, step - spacing, bitmap.getHeight(), segment, color);
		}
		return text;
	}

	/** The seven-segment glyph in a cell: ' ' when no segment is lit, '?' for no digit. */
	static char readDigit(Bitmap bitmap, int left, int top, int width, int height, int segment, int color) {
		int inset = segment / 2, w = width - segment, h = height - segment;
		// The points run a to g as in SEGMENTS: top, upper right, lower right, bottom, lower left,
		// upper left, middle; inset keeps them inside the strokes.
		int[][] points = {{w / 2, 0}, {w, h / 4}, {w, h * 3 / 4}, {w / 2, h}, {0, h * 3 / 4}, {0, h / 4}, {w / 2, h / 2}};
		String lit = "";
		for (int[] point : points) {
			int x = left + inset + point[0];
			// A negative x counts as unlit, since getPixel throws outside the bitmap. In the cell
			// at -96 the left points fall at -84, while a leading 1's right points at 24 are still
			// read.
			lit += x >= 0 && bitmap.getPixel(x, top + inset + point[1]) == color ? '1' : '0';
		}
		int digit = SEGMENTS.indexOf(lit);
		return digit >= 0 ? (char) ('0' + digit) : lit.contains("1") ? '?' : ' ';
	}
}
