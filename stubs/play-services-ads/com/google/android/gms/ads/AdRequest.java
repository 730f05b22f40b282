/*
 * Stand-in for the Google Mobile Ads SDK: the request for a backfill interstitial. It carries
 * nothing; the stand-in ads never reach a network.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
