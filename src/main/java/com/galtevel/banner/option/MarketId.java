/*
 * Integer codes that identify Android app stores, numbered 2 through 7 with no gaps.
 */
package com.galtevel.banner.option;

public class MarketId {
    /**
     * Android Store Market Type
     */
    public static final int T_STORE = 2;
    public static final int OLLEH_MARKET = 3;
    public static final int U_PLUS_MARKET = 4;
    public static final int GOOGLE_PLAY = 5;
    public static final int SAMSUNG_APPS = 6;
    public static final int N_STORE = 7;

}
