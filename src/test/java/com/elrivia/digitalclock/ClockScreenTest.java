/*
 * Checks the clock screen after launch: the drawn time and background, immersive system bars, the
 * screen-on flag, the battery gauge, the tap toggle, and that the Timer follows pause and resume.
 */
package com.elrivia.digitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;

public class ClockScreenTest extends AppTestBase {
	/**
	 * Compared for equality, so any other system UI flag set alongside these fails the tests.
	 */
	private static final int FULLSCREEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	@Test
	public void launchShowsTwelveHourTimeRedOnBlackFullScreen() throws Exception {
		launch(80, 100);
		assertShowsTime(false, Color.RED);
		// A bottom-left pixel away from the digits, taken as the background.
		assertEquals(Color.BLACK, clock().getPixel(1, clock().getHeight() - 1));
		assertEquals(FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void timerStopsOnPauseAndStartsOnResume() throws Exception {
		launch(80, 100);
		controller.pause();
		Thread.sleep(600);
		// The looper is still idle 600 ms after pause, so no tick was posted; after resume, one
		// arrives within the same wait.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		controller.resume();
		Thread.sleep(600);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void batteryGaugeShowsLevelTopRight() throws Exception {
		// Level 20 of scale 50 is the 40% the gauge shows.
		launch(20, 50);
		Bitmap bitmap = clock();
		// The gauge is 120 x 54 at x 680 on this 800 px clock; " 40%" has its '4' in the second cell.
		assertEquals('4', readDigit(bitmap, 716, 10, 20, 32, 4, Color.RED));
		// SettingsTest reads this same point to follow the gauge's colour after each setting.
		assertEquals(Color.RED, bitmap.getPixel(790, 27));
		assertEquals(Color.BLACK, bitmap.getPixel(700, 27));
	}

	@Test
	public void tapTogglesSettingsButtonAndSystemBars() throws Exception {
		launch(80, 100);
		View clockView = activity.findViewById(R.id.imageViewClock);
		View settingsButton = activity.findViewById(R.id.imageButtonSettings);
		clockView.performClick();
		assertEquals(View.VISIBLE, settingsButton.getVisibility());
		// The first tap clears every system UI flag; the second restores exactly FULLSCREEN.
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
		clockView.performClick();
		assertEquals(View.GONE, settingsButton.getVisibility());
		assertEquals(FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
	}
}
