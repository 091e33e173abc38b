/*
 * Integer codes for banner layouts: full, slide and multi-full.
 */
package com.galtevel.banner.option;

public class BannerType {
    /**
     * Banner Type
     */
    public static final int FULL = 1;
    public static final int SLIDE = 2;
    public static final int MULTIFULL = 3;

}
