package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the User Messaging Platform (com.google.android.ump), which is not served. It
 * answers as for a user who must consent: consent required and a form available until the form
 * has been shown; showing the form gives consent, which is kept like the real platform keeps it.
 */
public final class ConsentInformation {
	public enum ConsentStatus {
		REQUIRED, NOT_REQUIRED, OBTAINED
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	static final String CONSENT_GIVEN = "consentGiven";
	private final SharedPreferences prefs;

	ConsentInformation(Context context) {
		prefs = prefs(context);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("UserMessagingPlatform", Context.MODE_PRIVATE);
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		onSuccess.onConsentInfoUpdateSuccess();
	}

	public ConsentStatus getConsentStatus() {
		return prefs.getBoolean(CONSENT_GIVEN, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
	}

	public boolean isConsentFormAvailable() {
		return getConsentStatus() == ConsentStatus.REQUIRED;
	}
}
