/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: a backfill
 * interstitial that loads when an ad unit id is set and fails with error 1 when none is. Results
 * are posted to the main looper, after loadAd returns, as the real SDK reports them. No ad is
 * fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A missing id gives error 1 in this stub; the real SDK throws instead.
				loaded = adUnitId != null;
				if (adListener == null)
					return;
				if (loaded)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(1);
			}
		});
	}

	public void show() {
		if (loaded && adListener != null)
			adListener.onAdOpened();
	}
}
