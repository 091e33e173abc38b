package com.galtevel.banner.option;

/**
 * Plain int constants rather than an enum, so any int is accepted where these are expected.
 */
public class AnimationType {
    /**
     * Used if AnimationType is set to Default.
     */
    public static final int DEFAULT = -1;

    /**
     * Appear from Top to Bottom.
     */
    public static final int TB = 1;

    /**
     * Appear from Bottom to Top.
     */
    public static final int BT = 2;

    /**
     * Appear from Left to Right.
     */
    public static final int LR = 3;

    /**
     * Appear from Right to Left.
     */
    public static final int RL = 4;

}
