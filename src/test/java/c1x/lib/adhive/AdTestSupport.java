package c1x.lib.adhive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.StubAdServer;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.util.CacheUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the ad-server stand-in for each test and points both endpoints at it.
 */
public abstract class AdTestSupport {

	protected StubAdServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubAdServer();
		// The URLs are set before any request is made, so the library posts to this server.
		System.setProperty("c1x.lib.adhive.adServer", server.url("/api/v2"));
		System.setProperty("c1x.lib.adhive.analyticsServer", server.url("/mob"));
		// Tests assert this key as "appKey". The backfill ID is cleared so that no test inherits
		// one from another.
		AdHiveApplication.setKey("test-app-key");
		AdHiveApplication.setBackfillID(null);
		// the cache is a process-wide singleton bound to the first test's context
		Field cache = CacheUtil.class.getDeclaredField("instance");
		cache.setAccessible(true);
		// Clearing the singleton gives each test a cache bound to its own context.
		cache.set(null, null);
	}

	@After
	public void stopServer() {
		server.close();
	}

	/** Points the ad server at a port where nothing listens. */
	protected void serverDown() {
		server.close();
		System.setProperty("c1x.lib.adhive.adServer", server.url("/api/v2"));
	}

	/** Runs the main looper until the condition holds, while the background tasks do their work. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is ten seconds, written in nanoseconds.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the background threads time to work between passes of the looper.
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for every AsyncTask queued so far (they run one after another) and then runs what they
	 * posted back to the main looper.
	 */
	protected static void drainTasks() throws Exception {
		// execute queues on the serial executor, so this empty task finishes only after every task
		// queued before it. Tasks started on another executor are not waited for.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nothing) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		// This runs onPostExecute callbacks. Tasks those callbacks start need another drainTasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** @return the width of the bitmap an image view shows */
	protected static int imageWidth(View view, int id) {
		// This throws if the view shows no image, or an image that is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/** Records the name of every ad event in order. */
	public static final class Events implements AdEventListener {

		/**
		 * Callbacks may arrive on other threads while the test reads the list.
		 */
		public final List<String> seen = new CopyOnWriteArrayList<String>();

		public void onAdLoaded() { seen.add("onAdLoaded"); }
		public void onAdOpened() { seen.add("onAdOpened"); }
		public void onAdClosed() { seen.add("onAdClosed"); }
		public void onAdLoadFailed(Event event) { seen.add("onAdLoadFailed"); }
		public void onMediationOpened() { seen.add("onMediationOpened"); }
		public void onMeidationLoaded() { seen.add("onMeidationLoaded"); }
		public void onMediationClosed() { seen.add("onMediationClosed"); }
		public void onMediationLoadFailed(Event event) { seen.add("onMediationLoadFailed"); }
	}
}
