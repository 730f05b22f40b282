/*
 * Drives BannerAdView, NativeContentAdView and NativeInstallAdView through load, render and click
 * under Robolectric. Each test attaches the shared Events listener, loads a request and waits with
 * await for a callback name to appear in events.seen. It then checks text, image widths, and the
 * recorded impression and click URLs. The failure test takes the server down so the banner falls
 * back to a PublisherAdView backfill, and the refresh test advances the main looper's clock to
 * count repeated requests.
 */
package c1x.lib.adhive.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.AdTestSupport;
import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.enums.AdSize;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest extends AdTestSupport {

	private Activity activity;
	/**
	 * Records callback names in the order they fire; tests clear it when earlier calls would spoil
	 * an order check.
	 */
	private final Events events = new Events();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static AdRequest request(AdSize size) {
		return new AdRequest.Builder().adSize(size).build();
	}

	/**
	 * Clicks the view, then expects the activity to have started a VIEW intent for the creative's
	 * click URL and the listener to have received onAdOpened.
	 */
	private void assertRedirectsOnClick(View clicked, String url) {
		clicked.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		assertTrue(events.seen.contains("onAdOpened"));
	}

	@Test
	public void bannerShowsFirstCreativeAndOpensClickUrl() throws Exception {
		BannerAdView banner = new BannerAdView(activity);
		banner.setAdEventListener(events);
		// a tap on the placeholder before any ad has arrived opens nothing
		banner.findViewById(R.id.banner_image_container).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Cleared so that the wait below sees only callbacks from the load.
		events.seen.clear();
		banner.loadAd(request(AdSize._320x50));
		await(() -> events.seen.contains("onAdLoaded"));

		// The image width follows the creative size: 320 for the 320x50 banner.
		assertEquals(320, imageWidth(banner, R.id.banner_image_container));
		assertEquals(1, server.bodies("/impression/101").size());
		assertRedirectsOnClick(banner.findViewById(R.id.banner_image_container), server.url("/click/101"));
	}

	@Test
	public void nativeContentFillsEveryViewAndRedirects() throws Exception {
		NativeContentAdView ad = new NativeContentAdView(activity);
		ad.setAdEventListener(events);
		ad.loadAd(request(AdSize._300x250));
		await(() -> events.seen.contains("onAdLoaded"));

		assertEquals("Content Title", text(ad, R.id.contentad_headline));
		assertEquals("Read the whole story", text(ad, R.id.contentad_body));
		assertEquals("Daily Paper", text(ad, R.id.contentad_advertiser));
		assertEquals("Read more", text(ad, R.id.contentad_call_to_action));
		assertEquals(300, imageWidth(ad, R.id.contentad_image));
		assertEquals(64, imageWidth(ad, R.id.contentad_logo));
		assertRedirectsOnClick(ad.findViewById(R.id.contentad_call_to_action), server.url("/click/102"));
	}

	@Test
	public void nativeInstallFillsEveryViewRedirectsAndTogglesDetails() throws Exception {
		NativeInstallAdView ad = new NativeInstallAdView(activity);
		ad.setAdEventListener(events);
		ad.loadAd(request(AdSize._NATIVE));
		await(() -> events.seen.contains("onAdLoaded"));

		assertEquals("Install Title", text(ad, R.id.appinstall_headline));
		assertEquals("The best game", text(ad, R.id.appinstall_body));
		assertEquals("Game Studio", text(ad, R.id.appinstall_publisher));
		assertEquals("Free", text(ad, R.id.appinstall_price));
		assertEquals(128, imageWidth(ad, R.id.appinstall_app_icon));
		assertEquals(300, imageWidth(ad, R.id.appinstall_image));

		ad.hideDetails();
		assertEquals(View.GONE, ad.findViewById(R.id.appinstall_image).getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.appinstall_call_to_action).getVisibility());
		ad.showDetails();
		assertEquals(View.VISIBLE, ad.findViewById(R.id.appinstall_image).getVisibility());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.appinstall_call_to_action).getVisibility());
		assertRedirectsOnClick(ad.findViewById(R.id.appinstall_call_to_action), server.url("/click/103"));
	}

	@Test
	public void failedRequestShowsTheBackfillBanner() throws Exception {
		AdHiveApplication.setBackfillID("backfill-unit");
		serverDown();
		BannerAdView banner = new BannerAdView(activity);
		banner.setAdEventListener(events);
		banner.loadAd(request(AdSize._320x50));
		// With the server down, the view first reports onAdLoadFailed and then loads the backfill,
		// which reports onMeidationLoaded once its posted load runs on the main looper.
		await(() -> events.seen.contains("onMeidationLoaded"));

		// The exact list proves that no other callback fires, onAdLoaded included.
		assertEquals(Arrays.asList("onAdLoadFailed", "onMeidationLoaded"), events.seen);
		// The backfill view is added as the banner's last child.
		assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof PublisherAdView);
	}

	@Test
	public void autoRefreshAsksAgainEachIntervalUntilDetached() throws Exception {
		// Refresh is turned on through layout attributes, with a 3000 ms interval.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.auto_refresh, "true")
				.addAttribute(R.attr.auto_refresh_interval, "3000")
				.build();
		BannerAdView banner = new BannerAdView(activity, attrs);
		FrameLayout root = new FrameLayout(activity);
		// The banner is attached to a window so that removing it later detaches it, which must
		// stop the refresh.
		activity.setContentView(root);
		root.addView(banner);
		// a second load replaces the first refresh loop rather than adding one
		banner.loadAd(request(AdSize._320x50));
		banner.loadAd(request(AdSize._320x50));

		// A short idle lets the first load start, and the 3000 ms idle then triggers one refresh,
		// giving two impressions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		await(() -> server.bodies("/impression").size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		await(() -> server.bodies("/impression").size() == 2);

		// After detaching, 10000 ms would span three more intervals; the sleep gives any stray
		// request time to arrive, and the count must stay at two.
		root.removeView(banner);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		Thread.sleep(300);
		assertEquals(2, server.bodies("/api/v2").size());
	}
}
