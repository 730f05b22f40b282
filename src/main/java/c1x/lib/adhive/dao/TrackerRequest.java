/*
 * Builds the JSON bodies of the analytics events: session, first run, session time, persona and
 * crash. Every body starts from the private request method, which stamps the event name, the app
 * key, the package, the current time and whatever class name and location the setters last stored.
 * Those setters hold mutable state that is shared by every request built afterwards, so they have
 * to be called before the getter whose request should carry the values. The persona request reads
 * the user's stored profile at the moment it is built.
 */
package c1x.lib.adhive.dao;

import android.content.Context;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.util.PreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.simple.JSONObject;

/**
 * Builds the analytics request posted for each tracker event. Every request names the event, the
 * app key and package, the last activity's class name and the location when one is known.
 */
public final class TrackerRequest {

	private final String packageName;
	private final PreferencesUtil preferencesUtil;
	/**
	 * Null until setClassName is called, and then sent as JSON null.
	 */
	private String className;
	/**
	 * Defaults to 0, so a session time request built before setSessionTime reports zero
	 * milliseconds.
	 */
	private long sessionTime;
	/**
	 * Null until setLocation runs; each call replaces the whole object instead of merging fields
	 * into it.
	 */
	private JSONObject location;

	public TrackerRequest(Context context) {
		packageName = context.getPackageName();
		preferencesUtil = new PreferencesUtil(context);
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setSessionTime(long sessionTime) {
		this.sessionTime = sessionTime;
	}

	@SuppressWarnings("unchecked")
	public void setLocation(double longitude, double latitude, String address, String locality,
			String postalCode, String country, String countryCode) {
		location = new JSONObject();
		location.put("longitude", longitude);
		location.put("latitude", latitude);
		location.put("address", address);
		location.put("locality", locality);
		location.put("postalCode", postalCode);
		location.put("country", country);
		location.put("countryCode", countryCode);
	}

	public JSONObject getSessionRequest() {
		return request(TrackerEvent.SESSION);
	}

	public JSONObject getFirstRunRequest() {
		return request(TrackerEvent.FIRST_RUN);
	}

	@SuppressWarnings("unchecked")
	public JSONObject getSessionTimeRequest() {
		// Reads the sessionTime field at call time, so it has to be set before this method runs.
		JSONObject request = request(TrackerEvent.SESSION_TIME);
		request.put("sessionTime", sessionTime);
		return request;
	}

	/**
	 * @return the PERSONA request with the user attributes stored through AdHiveApplication
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getAuRequest() {
		// Each profile value is read from preferences now, so a value saved afterwards goes out
		// only in a later persona request.
		JSONObject request = request(TrackerEvent.PERSONA);
		request.put("email", preferencesUtil.getEmail());
		request.put("firstName", preferencesUtil.getFirstName());
		request.put("lastName", preferencesUtil.getLastName());
		request.put("phoneNumber", preferencesUtil.getPhoneNumber());
		request.put("dob", preferencesUtil.getDOB());
		request.put("age", preferencesUtil.getAge());
		request.put("gender", preferencesUtil.getGender());
		request.put("income", preferencesUtil.getIncome());
		// The custom attributes are nested under one key instead of being merged into the top
		// level.
		request.put("attributes", preferencesUtil.getAllAttributes());
		return request;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getCrashRequest(Throwable throwable) {
		JSONObject request = request(TrackerEvent.CRASH);
		StringWriter stackTrace = new StringWriter();
		// The full stack trace text, including its causes, is sent rather than only the exception
		// message.
		throwable.printStackTrace(new PrintWriter(stackTrace));
		request.put("exception", stackTrace.toString());
		return request;
	}

	@SuppressWarnings("unchecked")
	private JSONObject request(TrackerEvent trackerEvent) {
		JSONObject request = new JSONObject();
		request.put("event", trackerEvent.name());
		request.put("appKey", AdHiveApplication.getKey());
		request.put("package", packageName);
		request.put("className", className);
		request.put("location", location);
		// Stamped when the body is built, not when it is sent; a request that is queued or retried
		// keeps its original time.
		request.put("timestamp", System.currentTimeMillis());
		return request;
	}
}
