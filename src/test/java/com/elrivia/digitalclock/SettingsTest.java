/*
 * Checks each control of the settings dialog, opened by tapping the clock and then the settings
 * button, by what the next tick draws or what the activity starts.
 */
package com.elrivia.digitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Test;

public class SettingsTest extends AppTestBase {
	@Test
	public void colourButtonColoursDigitsAndSettingsButton() throws Exception {
		launch(80, 100);
		Button green = openSettings().findViewById(R.id.buttonGreen);
		// The colour button's own background is the colour it sets.
		assertEquals(Color.GREEN, ((GradientDrawable) green.getBackground()).getColor().getDefaultColor());
		green.performClick();
		assertShowsTime(false, Color.GREEN);
		ImageButton settingsButton = activity.findViewById(R.id.imageButtonSettings);
		// The settings button is tinted to the digits' colour with SRC_ATOP.
		assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), settingsButton.getColorFilter());
	}

	@Test
	public void checkBoxesChangeTheNextTick() throws Exception {
		launch(80, 100);
		Dialog settings = openSettings();
		// Each click toggles from whatever the previous step left, so these steps depend on their
		// order; each is read on the following tick.
		settings.findViewById(R.id.checkBox24hour).performClick();
		assertShowsTime(true, Color.RED);
		// x 790, y 27 lies inside the battery gauge, and it stays red in 24-hour mode.
		assertEquals(Color.RED, clock().getPixel(790, 27));
		settings.findViewById(R.id.checkBoxBattery).performClick();
		tick();
		// With the battery box toggled, the point reads black.
		assertEquals(Color.BLACK, clock().getPixel(790, 27));
		settings.findViewById(R.id.checkBoxNightLight).performClick();
		tick();
		// With night light on, both that point and the window background read white.
		assertEquals(Color.WHITE, clock().getPixel(790, 27));
		assertEquals(Color.WHITE, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
	}

	@Test
	public void showWhenLockedAppliesNowAndAtEveryStart() throws Exception {
		launch(80, 100);
		// The device is reported locked before the box is ticked.
		shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		openSettings().findViewById(R.id.checkBoxShowWhenLocked).performClick();
		assertTrue(shadowOf(activity).getShowWhenLocked() && shadowOf(activity).getTurnScreenOn());
		// Closing and launching again checks that a fresh activity sets both flags too.
		close();
		launch(80, 100);
		assertTrue(shadowOf(activity).getShowWhenLocked() && shadowOf(activity).getTurnScreenOn());
	}

	@Test
	public void unpaidGetProOpensDeveloperPage() throws Exception {
		launch(80, 100);
		Dialog settings = openSettings();
		// Unpaid: the remove-ads button shows and the rate button is hidden.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.buttonRemoveAds).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.buttonRate).getVisibility());
		settings.findViewById(R.id.buttonGetPro).performClick();
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void paidShowsMoreFromDeveloperAndRateAfterSevenDays() throws Exception {
		launch(80, 100);
		pay();
		// One day in milliseconds: 86,400,000.
		long day = 24 * 60 * 60 * 1000L;
		PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// Six days since install keeps the rate button hidden and eight days shows it, so the
		// app's cut-off lies between the two.
		installed.firstInstallTime = System.currentTimeMillis() - 6 * day;
		Dialog settings = openSettings();
		assertEquals("More from developer", ((Button) settings.findViewById(R.id.buttonGetPro)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.buttonRemoveAds).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.buttonRate).getVisibility());
		installed.firstInstallTime = System.currentTimeMillis() - 8 * day;
		// The dialog is opened again, so what it shows follows the new install time.
		settings = openSettings();
		settings.findViewById(R.id.buttonRate).performClick();
		// Rating goes to the Play Store through a market URI for this package.
		assertEquals(Uri.parse("market://details?id=com.elrivia.digitalclock"), shadowOf(activity).getNextStartedActivity().getData());
	}
}
