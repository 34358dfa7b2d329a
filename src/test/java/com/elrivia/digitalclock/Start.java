package com.elrivia.digitalclock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: Robolectric is the device here. It sends the sticky battery broadcast that
 * every device has, launches MainActivity, lets its Timer tick for -Dseconds of real time and
 * saves the window to -Dpicture. Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Plays the device's part with the sticky battery broadcast, then launches MainActivity. */
	static ActivityController<MainActivity> launch(int level, int scale) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = launch(Integer.getInteger("battery.level", 80), Integer.getInteger("battery.scale", 100));
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		View window = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File picture = new File(System.getProperty("picture", "target/clock.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
		System.out.println("Clock screen saved to " + picture);
	}
}
