package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which needs Google's ad servers: see AdView. */
public final class AdManagerAdRequest extends AdRequest {
	public static final class Builder {
		public AdManagerAdRequest build() {
			return new AdManagerAdRequest();
		}
	}
}
