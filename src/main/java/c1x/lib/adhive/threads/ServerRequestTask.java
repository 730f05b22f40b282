package c1x.lib.adhive.threads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.simple.JSONObject;

/**
 * AsyncTask that executes the thread in backdround for fetching the advertisement data from the backend server.
 */
public class ServerRequestTask extends AsyncTask<Object, Void, Event> {

    /**
     * Tag used for logging.
     */
    private final String TAG = "Example Mobile ADS";

    /**
     * Listener which receives the request response.
     */
    private ServerRequestListener serverRequestListener;

    /**
     * Context of the application
     */
    private Context context;

    /**
     * The Ad response which will be passed to the publisher for saving and processing further.
     */
    private AdResponse campaignData;

    /**
     * Instance of networkUtil which checks for network connectivity.
     */
    private NetworkUtil networkUtil;

    /**
     * The application context and the success failure of the request handled by the developer of the implementing application.
     *
     * @param context context of the application.
     * @param serverRequestListener listener to get the request response i.e serverEvent.
     */
    public ServerRequestTask(Context context, ServerRequestListener serverRequestListener) {
        this.context = context;
        this.serverRequestListener = serverRequestListener;
        networkUtil = new NetworkUtil(context);
    }

    /**
     * Executed before the network call on the background thread.
     * Executed on the ui thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before the background work, so the listener always hears
        // onAdFetching before any result.
        serverRequestListener.onAdFetching();
    }

    /**
     * Check for network connectivity and execute thread
     * function in background
     * @param objects {@link org.json.simple.JSONObject} request body
     */
    @Override
    protected Event doInBackground(Object... objects) {
        // if network is available fetch the data from server and the result is checked
        // for null, if result is null network call is unsuccessful.
        if (networkUtil.isNetworkAvailable()) {
            // A null result means the request, the read or the parsing failed. getAdDetails logs
            // this and falls back to backfill.
            campaignData = getAdDetails((JSONObject) objects[0]);
            if (campaignData == null)
                return Event.EXCEPTION;
            else {
                /**
                 * Logging the impression.
                 **/
                try {
                    // The impression is logged before SUCCESS is returned, but a failed impression
                    // call does not change the result.
                    URL impression = new URL(campaignData.getImpressionURL());
                    HttpURLConnection httpCon = (HttpURLConnection) impression
                            .openConnection();
                    httpCon.connect();
                    int responseCode = httpCon.getResponseCode();
                    httpCon.disconnect();
                    if (responseCode == 200) {
                        Log.i(TAG, "Impression logged");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Impression logging faliure!");
                }
                return Event.SUCCESS;
            }
        }
        return Event.NO_NETWORK;
    }

    /**
     * This is executed after the network call is made.
     * Executed on the ui thread.
     *
     * @param result enum setup, based on the response of the request.
     */
    @Override
    protected void onPostExecute(Event result) {
        super.onPostExecute(result);
        // FALIURE, NO_NETWORK and EXCEPTION all map to onFaliure, so the listener cannot tell them
        // apart.
        switch (result) {
            case FALIURE:
                serverRequestListener.onFaliure();
                break;
            case NO_NETWORK:
                serverRequestListener.onFaliure();
                break;
            case EXCEPTION:
                serverRequestListener.onFaliure();
                break;
            case SUCCESS:
                serverRequestListener.onSuccess(campaignData);
                break;
        }
    }

    /**
     * Establishing the connection by setting up the request body and request headers,
     * fetching the input data stream from the server and saving the result.
     *
     * @param adRequest {@link org.json.simple.JSONObject} request body
     */
    private AdResponse getAdDetails(JSONObject adRequest) {

        try {
            // setup a connection to the ad server api and send the raw bytes to fetch the data
            URL url = new URL(System.getProperty("c1x.lib.adhive.adServer", "https://engine.adzerk.net/api/v2"));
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
            out.write(adRequest.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            StringBuilder sb = new StringBuilder();
            // get the response from the server
            BufferedReader in = new BufferedReader(new InputStreamReader(httppost.getInputStream()));

            // read the response
            String decodedString;
            // readLine strips line breaks, so multi-line responses are joined without separators
            // before parsing.
            while ((decodedString = in.readLine()) != null) {
                sb.append(decodedString);
            }
            in.close();
            httppost.disconnect();

            // Parsing happens inside the try, so a malformed response is reported the same way as
            // a network error, by returning null.
            campaignData = new AdResponse(context, sb.toString());

            return campaignData;
        } catch (Exception ex) {
            Log.i(TAG, "No direct campaigns available. Switching to backfill.");
            return null;
        }
    }
}
