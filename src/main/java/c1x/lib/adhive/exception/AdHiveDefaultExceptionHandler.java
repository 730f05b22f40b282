package c1x.lib.adhive.exception;

import android.content.Context;
import android.util.Log;

import c1x.lib.adhive.dao.TrackerRequest;
import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.threads.AnalyticsTask;

import java.util.concurrent.TimeUnit;

/**
 * Reports an uncaught exception as a CRASH event, then hands it to the handler that was in place
 * before this one.
 */
public class AdHiveDefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final TrackerRequest trackerRequest;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public AdHiveDefaultExceptionHandler(Context context, TrackerRequest trackerRequest) {
		// The application context is kept because this handler outlives any activity.
		this.context = context.getApplicationContext();
		this.trackerRequest = trackerRequest;
		// The handler is captured at construction. If this object were built after being set as
		// the default, it would capture itself and call itself without end.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			// The previous handler usually ends the process, so the post is waited for.
			new AnalyticsTask(context, TrackerEvent.CRASH)
					.execute(trackerRequest.getCrashRequest(throwable)).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			// A failed post, or one taking more than ten seconds, is only logged. The crash still
			// reaches the previous handler.
			Log.e(getClass().getName(), "Crash report not sent", e);
		}
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, throwable);
	}
}
