/*
 * Robolectric tests of install conversions. Before each test, a native install ad is loaded from
 * the stub, and the test checks that the conversion URL for PACKAGE has been cached. The tests
 * then hand a package-added intent straight to AdHiveReciever and check whether the conversion is
 * fired and whether the cached entry is removed or kept.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.util.CacheUtil;
import c1x.lib.adhive.view.NativeInstallAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHiveRecieverTest extends AdTestSupport {

	private static final String PACKAGE = "com.example.game";
	private static final int UID = 10123;

	private Context app;
	private String conversionUrl;

	/** Receives the install creative, whose conversion URL is cached for its package. */
	@Before
	public void receiveInstallCreative() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Maps UID to PACKAGE, so a lookup by the intent's UID finds the installed package.
		shadowOf(app.getPackageManager()).setPackagesForUid(UID, PACKAGE);
		conversionUrl = server.url("/conversion/103");
		NativeInstallAdView ad = new NativeInstallAdView(app);
		ad.loadAd(new AdRequest.Builder().adSize(AdSize._NATIVE).build());
		// The cache write happens while the response is being built, so once a response exists the
		// URL should already be stored.
		await(() -> ad.getAdResponse() != null);
		assertEquals(conversionUrl, cachedUrl());
	}

	private String cachedUrl() throws Exception {
		CacheUtil cache = CacheUtil.getInstance(app);
		cache.openCache();
		String url = cache.getInstallEvent(PACKAGE);
		cache.closeCache();
		return url;
	}

	private void installed() throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE));
		// Carries the UID as the system broadcast does, in addition to the package named in the
		// data URI.
		intent.putExtra(Intent.EXTRA_UID, UID);
		// as the system sends it; Robolectric matches manifest receivers by action alone, so an
		// intent with data would reach none
		new AdHiveReciever().onReceive(app, intent);
		drainTasks();
	}

	@Test
	public void installFiresTheCachedConversionOnce() throws Exception {
		installed();
		// The first install fires the conversion once and removes the cached entry.
		assertEquals(1, server.bodies("/conversion/103").size());
		assertNull(cachedUrl());

		installed();
		// A second broadcast finds nothing cached, so the count stays at one.
		assertEquals(1, server.bodies("/conversion/103").size());
	}

	@Test
	public void failedConversionStaysCachedForALaterBroadcast() throws Exception {
		// With the stub closed, the conversion request fails, and the cached URL has to survive
		// for a later broadcast.
		server.close();
		installed();
		assertEquals(conversionUrl, cachedUrl());
	}
}
