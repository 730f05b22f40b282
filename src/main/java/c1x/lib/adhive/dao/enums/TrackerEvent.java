package c1x.lib.adhive.dao.enums;

/**
 * Enum defining the type of event.
 */
public enum TrackerEvent {

    /**
     * When application is launched.
     */
    SESSION,

    /**
     * Session of the application running on foreground.
     */
    SESSION_TIME,

    /**
     * When application crashes.
     */
    CRASH,

    /**
     * When ad is served.
     */
    AD_SERVED,

    /**
     * When ad is installed.
     */
    AD_INSTALL,

    /**
     * When application is launched for the first time.
     */
    FIRST_RUN,

    /**
     * Persona.
     */
    PERSONA
}
