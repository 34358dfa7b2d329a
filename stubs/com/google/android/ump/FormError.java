package com.google.android.ump;

/* Stand-in for the User Messaging Platform (com.google.android.ump), which is not served: see ConsentInformation. */
public final class FormError {
	private final String message;

	FormError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
