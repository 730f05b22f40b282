package c1x.lib.adhive.dao.enums;

/**
 * Size of the advertisement container.
 */
public enum AdSize {

    /**
     * Each constant carries a size code. getWidth and getHeight map that code back to pixel
     * dimensions, so a new constant also needs a case in both switches.
     */
    _640x360(569),
    /**
     * Mediums rectangle
     **/
    _300x250(5),

    /**
     * Fullscreen portrait
     **/
    _360x640(2734),

    /**
     * Native Ad
     **/
    _NATIVE(20),

    /**
     * Standard for of for mobiles
     **/
    _320x50(23),

    /**
     * Iphone rectangle
     **/
    _320x100(1578),

    /**
     * Mobile top
     **/
    _480x32(2749),

    /**
     * Tablet portrait
     **/
    T_768x1024(1959),

    /**
     * Tablet landscape
     **/
    T_1024x768(344);

    private final int sizeCode;

    /**
     * Defining ad-size value against its key.
     *
     * @param sizeCode key of the ad-size.
     */
    AdSize(int sizeCode) {
        this.sizeCode = sizeCode;
    }

    /**
     * @return value of the ad-size that is fetched by the key.
     */
    public int getSizeCode() {
        return sizeCode;
    }

    /**
     * @return width of the ad.
     */
    public int getWidth() {
        // Any code without a case here returns -1. For example, _640x360 has code 569, which gives
        // a width of 640.
        switch (sizeCode) {
            case 569:
                return 640;
            case 5:
                return 300;
            case 2734:
                return 360;
            case 20:
                return 300;
            case 23:
                return 320;
            case 1578:
                return 320;
            case 2749:
                return 480;
            case 1959:
                return 768;
            case 344:
                return 1024;
            default:
                return -1;
        }
    }

    /**
     * @return height of the ad.
     */
    public int getHeight() {
        // This must stay paired with getWidth. For example, code 569 gives 640x360. _NATIVE is
        // reported as 300x250, the same as _300x250. Unknown codes return -1.
        switch (sizeCode) {
            case 569:
                return 360;
            case 5:
                return 250;
            case 2734:
                return 640;
            case 20:
                return 250;
            case 23:
                return 50;
            case 1578:
                return 100;
            case 2749:
                return 32;
            case 1959:
                return 1024;
            case 344:
                return 768;
            default:
                return -1;
        }
    }
}
