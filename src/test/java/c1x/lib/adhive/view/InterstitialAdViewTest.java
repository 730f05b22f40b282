/*
 * Checks InterstitialAdView, which loads a creative and then starts AdActivity to show it. The
 * show helper loads, waits for onAdLoaded, takes the intent the host started and builds AdActivity
 * from it. Tests can then inspect the layout for each format: install when no size is set, content
 * for 300x250 and image for 320x50. Other tests cover starting from an application context, which
 * needs a new task, and the backfill after a failed request.
 */
package c1x.lib.adhive.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.AdTestSupport;
import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.enums.AdSize;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest extends AdTestSupport {

	private Activity host;
	private final Events events = new Events();

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Loads an interstitial and opens the AdActivity it starts. */
	private AdActivity show(AdRequest.Builder builder) throws InterruptedException {
		InterstitialAdView interstitial = new InterstitialAdView(host);
		interstitial.setAdEventListener(events);
		interstitial.loadAd(builder);
		await(() -> events.seen.contains("onAdLoaded"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
	}

	@Test
	public void installCreativeShowsInAdActivity() throws Exception {
		// With no size set, the install creative is the one served, as the assertions below show.
		AdActivity ad = show(new AdRequest.Builder());
		View adView = ad.getWindow().getDecorView();

		assertEquals("Install Title", text(adView, R.id.interstitial_install_headline));
		assertEquals("The best game", text(adView, R.id.interstitial_install_body));
		assertEquals("Game Studio", text(adView, R.id.interstitial_install_publisher));
		assertEquals("Free", text(adView, R.id.interstitial_install_price));
		assertEquals("Install now", text(adView, R.id.interstitial_install_call_to_action));
		assertEquals(128, imageWidth(adView, R.id.interstitial_install_app_icon));
		assertEquals(300, imageWidth(adView, R.id.interstitial_install_promo));

		// The call to action opens the click URL in a VIEW intent and finishes AdActivity.
		ad.findViewById(R.id.interstitial_install_call_to_action).performClick();
		Intent browser = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.url("/click/103"), browser.getDataString());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void contentAndImageFormatsAndCloseButton() throws Exception {
		AdActivity content = show(new AdRequest.Builder().adSize(AdSize._300x250));
		View contentView = content.getWindow().getDecorView();
		assertEquals("Content Title", text(contentView, R.id.interstitial_contentad_headline));
		assertEquals("Daily Paper", text(contentView, R.id.interstitial_contentad_advertiser));
		assertEquals(300, imageWidth(contentView, R.id.interstitial_contentad_image));
		// The content creative also carries a video, whose URI is given to the VideoView.
		assertEquals(server.url("/video/102.mp4"), shadowOf((VideoView) content
				.findViewById(R.id.interstitial_contentad_video)).getVideoURIString());
		content.findViewById(R.id.interstitial_close_button).performClick();
		assertTrue(content.isFinishing());

		// Cleared before the second show so that its await waits for a new onAdLoaded rather than
		// the one already recorded.
		events.seen.clear();
		AdActivity image = show(new AdRequest.Builder().adSize(AdSize._320x50));
		View imageView = image.getWindow().getDecorView();
		// For the image creative the native layout container is hidden and only the banner view
		// shows, at the creative's width of 320.
		assertEquals(View.GONE, image.findViewById(R.id.interstitial_layout_container).getVisibility());
		assertEquals(View.VISIBLE, image.findViewById(R.id.interstitial_banner_ad).getVisibility());
		assertEquals(320, imageWidth(imageView, R.id.interstitial_banner_ad));
	}

	@Test
	public void applicationContextStartsTheAdInANewTask() throws Exception {
		// An application context is not an activity, so the start is recorded on the application
		// and must carry FLAG_ACTIVITY_NEW_TASK.
		InterstitialAdView interstitial = new InterstitialAdView(host.getApplicationContext());
		interstitial.setAdEventListener(events);
		interstitial.loadAd(new AdRequest.Builder());
		await(() -> events.seen.contains("onAdLoaded"));

		Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void failedRequestShowsTheBackfillInterstitial() throws Exception {
		AdHiveApplication.setBackfillID("backfill-unit");
		serverDown();
		InterstitialAdView interstitial = new InterstitialAdView(host);
		interstitial.setAdEventListener(events);
		interstitial.loadAd(new AdRequest.Builder());
		// The backfill interstitial reports loaded and then opened; the exact list shows that the
		// failed request itself reports neither onAdLoaded nor onAdLoadFailed here.
		await(() -> events.seen.contains("onMediationOpened"));

		assertEquals(Arrays.asList("onMeidationLoaded", "onMediationOpened"), events.seen);
	}
}
