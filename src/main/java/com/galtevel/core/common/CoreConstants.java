package com.galtevel.core.common;

/**
 * The game's settings. BaseURL points the game's servers at this machine, where the stand-in
 * server of stubs/ answers; the system property "galtevel.server" may point them elsewhere.
 */
public class CoreConstants {
    public static final boolean IS_DEBUG = true;

    public static final int GAME_ID = 8;

    /** 1 portrait, 2 landscape, 10 auto. */
    public static final int ORIENTATION_TYPE = 2;

    /** null: the carrier code is the network operator's. */
    public static final String NATION_CODE = null;

    public static class BaseURL {
        public static final String SERVER = System.getProperty("galtevel.server", "http://127.0.0.1:18080");

        public static final String AUTH_URL = SERVER;
        public static final String AUTH_WEB_URL = SERVER;
        public static final String BANNER_URL = SERVER;
        public static final String NOTICE_URL = SERVER;
        public static final String PUSH_URL = SERVER;
    }
}
