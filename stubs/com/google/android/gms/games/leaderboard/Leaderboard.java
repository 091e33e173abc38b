// Stand-in for Play Games' Leaderboard: one per id, with a variant for each time span and
// collection.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class Leaderboard {
    private final ArrayList<LeaderboardVariant> variants = new ArrayList<LeaderboardVariant>();

    Leaderboard() {
        for (int timeSpan = LeaderboardVariant.TIME_SPAN_DAILY; timeSpan <= LeaderboardVariant.TIME_SPAN_ALL_TIME; timeSpan++) {
            variants.add(new LeaderboardVariant(timeSpan, LeaderboardVariant.COLLECTION_PUBLIC));
            variants.add(new LeaderboardVariant(timeSpan, LeaderboardVariant.COLLECTION_SOCIAL));
        }
    }

    public ArrayList<LeaderboardVariant> getVariants() {
        return variants;
    }
}
