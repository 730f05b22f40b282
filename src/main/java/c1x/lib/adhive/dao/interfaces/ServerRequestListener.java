package c1x.lib.adhive.dao.interfaces;

import c1x.lib.adhive.dao.AdResponse;

/**
 * Interface used for serving callbacks
 */
public interface ServerRequestListener {

    /**
     * Triggered when data is fetched from the server
     *
     * @param adResponse ad data received from the server
     */
    void onSuccess(AdResponse adResponse) ;

    /**
     * Triggered when server communication is unsuccessfull.
     */
    void onFaliure();

    /**
     * Triggered when the data fetching begins.
     */
    void onAdFetching();
}
