/*
 * Checks PopupAdView, a popup with its own window that requests an ad through displayAd and shows
 * itself once a result arrives. Tests wait on isShowing, then check which child layout is visible
 * for the creative format, and the countdown before the close button appears. They also check the
 * no-network path, which closes without sending a request, and the banner backfill after a server
 * failure.
 */
package c1x.lib.adhive.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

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
public class PopupAdViewTest extends AdTestSupport {

	private Activity activity;
	private final Events events = new Events();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Reads the visibility of a child view of the popup by its id.
	 */
	private int visibility(PopupAdView popup, int id) {
		return popup.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheChildMatchingTheCreativeFormat() throws Exception {
		PopupAdView content = new PopupAdView(activity);
		content.setAdEventListener(events);
		// With no size set, the content creative is served, so only the native content child is
		// visible.
		content.displayAd(new AdRequest.Builder());
		await(content::isShowing);
		assertEquals(View.VISIBLE, visibility(content, R.id.popup_native_content));
		assertEquals(View.GONE, visibility(content, R.id.popup_native_install));
		assertEquals(View.GONE, visibility(content, R.id.popup_banner_ad));
		assertEquals("Content Title", text(content.getWindow().getDecorView(), R.id.contentad_headline));
		assertTrue(events.seen.contains("onAdLoaded"));

		PopupAdView install = new PopupAdView(activity);
		// This second popup has no listener; only its layout is checked.
		install.displayAd(new AdRequest.Builder().adSize(AdSize._NATIVE));
		await(install::isShowing);
		assertEquals(View.VISIBLE, visibility(install, R.id.popup_native_install));
		assertEquals(View.GONE, visibility(install, R.id.popup_native_content));
		assertEquals("Install Title", text(install.getWindow().getDecorView(), R.id.appinstall_headline));
	}

	@Test
	public void waitModeShowsTheCloseButtonOnlyAfterTheCountdown() throws Exception {
		// Passing true turns on wait mode, with a 3000 ms countdown before the popup can be
		// closed.
		PopupAdView popup = new PopupAdView(activity, true, 3000);
		popup.displayAd(new AdRequest.Builder());
		await(popup::isShowing);
		assertEquals(View.GONE, visibility(popup, R.id.popup_close_button));
		assertEquals(View.VISIBLE, visibility(popup, R.id.popup_dismiss_timer_text));

		// Idling 3100 ms moves the main looper past the 3000 ms countdown, so the close button
		// shows, and clicking it dismisses the popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(View.VISIBLE, visibility(popup, R.id.popup_close_button));
		popup.findViewById(R.id.popup_close_button).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void withoutNetworkClosesAndSendsNothing() throws Exception {
		// With no active network, displayAd closes the popup without sending a request; idle runs
		// whatever it posted to the main looper.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		PopupAdView popup = new PopupAdView(activity);
		popup.setAdEventListener(events);
		popup.displayAd(new AdRequest.Builder());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(events.seen.contains("onAdClosed"));
		assertFalse(popup.isShowing());
		assertEquals(0, server.bodies("/api/v2").size());
	}

	@Test
	public void failedRequestShowsTheBannerBackfill() throws Exception {
		AdHiveApplication.setBackfillID("backfill-unit");
		serverDown();
		PopupAdView popup = new PopupAdView(activity);
		popup.setAdEventListener(events);
		popup.displayAd(new AdRequest.Builder());
		await(popup::isShowing);

		// The backfill loads inside the popup's banner child as its last child, with the same
		// event order as the standalone banner's failure path.
		BannerAdView banner = (BannerAdView) popup.findViewById(R.id.popup_banner_ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof PublisherAdView);
		assertEquals(Arrays.asList("onAdLoadFailed", "onMeidationLoaded"), events.seen);
	}
}
