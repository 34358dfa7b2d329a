package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/* Stand-in for the User Messaging Platform (com.google.android.ump), which is not served: see ConsentInformation. */
public final class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	private final Context context;

	ConsentForm(Context context) {
		this.context = context;
	}

	/** Showing the form gives consent; the form is then dismissed without an error. */
	public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
		ConsentInformation.prefs(context).edit().putBoolean(ConsentInformation.CONSENT_GIVEN, true).apply();
		onDismissed.onConsentFormDismissed(null);
	}
}
