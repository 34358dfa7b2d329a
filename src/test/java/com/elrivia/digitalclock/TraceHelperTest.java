/*
 * Calls the static helpers of Trace$$ExternalSyntheticApiModelOutline0 directly under Robolectric
 * and checks what each builds or sets: request and config builders, a content trigger URI, the
 * display-cutout mode of window parameters, and starting a service in the foreground.
 */
package com.elrivia.digitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.view.WindowManager;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;
import androidx.work.impl.foreground.SystemForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceHelperTest {
	@Test
	public void buildersTriggerUriAndCutoutMode() {
		// Only non-null results are checked for the two builders.
		assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newGetTopicsRequestBuilder().build());
		assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newTracingConfigBuilder().build());
		Uri uri = Uri.parse("content://media");
		JobInfo.TriggerContentUri trigger = Trace$$ExternalSyntheticApiModelOutline0.newTriggerContentUri(uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
		// The URI and flag given come back unchanged from the trigger.
		assertEquals(uri, trigger.getUri());
		assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, trigger.getFlags());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Trace$$ExternalSyntheticApiModelOutline0.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		// The helper writes the mode into the params' public field.
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
	}

	@Test
	public void startForegroundWithType() {
		// SystemForegroundService is a plain Service here; Robolectric builds it and runs
		// onCreate.
		SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).create().get();
		Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "work").build();
		Trace$$ExternalSyntheticApiModelOutline0.startForeground(service, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		// Robolectric's shadow records the id and notification passed to startForeground; the
		// service type is not checked.
		assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(notification, shadowOf(service).getLastForegroundNotification());
	}
}
