package c1x.lib.adhive.dao.interfaces;

/**
 * User's address will be received by implementing {@link LocationRequestListener}
 */
public interface LocationRequestListener {

    /**
     * Callback of {@link LocationRequestListener}.
     *
     * @param longitude current longitude of the user.
     * @param latitude current latitude of the user.
     * @param address address of the user.
     * @param locality locality of the user.
     * @param postalCode postal code of the user.
     * @param country country of the user.
     * @param countryCode country code of the user.
     */
    void onSuccess(double longitude, double latitude, String address, String locality, String postalCode, String country, String countryCode);

    /**
     * Triggered when the user's address could not be fetched.
     */
    void onFaliure();

}
