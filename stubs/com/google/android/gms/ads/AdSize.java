package com.google.android.gms.ads;

import android.content.Context;

/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which needs Google's ad servers: see AdView. */
public final class AdSize {
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Width and height are in dp; the stand-in's anchored banner is 50 dp high. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, 50);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
