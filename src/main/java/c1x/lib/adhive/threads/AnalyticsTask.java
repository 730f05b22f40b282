package c1x.lib.adhive.threads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.util.CacheUtil;
import c1x.lib.adhive.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.simple.JSONObject;

/**
 * AsyncTask that executes the thread in backdround for sending the analytic logs to the analytics server.
 */
public class AnalyticsTask extends AsyncTask<Object, Void, Event> {

    private final String TAG = "Example Mobile ADS";

    /**
     * Instance of networkUtil which checks for network connectivity.
     */
    private NetworkUtil networkUtil;
    private CacheUtil cacheUtil;
    private TrackerEvent trackerEvent;

    /**
     * Starting the core services of the SDK.
     * @param context context of the application that is used to access the services.
     * @param trackerEvent event to track
     */
    public AnalyticsTask(Context context, TrackerEvent trackerEvent) {
        // Everything needed later is captured here, so saveData can run on the UI thread without
        // the caller's context.
        networkUtil = new NetworkUtil(context);
        this.trackerEvent = trackerEvent;
        cacheUtil  = CacheUtil.getInstance(context);
    }

    /**
     * Check for network connectivity and execute thread
     *                function in background
     *
     * @param params {@link org.json.simple.JSONObject} request body
     */
    @Override
    protected Event doInBackground(Object... params) {
        // if network is available upload the data to the server.
        if (networkUtil.isNetworkAvailable()) {
            try {
                // params[0] must be a JSONObject. Any other type or an empty params array ends in
                // FALIURE.
                upload((JSONObject) params[0]);
                return Event.SUCCESS;
            } catch (Exception ex) {
                return Event.FALIURE;
            }
        }

        return Event.NO_NETWORK;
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
        // Both FALIURE and NO_NETWORK store the event locally so it can be sent later. SUCCESS
        // stores nothing.
        switch (serverEvent) {
            case SUCCESS:
                Log.i(TAG, "Analytics sync success.");
                break;
            case FALIURE:
                Log.i(TAG, "Analytics sync failed");
                saveData();
                break;
            case NO_NETWORK:
                Log.i(TAG, "No network");
                saveData();
                break;
        }
    }

    /**
     * Establishing the connection by setting up the request body and request headers,
     * and reading the response from the server.
     *
     * @param request {@link org.json.simple.JSONObject} request body
     * @throws Exception when the request fails or the server answers with an error status
     */
    private void upload(JSONObject request) throws Exception {
        try {
            // setup a connection to the analytics endpoint and send the raw bytes
            URL url = new URL(System.getProperty("c1x.lib.adhive.analyticsServer", "https://pixel.adsdk.example/mob"));
            // The body is written before the response is read, and reading the input stream is
            // what completes the exchange. The response text is read but not used.
            HttpURLConnection httppost = (HttpURLConnection) url.openConnection();

            /**
             * Setting up the properties of the HttpUrlConnection
             * -- if this instance was passed a post method, setting output to true
             * -- setting user agent
             * -- request type
             * -- setting up the content-type
             */
            httppost.setDoInput(true);
            httppost.setDoOutput(true);
            httppost.setRequestProperty("User-Agent", "Mozilla/5.0");
            httppost.setRequestMethod("POST");
            httppost.setRequestProperty("Content-Type", "application/json");

            // send the request body over to the endpoint
            DataOutputStream out = new DataOutputStream(httppost.getOutputStream());
            out.write(request.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            StringBuilder sb = new StringBuilder();
            // get the response from the server
            BufferedReader in = new BufferedReader(new InputStreamReader(httppost.getInputStream()));

            // read the response
            String decodedString;
            while ((decodedString = in.readLine()) != null)
                sb.append(decodedString);
            in.close();
            httppost.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }


    /**
     * Saves the event to the cache when the sync did not succeed.
     */
    private void saveData () {
        try {
            // The cache is opened and closed around each save. Any exception is swallowed, so a
            // failed save leaves no trace.
            cacheUtil.openCache();
            switch (trackerEvent) {
                case SESSION:
                    // Only SESSION and SESSION_TIME write a row. The other tracker events are not
                    // stored, and the rows carry empty values.
                    cacheUtil.insertNewSession("");
                    break;
                case SESSION_TIME:
                    cacheUtil.insertNewSessionTime("", 0L, "");
                    break;
                case CRASH:
                    break;
                case AD_SERVED:
                    break;
                case AD_INSTALL:
                    break;
                case FIRST_RUN:
                    break;
                case PERSONA:
                    break;
            }

            cacheUtil.closeCache();
        } catch (Exception ex) {
        }
    }
}
