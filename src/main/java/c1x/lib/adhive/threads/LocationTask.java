package c1x.lib.adhive.threads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.LocationRequestListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * AsyncTask that executes the thread in background for attaining the user address from the latitude and longitude details.
 */
public class LocationTask extends AsyncTask<Double, Void, Event> {

    private final String TAG = "Example Mobile ADS";

    /**
     * Geocoder to get address details from latitude and longitude
     * Creating object with the context.
     */
    private Geocoder geocoder;

    /**
     * Listener to give the user address to the developers.
     */
    private LocationRequestListener locationRequestListener;

    /**
     * To serve to the callback variables required to be called on the ui thread.
     */
    private String address;
    private String locality;
    private String postalCode;
    private String country;
    private String countryCode;
    private double longitude;
    private double latitude;

    /**
     * Initializing the geocoder with the context and custom callback.
     *
     * @param context context used by the geocoder.
     * @param locationRequestListener callback receiving the user address.
     */
    public LocationTask(Context context, LocationRequestListener locationRequestListener) {
        // The geocoder uses the device locale, so the locality and country names come back in that
        // language.
        geocoder = new Geocoder(context, Locale.getDefault());
        this.locationRequestListener = locationRequestListener;
    }

    /**
     * Parsing the longitude and latitude to the list of address.
     *
     * @param params latitude and longitude respectively.
     */
    @Override
    protected Event doInBackground(Double... params) {
        try {
            // The coordinates are stored before the lookup, so the callback still receives them
            // when no address is found.
            latitude = params[0];
            longitude = params[1];

            // params must hold the latitude first and the longitude second, and at most one result
            // is requested.
            List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
            // Only retrieve the first address.
            if (null != addresses && addresses.size() > 0) {
                Address address = addresses.get(0);
                // Creating an empty string for storing the formatted address.
                StringBuilder sb = new StringBuilder();

                // Fetching the address lines using getAddressLine
                // and joining them for the formatted address value.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    // Each address line is followed by a newline, so the text ends with a trailing
                    // "\n".
                    sb.append(address.getAddressLine(i)).append("\n");
                }

                this.address = sb.toString();
                locality = address.getLocality();
                postalCode = address.getPostalCode();
                country = address.getCountryName();
                countryCode = address.getCountryCode();
            }
        } catch (IOException e) {
            return Event.NO_NETWORK;
        } finally {
            // The result always depends on whether an address was found.
            return address != null ? Event.SUCCESS : Event.FALIURE;
        }
    }


    /**
     * This is executed after the network call is made.
     * Executed on the ui thread.
     *
     * @param serverEvent enum setup, based on the response of the request.
     */
    @Override
    protected void onPostExecute(Event serverEvent) {
        super.onPostExecute(serverEvent);
        // Only SUCCESS and FALIURE reach the listener. Any other result produces no callback.
        switch (serverEvent) {
            case SUCCESS:
                Log.i(TAG, "User location available.");
                locationRequestListener.onSuccess(longitude, latitude, address, locality, postalCode, country, countryCode);
                break;
            case FALIURE:
                Log.i(TAG, "Failed to fetch user location.");
                locationRequestListener.onFaliure();
                break;
        }
    }
}
