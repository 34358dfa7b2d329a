package com.google.android.gms.ads;

/* Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which needs Google's ad servers: see AdView. */
public class AdRequest {
}
