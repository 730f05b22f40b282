/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: the listener
 * through which the backfill views report, with only the callbacks this library overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
