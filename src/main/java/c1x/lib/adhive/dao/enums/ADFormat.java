/*
 * Maps a format name to one of three ad formats, matching case-insensitively; any other name falls
 * back to BANNER.
 */
package c1x.lib.adhive.dao.enums;

import java.util.Locale;

public enum ADFormat {

    INSTALL(0), CONTENT(1), BANNER(2);

    private final int type;

    ADFormat(int type) {
        this.type = type;
    }

    public static ADFormat fromString(String format) {
        // A null name throws NullPointerException; "Install" gives INSTALL, "video" gives BANNER.
        if (format.toLowerCase(Locale.ROOT).equals("install"))
            return INSTALL;
        else if (format.toLowerCase(Locale.ROOT).equals("content"))
            return CONTENT;
        else
            return BANNER;
    }

}
