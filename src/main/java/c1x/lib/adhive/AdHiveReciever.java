/*
 * Reacts to package install or replace broadcasts and to connectivity changes, doing work only
 * while the network is available. For an installed package it looks up a cached event URL by the
 * first package name for the broadcast UID and sends it through an EventTrackingTask. The task's
 * listener deletes that cached entry on success and closes the cache either way. On a connectivity
 * change it sends a session and a session-time event through AnalyticsTask when the matching cache
 * delete call returns true. Each path opens the cache before reading it and closes it on each path
 * that does not throw.
 */
package c1x.lib.adhive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import c1x.lib.adhive.dao.TrackerRequest;
import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.dao.interfaces.ConversionEventListener;
import c1x.lib.adhive.threads.AnalyticsTask;
import c1x.lib.adhive.threads.EventTrackingTask;
import c1x.lib.adhive.util.CacheUtil;
import c1x.lib.adhive.util.NetworkUtil;

/**
 * AdHiveReciever handles package install and connectivity broadcasts and
 * tracks cached install conversion events.
 */
public class AdHiveReciever extends BroadcastReceiver {

	private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private final String IN_APP_REDIRECT_BROADCAST = "c1x.lib.adhive.appRedirect";
	private final String APP_INSTALL_BROADCAST = "android.intent.action.PACKAGE_ADDED";
	private final String APP_INSTALL_UPDATED = "android.intent.action.PACKAGE_REPLACED";

	private CacheUtil cacheUtil;
	private NetworkUtil networkUtil;

	private Bundle bundle;
	/**
	 * Kept as a field because the conversion listener reads it again when the tracking task
	 * reports back.
	 */
	private String[] packagesForUid;

	@Override
	public void onReceive(Context context, Intent intent) {
		networkUtil = new NetworkUtil(context);

		String action = intent.getAction();

		if (action.equals(APP_INSTALL_BROADCAST)
				|| action.equals(APP_INSTALL_UPDATED)) {
			if (networkUtil.isNetworkAvailable()) {
				// A missing extras bundle or an empty package list for the UID throws inside this
				// block and is only printed.
				try {
					bundle = intent.getExtras();
					packagesForUid = context.getPackageManager()
							.getPackagesForUid(
									bundle.getInt(Intent.EXTRA_UID));
					cacheUtil = CacheUtil.getInstance(context);
					cacheUtil.openCache();
					String eventURL = cacheUtil
							.getInstallEvent(packagesForUid[0]);
					// With no cached event for this package there is nothing to track, so the
					// cache is closed at once.
					if (eventURL != null) {
						new EventTrackingTask(context,
								new ConversionEventListener() {

									@Override
									public void registrationSuccess() {
										Log.d(getClass().getName(),
												"Conversion tracked "
														+ eventURL);
										// The cache stays open until this callback runs; removing
										// the entry means a later install broadcast finds no URL
										// for it.
										cacheUtil.deleteInstallEvent(packagesForUid[0]);
										cacheUtil.closeCache();
									}

									@Override
									public void registrationFailed() {
										cacheUtil.closeCache();
									}
								}).execute(eventURL);
					} else
						cacheUtil.closeCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (!action.equals(IN_APP_REDIRECT_BROADCAST)
				&& action.equals(CONNECTIVITY_CHANGE)) {
			if (networkUtil.isNetworkAvailable()) {
				// Sessions cached while offline are sent again now that the network is back.
				try {
					cacheUtil = CacheUtil.getInstance(context);
					cacheUtil.openCache();
					TrackerRequest trackerRequest = new TrackerRequest(context);
					// Each event is sent only when its delete call returns true, and its request
					// comes from a fresh TrackerRequest for this context.
					if (cacheUtil.deleteAllSessionInformation())
						new AnalyticsTask(context, TrackerEvent.SESSION)
								.execute(trackerRequest.getSessionRequest());
					if (cacheUtil.deleteAllSessionTimeInformation())
						new AnalyticsTask(context, TrackerEvent.SESSION_TIME)
								.execute(trackerRequest.getSessionTimeRequest());
					cacheUtil.closeCache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
