/*
 * Holds one creative as read by AdResponse: its format, its texts, an optional video URL and up to
 * three decoded bitmaps. It is immutable, and its constructor is package-private, so only code in
 * the dao package, such as AdResponse, creates it. Any text or image may be null when the decision
 * left that field out.
 */
package c1x.lib.adhive.dao;

import android.graphics.Bitmap;

import c1x.lib.adhive.dao.enums.ADFormat;

/**
 * One creative of a decision: its texts, its format and the images fetched for it.
 */
public final class Creative {

	private final ADFormat adFormat;
	private final String body;
	private final String title;
	private final String description;
	private final String publisher;
	private final String price;
	private final String callToAction;
	private final String videoURL;
	/**
	 * Null when the decision had no "imageUrl", or when the image could not be decoded.
	 */
	private final Bitmap primaryImage;
	/**
	 * Comes from the custom data's "secondaryPortraitImageUrl"; null when that key is absent.
	 */
	private final Bitmap secondaryPortraitImage;
	/**
	 * Comes from "secondaryLandscapeImageUrl" in the custom data; null when that key is absent.
	 */
	private final Bitmap secondaryLandscapeImage;

	/**
	 * Arguments are positional and several share a type, so a swapped pair of Strings or Bitmaps
	 * would compile silently.
	 */
	Creative(ADFormat adFormat, String body, String title, String description, String publisher,
			String price, String callToAction, String videoURL, Bitmap primaryImage,
			Bitmap secondaryPortraitImage, Bitmap secondaryLandscapeImage) {
		this.adFormat = adFormat;
		this.body = body;
		this.title = title;
		this.description = description;
		this.publisher = publisher;
		this.price = price;
		this.callToAction = callToAction;
		this.videoURL = videoURL;
		this.primaryImage = primaryImage;
		this.secondaryPortraitImage = secondaryPortraitImage;
		this.secondaryLandscapeImage = secondaryLandscapeImage;
	}

	public ADFormat getAdFormat() {
		return adFormat;
	}

	public String getBody() {
		return body;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPrice() {
		return price;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public Bitmap getPrimaryImage() {
		return primaryImage;
	}

	public Bitmap getSecondaryPortraitImage() {
		return secondaryPortraitImage;
	}

	public Bitmap getSecondaryLandscapeImage() {
		return secondaryLandscapeImage;
	}
}
