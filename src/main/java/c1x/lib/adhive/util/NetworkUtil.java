/*
 * Reports whether the device currently has a connected network.
 */
package c1x.lib.adhive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkUtil {

	private final ConnectivityManager connectivityManager;

	public NetworkUtil(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isNetworkAvailable() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// The active network is null when there is none, and a network that is still connecting
		// returns false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
