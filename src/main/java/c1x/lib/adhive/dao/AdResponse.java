/*
 * Turns the ad server's JSON answer into one Creative per decision, fetching each creative's
 * images, and keeps the click and impression URLs of the first decision it reads. The constructor
 * parses the body, walks the "decisions" map and calls readCreative for each non-null entry, which
 * in turn calls fetchImage up to three times. An install creative also writes its conversion URL
 * into the CacheUtil cache as a side effect. Any image that fails to load fails the whole
 * constructor, so a response exists only with all of its images read.
 */
package c1x.lib.adhive.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import c1x.lib.adhive.dao.enums.ADFormat;
import c1x.lib.adhive.util.CacheUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The ad server's answer to a decision request: one creative per decision, with its images
 * fetched. Built on the background thread, since it reads the images from the network.
 */
public final class AdResponse {

	/**
	 * Filled in map iteration order by the constructor; never empty once the constructor returns.
	 */
	private final List<Creative> creatives = new ArrayList<Creative>();
	/**
	 * Taken from the first non-null decision only; later decisions add creatives but leave both
	 * URLs as they are.
	 */
	private String redirectURL;
	private String impressionURL;

	/**
	 * @throws IllegalStateException when the server made no decision at all
	 */
	public AdResponse(Context context, String responseBody) throws ParseException, IOException {
		// A body without a "decisions" object leaves this null, and the loop below cannot run on
		// it.
		JSONObject decisions = (JSONObject) ((JSONObject) new JSONParser().parse(responseBody))
				.get("decisions");
		// json-simple's JSONObject is a HashMap, so decisions come out in hash order rather than
		// in the order the server wrote them.
		for (Object value : decisions.values()) {
			// A placement the server made no decision for maps to null; it is skipped rather than
			// counted.
			if (value == null)
				continue;
			JSONObject decision = (JSONObject) value;
			// Checking redirectURL alone means a first decision without a "clickUrl" lets the next
			// decision overwrite both URLs.
			if (redirectURL == null) {
				redirectURL = (String) decision.get("clickUrl");
				impressionURL = (String) decision.get("impressionUrl");
			}
			creatives.add(readCreative(context, decision));
		}
		// Reached with an empty list when every decision was null or the map had no entries.
		if (creatives.isEmpty())
			throw new IllegalStateException("No decision in the response");
	}

	private Creative readCreative(Context context, JSONObject decision) throws IOException {
		// Only the first content of the decision is read; any further contents are ignored.
		JSONObject content = (JSONObject) ((JSONArray) decision.get("contents")).get(0);
		JSONObject data = (JSONObject) content.get("data");
		JSONObject customData = (JSONObject) data.get("customData");
		// Missing custom data is replaced by an empty object, so every lookup below simply yields
		// null.
		if (customData == null)
			customData = new JSONObject();
		// String.valueOf turns a missing "format" into the text "null" before ADFormat.fromString
		// sees it.
		ADFormat adFormat = ADFormat.fromString(String.valueOf(customData.get("format")));

		// An install creative leaves its conversion URL behind, to be fired once its package is
		// installed.
		JSONArray events = (JSONArray) decision.get("events");
		String packageName = (String) customData.get("packageName");
		// All three must hold: the INSTALL format, a package name and at least one event, whose
		// first URL is the one cached.
		if (adFormat == ADFormat.INSTALL && packageName != null && events != null && !events.isEmpty()) {
			CacheUtil cacheUtil = CacheUtil.getInstance(context);
			try {
				// Any failure while caching, including a missing or non-numeric "creativeId", is
				// printed and swallowed so the creative is still built.
				cacheUtil.openCache();
				cacheUtil.insertNewEvent(packageName, (String) ((JSONObject) events.get(0)).get("url"),
						((Number) decision.get("creativeId")).intValue());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when openCache itself threw.
				cacheUtil.closeCache();
			}
		}

		return new Creative(adFormat, (String) content.get("body"), (String) data.get("title"),
				(String) customData.get("description"), (String) customData.get("publisher"),
				(String) customData.get("price"), (String) customData.get("callToAction"),
				(String) customData.get("videoURL"), fetchImage((String) data.get("imageUrl")),
				fetchImage((String) customData.get("secondaryPortraitImageUrl")),
				fetchImage((String) customData.get("secondaryLandscapeImageUrl")));
	}

	/**
	 * Returns null for an absent URL; a network failure throws IOException up through readCreative
	 * to the constructor.
	 */
	private static Bitmap fetchImage(String url) throws IOException {
		if (url == null)
			return null;
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// Closed in finally so the stream is released even when decoding throws.
			in.close();
		}
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public String getImpressionURL() {
		return impressionURL;
	}
}
