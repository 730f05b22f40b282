/*
 * Fires one conversion URL on a background thread and tells the listener on the main thread
 * whether the server answered 200.
 */
package c1x.lib.adhive.threads;

import android.content.Context;
import android.os.AsyncTask;

import c1x.lib.adhive.dao.interfaces.ConversionEventListener;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask that fires a conversion URL in the background and reports whether the server took it.
 */
public class EventTrackingTask extends AsyncTask<String, Void, Boolean> {

    private ConversionEventListener conversionEventListener;

    /**
     * The context parameter is not stored; only the listener is kept.
     */
    public EventTrackingTask(Context context, ConversionEventListener conversionEventListener) {
        this.conversionEventListener = conversionEventListener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is used; calling execute with no URL throws
            // here and ends up reported as a failure.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Only an exact 200 counts, so 201, 204 or a redirect code are all treated as
            // failures.
            return responseCode == 200;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Never null here, because doInBackground always returns true or false.
        if (success)
            conversionEventListener.registrationSuccess();
        else
            conversionEventListener.registrationFailed();
    }
}
