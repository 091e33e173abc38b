package com.galtevel.banner.option;

public class PlatformId {
    /**
     * No Sub Platform
     */

    public static final int NONE = 0;

    /**
     * Sub Platform
     * Use following IDs
     */
    public static final int OZWIZ = 1;
    /**
     * Sub-platform IDs start at 1, while NONE (0) means no sub-platform.
     */
    public static final int KAKAO = 2;
    public static final int LINE = 3;

}
