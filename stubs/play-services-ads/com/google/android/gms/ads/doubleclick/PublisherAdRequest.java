/*
 * Stand-in for the Google Mobile Ads SDK: the request a backfill banner loads. It carries
 * nothing; the stand-in ads never reach a network.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
