package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which needs Google's ad servers: see AdView. */
public final class MobileAds {
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}
}
