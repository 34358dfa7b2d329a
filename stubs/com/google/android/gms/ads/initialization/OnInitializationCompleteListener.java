package com.google.android.gms.ads.initialization;

/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which needs Google's ad servers: see AdView. */
public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
