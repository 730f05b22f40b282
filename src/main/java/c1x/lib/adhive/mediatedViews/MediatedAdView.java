package c1x.lib.adhive.mediatedViews;

import android.content.Context;
import android.view.View;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.interfaces.AdEventListener;

/**
 * We will be using MediatedAdView as base class for our wrapper classes.
 */
public abstract class MediatedAdView {

    private Context context;
    private AdEventListener adEventListener;

    /**
     * The context is kept for subclasses, for example to build the server request.
     */
    public MediatedAdView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Ad Events, used for sending back to the developer of the implementing application
     */
    public void setAdEventListener(AdEventListener adEventListener) {
        // The listener may be null, and subclasses must check for that before every callback.
        this.adEventListener = adEventListener;
    }

    /**
     * @return the agent that triggers the ad events.
     */
    public AdEventListener getAdEventListener() {
        return adEventListener;
    }

    /**
     * Other SDK will implement the below methods.
     */

    /**
     * @return the ad view
     */
    abstract public View getView();


    /**
     * Triggered to loads the advertisement in the other SDK's view.
     */
    abstract public void loadAd(AdRequest adRequest);

    /**
     * Destroys the ad objects of the specific SDK.
     */
    abstract public void clean();
}
