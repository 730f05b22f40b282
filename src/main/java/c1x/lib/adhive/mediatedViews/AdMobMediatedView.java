/*
 * Wraps a Google PublisherAdView so it can serve as a mediated ad. The constructor builds the view
 * and forwards its load, open, close and failure events to the listener held by MediatedAdView.
 * loadAd sizes the view and loads it from an AdRequest, and the ad unit ID is set from the
 * backfill ID only on the first load. Call clean when finished to destroy the view.
 */
package c1x.lib.adhive.mediatedViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.enums.Event;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Wrapper class around the view of the third party ad library.
 */
public final class AdMobMediatedView extends MediatedAdView {

    private PublisherAdView adView;
    private ViewGroup.LayoutParams adViewParams;

    /**
     * Creates the publisher ad view using the context of the application.
     *
     * @param context context of the application that is used for creating the view.
     */
    public AdMobMediatedView(Context context) {
        super(context);
        adView = new PublisherAdView(context);
        // Fills the parent's width, with the height following the ad's content.
        adViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adViewParams);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        // Each event is forwarded only if a listener has been set, and any load failure is
        // reported as Event.FALIURE whatever the error code.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (getAdEventListener() != null)
                    getAdEventListener().onMediationClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (getAdEventListener() != null)
                    getAdEventListener().onMediationLoadFailed(Event.FALIURE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (getAdEventListener() != null)
                    getAdEventListener().onMediationOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (getAdEventListener() != null)
                    getAdEventListener().onMeidationLoaded();
            }
        });
    }

    /**
     * Trigerred to load the advertisement.
     *
     * @param adRequest request with the user details.
     */
    @Override
    public void loadAd(AdRequest adRequest) {
        // Filled only while still unset, so later loads reuse the first backfill ID.
        if (adView.getAdUnitId() == null)
            adView.setAdUnitId(AdHiveApplication.getBackfillID());
        // Only the first requested size is used, and an empty size list throws
        // IndexOutOfBoundsException; a first size reporting 320 wide and 50 high gives a 320x50
        // ad.
        adView.setAdSizes(new AdSize(adRequest.getAdSizes().get(0).getWidth(), adRequest.getAdSizes().get(0).getHeight()));
        adView.loadAd(adRequest.getDFPServerRequest(getContext()).build());
    }

    /**
     * Destroys the ad objects.
     */
    @Override
    public void clean() {
        if (adView != null)
            adView.destroy();
    }

    /**
     * @return the ad view
     */
    @Override
    public View getView() {
        return adView;
    }
}
