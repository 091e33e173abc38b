/*
 * Version string of the banner SDK, held in a static field.
 */
package com.galtevel.banner.version;

public class SDK {
    /***
     * version
     */
    public static String VERSION = "A.1.1.0";

}
