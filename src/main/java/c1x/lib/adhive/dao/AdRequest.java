package c1x.lib.adhive.dao;

import android.content.Context;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.util.PreferencesUtil;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The sizes an ad is asked for, turned into the decision request the ad server answers.
 */
public final class AdRequest {

	private final List<AdSize> adSizes;

	private AdRequest(List<AdSize> adSizes) {
		// The sizes are copied, so a later Builder.adSize call does not change a request that was
		// already built, and the list cannot be changed through getAdSizes.
		this.adSizes = Collections.unmodifiableList(new ArrayList<AdSize>(adSizes));
	}

	/**
	 * @return the requested sizes, in the order they were added
	 */
	public List<AdSize> getAdSizes() {
		return adSizes;
	}

	/**
	 * Builds the decision request: one placement for the app key, asking for the size codes in
	 * order, with the user attributes stored through AdHiveApplication as its properties.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getServerRequest(Context context) {
		// The size codes keep the order they were added, and duplicates are kept. A request with
		// no sizes sends an empty adTypes array.
		JSONArray adTypes = new JSONArray();
		for (AdSize adSize : adSizes)
			adTypes.add(adSize.getSizeCode());

		JSONObject properties = new JSONObject();
		Map<String, ?> attributes = new PreferencesUtil(context).getAllAttributes();
		// When no attributes are stored, the properties object is sent empty instead of failing.
		if (attributes != null)
			properties.putAll(attributes);

		JSONObject placement = new JSONObject();
		placement.put("divName", "adhive");
		placement.put("siteId", AdHiveApplication.getKey());
		placement.put("adTypes", adTypes);
		placement.put("properties", properties);

		JSONArray placements = new JSONArray();
		placements.add(placement);
		JSONObject request = new JSONObject();
		request.put("placements", placements);
		return request;
	}

	/**
	 * @return the request builder of the backfill banner
	 */
	public PublisherAdRequest.Builder getDFPServerRequest(Context context) {
		return new PublisherAdRequest.Builder();
	}

	public static final class Builder {

		private final List<AdSize> adSizes = new ArrayList<AdSize>();

		public Builder adSize(AdSize adSize) {
			adSizes.add(adSize);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(adSizes);
		}
	}
}
