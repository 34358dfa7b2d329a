package com.google.android.ump;

/* Stand-in for the User Messaging Platform (com.google.android.ump), which is not served: see ConsentInformation. */
public final class ConsentRequestParameters {
	public static final class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
