/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: a backfill banner
 * view. It loads when an ad unit id is set (a plain solid placeholder of the requested size then
 * shows) and fails with error 1 when none is; results are posted to the main looper, after
 * loadAd returns. No ad is fetched.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class PublisherAdView extends View {

	private String adUnitId;
	private AdListener adListener;
	private AdSize adSize;
	private boolean destroyed;

	public PublisherAdView(Context context) {
		super(context);
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdSizes(AdSize... adSizes) {
		adSize = adSizes[0];
	}

	public void loadAd(PublisherAdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed)
					return;
				// A missing id gives error 1 in this stub; the real view throws
				// IllegalStateException instead.
				if (adUnitId != null) {
					setBackgroundColor(Color.rgb(255, 193, 7));
					setMinimumWidth((int) (adSize.getWidth() * getResources().getDisplayMetrics().density));
					setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
					if (adListener != null)
						adListener.onAdLoaded();
				} else if (adListener != null) {
					adListener.onAdFailedToLoad(1);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
