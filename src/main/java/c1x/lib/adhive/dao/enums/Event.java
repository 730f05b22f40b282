package c1x.lib.adhive.dao.enums;

/**
 * Result of an async task.
 */
public enum Event {

    /**
     * When execution of the task is successful.
     */
    SUCCESS,

    /**
     * When execution of the task is unsuccessful.
     */
    FALIURE,

    /**
     * When execution of the task ended with an error.
     */
    EXCEPTION,

    /**
     * When internet connection is not present.
     */
    NO_NETWORK
}
