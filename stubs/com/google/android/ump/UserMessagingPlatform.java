package com.google.android.ump;

import android.content.Context;

/* Stand-in for the User Messaging Platform (com.google.android.ump), which is not served: see ConsentInformation. */
public final class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	/**
	 * Never fails here; the real platform loads the form over the network.
	 */
	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
		onSuccess.onConsentFormLoadSuccess(new ConsentForm(context));
	}
}
