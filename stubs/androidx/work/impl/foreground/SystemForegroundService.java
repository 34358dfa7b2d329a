package androidx.work.impl.foreground;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for WorkManager's foreground service (androidx.work:work-runtime), which needs
 * WorkManager's whole runtime. It is a plain platform Service, so the androidx.tracing helper can
 * call Service.startForeground on it.
 */
public class SystemForegroundService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
