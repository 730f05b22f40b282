/*
 * Robolectric tests of the library's application lifecycle, run against StubAdServer, which is
 * started for each test by AdTestSupport. Every test creates HostActivity, then waits for the
 * queued analytics tasks with drainTasks, and finally reads the bodies posted to "/mob" through
 * posted. The tests check the session, first-run, persona, session-time and crash events, the
 * location attached to those events, and the caching and resending of posts when the network or
 * the server is unavailable. The process-wide default exception handler is saved before each test
 * and restored after it.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import c1x.lib.adhive.util.CacheUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
// the library is instrumented so that its clock readings follow Robolectric's clock
@Config(application = AdHiveApplication.class, shadows = AdHiveApplicationTest.GeocoderWithAddress.class,
		instrumentedPackages = "c1x.lib.adhive")
public class AdHiveApplicationTest extends AdTestSupport {

	/** The host app's launcher activity. */
	public static class HostActivity extends Activity {
	}

	/** A geocoder that finds one address for any point. */
	@Implements(Geocoder.class)
	public static class GeocoderWithAddress {
		/**
		 * Returns the same single address whatever the coordinates, so the locality and country
		 * code asserted later come from here, not from the GPS fix.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main Street");
			address.setLocality("Springfield");
			address.setCountryCode("US");
			return Collections.singletonList(address);
		}
	}

	private Context app;
	/**
	 * Saved because the crash test, and possibly the library, replaces the process-wide handler,
	 * which would otherwise leak into the next test.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		ComponentName host = new ComponentName(app, HostActivity.class);
		// Registers HostActivity as the package's launcher activity, so that package-manager
		// queries for MAIN/LAUNCHER resolve to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, launcher);
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	/** @return the analytics posts that arrived with the given event name */
	private List<JSONObject> posted(String event) throws Exception {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		// Gathers every body posted to the analytics path and keeps only the ones whose "event"
		// field matches.
		for (String body : server.bodies("/mob")) {
			JSONObject post = (JSONObject) new JSONParser().parse(body);
			if (event.equals(post.get("event")))
				posts.add(post);
		}
		return posts;
	}

	@Test
	public void launchPostsSessionPersonaAndFirstRun() throws Exception {
		AdHiveApplication.setEmail("jane@example.com");
		AdHiveApplication.setName("Jane", "Doe");
		AdHiveApplication.setCustomAttribute("team", "blue");
		Calendar birth = Calendar.getInstance();
		// Uses the shadowed clock, so the date of birth is measured against the same "now" the
		// library reads.
		birth.setTimeInMillis(ShadowSystem.currentTimeMillis()); // the clock the library reads
		birth.add(Calendar.YEAR, -30);
		birth.add(Calendar.DAY_OF_MONTH, 1); // the 30th birthday is tomorrow
		// The birthday falls one day after the clock's "now", so only 29 full years have passed
		// and the expected age is 29.
		AdHiveApplication.setAge(birth.getTime());
		Robolectric.buildActivity(HostActivity.class).create();
		// Waits until every task queued by the launch has posted its request before the assertions
		// run.
		drainTasks();

		assertEquals(1, posted("SESSION").size());
		assertEquals(1, posted("FIRST_RUN").size());
		JSONObject persona = posted("PERSONA").get(0);
		assertEquals("test-app-key", persona.get("appKey"));
		assertEquals(app.getPackageName(), persona.get("package"));
		assertEquals("jane@example.com", persona.get("email"));
		assertEquals("Jane", persona.get("firstName"));
		// Custom attributes arrive nested as an object under "attributes".
		assertEquals("blue", ((JSONObject) persona.get("attributes")).get("team"));
		assertEquals(29L, persona.get("age"));
	}

	@Test
	public void firstRunIsPostedOnlyOnce() throws Exception {
		// The first launch is created and then destroyed; the second one must then see the first
		// run as already recorded.
		Robolectric.buildActivity(HostActivity.class).create().destroy();
		Robolectric.buildActivity(HostActivity.class).create();
		drainTasks();

		// Two launches give two sessions but only one first run.
		assertEquals(2, posted("SESSION").size());
		assertEquals(1, posted("FIRST_RUN").size());
	}

	@Test
	public void sessionTimeLeavesOutPausedTime() throws Exception {
		ActivityController<HostActivity> activity = Robolectric.buildActivity(HostActivity.class)
				.create().start().resume();
		// Robolectric's clock is advanced by hand: 3 s resumed, 2 s paused, then 5 s resumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		activity.pause().stop().destroy();
		drainTasks();

		JSONObject sessionTime = posted("SESSION_TIME").get(0);
		// Only the resumed spans count: 3000 + 5000 = 8000 ms, so the 2 s pause is left out.
		assertEquals(8000L, sessionTime.get("sessionTime"));
		assertEquals(HostActivity.class.getName(), sessionTime.get("className"));
	}

	@Test
	public void lastKnownLocationReachesLaterRequests() throws Exception {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(39.8);
		gps.setLongitude(-89.6);
		// The provider has to be enabled too, because a disabled provider yields no location.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		ActivityController<HostActivity> activity = Robolectric.buildActivity(HostActivity.class).create();
		drainTasks();
		activity.destroy();
		drainTasks();

		// The location read at launch is still attached to the session-time request that is built
		// on destroy.
		JSONObject location = (JSONObject) posted("SESSION_TIME").get(0).get("location");
		assertEquals("Springfield", location.get("locality"));
		assertEquals("US", location.get("countryCode"));
		// The coordinates come from the GPS fix and are compared as doubles with a small
		// tolerance.
		assertEquals(39.8, (Double) location.get("latitude"), 1e-9);
		assertEquals(-89.6, (Double) location.get("longitude"), 1e-9);
	}

	@Test
	public void uncaughtExceptionPostsCrashThenRunsPreviousHandler() throws Exception {
		List<Throwable> handed = new ArrayList<Throwable>();
		// Installed before the activity is created, so that it becomes the handler the library's
		// handler sees as the previous one.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed.add(throwable));
		Robolectric.buildActivity(HostActivity.class).create();
		IllegalStateException crash = new IllegalStateException("boom in host");
		// Invokes the current default handler directly; no drainTasks is needed, because the
		// handler waits for its own post to finish.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertTrue(((String) posted("CRASH").get(0).get("exception")).contains("boom in host"));
		// The previous handler must run exactly once, and with the same throwable.
		assertEquals(Collections.singletonList(crash), handed);
	}

	@Test
	public void sessionsThatTheServerDidNotTakeAreCached() throws Exception {
		// Closing the stub first makes every analytics post fail.
		server.close();
		Robolectric.buildActivity(HostActivity.class).create().destroy();
		drainTasks();

		CacheUtil cache = CacheUtil.getInstance(app);
		cache.openCache();
		// Both deletes are expected to return true, which the test takes as proof that the failed
		// posts were stored.
		assertTrue(cache.deleteAllSessionInformation());
		assertTrue(cache.deleteAllSessionTimeInformation());
		cache.closeCache();
	}

	@Test
	public void offlineSessionsAreSentAgainWhenTheNetworkIsBack() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, nothing is sent at all during the launch.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HostActivity.class).create().destroy();
		drainTasks();
		assertTrue(server.bodies("/mob").isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The connectivity broadcast is what triggers the resend; idling the looper delivers it,
		// and drainTasks then waits for the posts.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		drainTasks();

		// Each cached post is sent exactly once.
		assertEquals(1, posted("SESSION").size());
		assertEquals(1, posted("SESSION_TIME").size());
		CacheUtil cache = CacheUtil.getInstance(app);
		cache.openCache();
		// Both deletes now return false, because the resend emptied the cache.
		assertFalse(cache.deleteAllSessionInformation());
		assertFalse(cache.deleteAllSessionTimeInformation());
		cache.closeCache();
	}
}
