/*
 * Callback pair reporting whether a registration succeeded or failed.
 */
package c1x.lib.adhive.dao.interfaces;

public interface ConversionEventListener {

    void registrationSuccess();

    void registrationFailed();

}
