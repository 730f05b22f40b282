/*
 * Ad lifecycle callbacks for load, open, close and load failure, plus a matching mediation set
 * that AdMobMediatedView fires.
 */
package c1x.lib.adhive.dao.interfaces;

import c1x.lib.adhive.dao.enums.Event;

public interface AdEventListener {

    void onAdLoaded();

    void onAdOpened();

    void onAdClosed();

    void onAdLoadFailed(Event event);

    void onMediationOpened();

    void onMeidationLoaded();

    void onMediationClosed();

    void onMediationLoadFailed(Event event);
}
