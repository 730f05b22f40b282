/*
 * Sends ad requests through ServerRequestTask and checks both sides: the JSON body recorded at
 * /api/v2 and the AdResponse parsed from the answer. request blocks until the listener reports
 * success or failure, storing the result in fields that the tests then read.
 */
package c1x.lib.adhive.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.AdTestSupport;
import c1x.lib.adhive.dao.enums.ADFormat;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.threads.ServerRequestTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdHiveApplication.class)
public class AdRequestResponseTest extends AdTestSupport {

	private AdResponse response;
	private boolean failed;

	/**
	 * Runs a single request for the given size and waits until one of the two result callbacks has
	 * fired; onAdFetching is ignored.
	 */
	private void request(AdSize size) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		new ServerRequestTask(context, new ServerRequestListener() {
			public void onSuccess(AdResponse adResponse) { response = adResponse; }
			public void onFaliure() { failed = true; }
			public void onAdFetching() { }
		}).execute(new AdRequest.Builder().adSize(size).build().getServerRequest(context));
		await(() -> response != null || failed);
	}

	@Test
	public void bannerRequestCarriesSizeCodesAndUserAttributes() throws Exception {
		// User attributes set on the application before the request must appear in the placement's
		// properties.
		AdHiveApplication.setEmail("jane@example.com");
		AdHiveApplication.setGender(false);

		request(AdSize._320x50);

		JSONObject placement = (JSONObject) ((JSONArray) ((JSONObject) new JSONParser()
				.parse(server.bodies("/api/v2").get(0))).get("placements")).get(0);
		// The 320x50 size is sent as ad type code 23 in the placement's adTypes array.
		assertEquals("[23]", placement.get("adTypes").toString());
		assertEquals("test-app-key", placement.get("siteId"));
		JSONObject properties = (JSONObject) placement.get("properties");
		assertEquals("jane@example.com", properties.get("email"));
		// setGender(false) is sent as FEMALE.
		assertEquals("FEMALE", properties.get("gender"));

		Creative creative = response.getCreatives().get(0);
		assertEquals("Banner Title", creative.getTitle());
		assertEquals(ADFormat.BANNER, creative.getAdFormat());
		assertEquals(320, creative.getPrimaryImage().getWidth());
		assertEquals(50, creative.getPrimaryImage().getHeight());
		// Handling the response also sends exactly one impression request for this creative.
		assertEquals(server.url("/click/101"), response.getRedirectURL());
		assertEquals(1, server.bodies("/impression/101").size());
	}

	@Test
	public void sizeThatNothingServesEndsInFailure() throws Exception {
		// The server serves nothing for this size, so the listener reports failure after one
		// decision request and no impression is sent.
		request(AdSize._480x32);

		assertTrue(failed);
		assertEquals(1, server.bodies("/api/v2").size());
		assertEquals(0, server.bodies("/impression").size());
	}
}
