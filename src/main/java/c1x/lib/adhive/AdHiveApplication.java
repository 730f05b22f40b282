package c1x.lib.adhive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import c1x.lib.adhive.dao.TrackerRequest;
import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.dao.interfaces.LocationRequestListener;
import c1x.lib.adhive.exception.AdHiveDefaultExceptionHandler;
import c1x.lib.adhive.threads.AnalyticsTask;
import c1x.lib.adhive.threads.LocationTask;
import c1x.lib.adhive.util.LocationServiceUtil;
import c1x.lib.adhive.util.PreferencesUtil;

import java.util.Date;

/**
 * AdHiveApplication tracks session, first-run and location metrics of the
 * user and sends them as analytics events.
 */
public class AdHiveApplication extends Application implements
		LocationRequestListener {

	/**
	 * Static, so setKey can be called before the Application instance exists; shared by every
	 * instance in the process.
	 */
	private static String key;
	private static String backfillID;
	private LocationServiceUtil locationServiceUtil;
	private TrackerRequest appRequest;
	/**
	 * Static so the static setters can reach it; it is null until onCreate runs, so calling them
	 * earlier throws NullPointerException.
	 */
	private static PreferencesUtil preferencesUtil;

	/**
	 * All times are wall-clock milliseconds from System.currentTimeMillis.
	 */
	private long startTime = 0;
	private long pauseTime = 0;
	private long pauseStart = 0;
	private long pauseEnd = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		preferencesUtil = new PreferencesUtil(getApplicationContext());

		// Setting up the TrackerRequest object which holds the data used to
		// track the analytics for the application.
		appRequest = new TrackerRequest(getApplicationContext());

		// One callback serves every activity, so the timing fields below are shared across
		// activities and are not per activity.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				pauseEnd = System.currentTimeMillis();
				// Only a resume that follows a pause adds to the paused time, and each pause is
				// counted once. For example, pausing at 1000 and resuming at 1500 adds 500.
				if (pauseStart > 0)
					pauseTime += (pauseEnd - pauseStart);
				pauseStart = 0;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				pauseStart = System.currentTimeMillis();
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Session time is the time since the last onActivityCreated minus the accumulated
				// paused time. For example, created at 0, destroyed at 10000 with 2000 paused
				// gives 8000.
				appRequest.setSessionTime(System.currentTimeMillis()
						- startTime - pauseTime);
				new AnalyticsTask(activity,
						TrackerEvent.SESSION_TIME)
						.execute(appRequest.getSessionTimeRequest());
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				startTime = System.currentTimeMillis();
				// The pause total is reset on every created activity, so a session is measured
				// from the most recent creation.
				pauseTime=0;

				PackageManager packageManager = activity.getPackageManager();
				Intent intent = packageManager
						.getLaunchIntentForPackage(activity.getPackageName());
				appRequest.setClassName(activity.getComponentName().getClassName());
				// getLaunchIntentForPackage can return null when the package has no launcher
				// activity, and this line would then throw. Session and persona events are sent
				// only when the launcher activity is created.
				if (intent.getComponent().getClassName()
						.equals(activity.getComponentName().getClassName())) {
					// The location lookup is started before the session request is built. The
					// result arrives through onSuccess or onFaliure asynchronously, so it may not
					// be included in this request.
					getLocation(getApplicationContext());
					new AnalyticsTask(getApplicationContext(),
							TrackerEvent.SESSION)
							.execute(appRequest.getSessionRequest());
					new AnalyticsTask(getApplicationContext(),
							TrackerEvent.PERSONA).execute(appRequest
							.getAuRequest());
				}

				// The instanceof check keeps the handler from wrapping itself again on every
				// activity creation.
				if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof AdHiveDefaultExceptionHandler)) {
					Thread.setDefaultUncaughtExceptionHandler(new AdHiveDefaultExceptionHandler(
							activity, appRequest));
				}

				if (preferencesUtil.isFirstLaunch()) {
					new AnalyticsTask(getApplicationContext(),
							TrackerEvent.FIRST_RUN).execute(appRequest
							.getFirstRunRequest());
					// The flag is marked complete right after the task is queued, not after it
					// succeeds, so a failed first-run send is not retried.
					preferencesUtil.setFirstLaunchComplete();
				}
			}
		});
	}

	private void getLocation(Context context) {
		locationServiceUtil = new LocationServiceUtil(context);
		Location gpsLoc = locationServiceUtil
				.getLocation(LocationManager.GPS_PROVIDER);
		Location networkLoc = locationServiceUtil
				.getLocation(LocationManager.NETWORK_PROVIDER);
		// GPS is preferred, and the network provider is used only when GPS has no location. Both
		// values are read before the choice is made.
		if (gpsLoc != null)
			new LocationTask(context, this).execute(
					gpsLoc.getLatitude(), gpsLoc.getLongitude());
		else if (networkLoc != null)
			new LocationTask(context, this).execute(
					networkLoc.getLatitude(), networkLoc.getLongitude());
		else {
			Log.d(getClass().getName(), "N/A");
		}
	}

	@Override
	public void onSuccess(double longitude, double latitude, String address,
			String locality, String postalCode, String country,
			String countryCode) {
		appRequest.setLocation(longitude, latitude, address, locality,
				postalCode, country, countryCode);
	}

	@Override
	public void onFaliure() {
		// Failure resets the location to zero coordinates with null fields, overwriting any
		// earlier success.
		appRequest.setLocation(0, 0, null, null, null, null, null);
	}

	/**
	 * This method sets the appKey for the application.
	 */
	public static void setKey(String key) {
		AdHiveApplication.key = key;
	}

	public static String getKey() {
		return key;
	}

	/**
	 * This method sets the backfillID for the application.
	 */
	public static void setBackfillID(String backfillID) {
		AdHiveApplication.backfillID = backfillID;
	}

	public static String getBackfillID() {
		return backfillID;
	}

	/**
	 * This Method can be used to personalise the advertisements for a user by
	 * setting arbitrary User specific key values.
	 */
	public static void setCustomAttribute(String key, Object value) {
		preferencesUtil.setCustomAttribute(key, value);
	}

	/**
	 * This method can be used to set the age of the user for better
	 * personalisation of the adverts.
	 */
	public static void setAge(Date age) {
		preferencesUtil.setAge(age);
	}

	/**
	 * This method can be used to set the gender of the user.
	 * <ul>
	 * <li><b>Male :</b> True</li>
	 * <li><b>Female :</b> false</li>
	 * </ul>
	 */
	public static void setGender(boolean isMale) {
		preferencesUtil.setGender(isMale);
	}

	/**
	 * This method can be used to set the income of a user in his contributing
	 * currency.
	 */
	public static void setIncome(int income) {
		preferencesUtil.setIncome(income);
	}

	/**
	 * This method can be used to set the active phoneNumber of the user.
	 */
	public static void setPhoneNumber(String phoneNumber) {
		preferencesUtil.setPhoneNumber(phoneNumber);
	}

	/**
	 * This method can be used to set the active email of the user.
	 */
	public static void setEmail(String email) {
		preferencesUtil.setEmail(email);
	}

	/**
	 * This method can be used to set the name of the user for better
	 * personification of the adverts
	 */
	public static void setName(String firstName, String lastName) {
		preferencesUtil.setName(firstName, lastName);
	}

}
