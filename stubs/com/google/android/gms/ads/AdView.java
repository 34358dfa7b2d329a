package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms:play-services-ads), which
 * needs Google's ad servers. Once loaded it shows a plain placeholder banner with the word "Ad",
 * sized by setAdSize.
 */
public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setVisibility(INVISIBLE);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new FrameLayout.LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER_HORIZONTAL));
	}

	public void loadAd(AdRequest adRequest) {
		setVisibility(VISIBLE);
	}

	public void destroy() {
	}
}
