// Stand-in for Play Games' PageDirection: which way a leaderboard page moves (the one callers use).
package com.google.android.gms.games;

public final class PageDirection {
    public static final int NEXT = 0;
}
