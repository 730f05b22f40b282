package c1x.lib.adhive.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location of a location provider.
 */
public class LocationServiceUtil {

	private final LocationManager locationManager;

	public LocationServiceUtil(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return the provider's last known location, or null when the provider is disabled, has none
	 *         or may not be read
	 */
	public Location getLocation(String provider) {
		try {
			// A provider that is enabled but has no fix yet also gives null.
			if (locationManager.isProviderEnabled(provider))
				return locationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// the host app was not granted a location permission
		}
		return null;
	}
}
