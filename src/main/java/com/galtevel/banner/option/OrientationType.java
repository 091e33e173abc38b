package com.galtevel.banner.option;

/**
 * Only 1 and 2 are defined, and there is no DEFAULT value as AnimationType has.
 */
public class OrientationType {
    /**
     * Sets vertical scrolling banner.
     */
    public static final int VERTICAL = 1;

    /**
     * Sets horizontal scrolling banner.
     */
    public static final int HORIZONTAL = 2;

}
