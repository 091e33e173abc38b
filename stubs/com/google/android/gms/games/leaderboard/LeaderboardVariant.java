// Stand-in for Play Games' LeaderboardVariant: a leaderboard's time span and collection.
package com.google.android.gms.games.leaderboard;

/**
 * Unlike Play Games' LeaderboardVariant interface, this class offers no getters.
 */
public class LeaderboardVariant {
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_SOCIAL = 1;

    final int timeSpan;
    final int collection;

    LeaderboardVariant(int timeSpan, int collection) {
        this.timeSpan = timeSpan;
        this.collection = collection;
    }
}
