// Stand-in for Play Games' LeaderboardScore: a player's best score in a time span, with its rank.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player holder;
    private final long rank;
    private final long rawScore;

    LeaderboardScore(Player holder, long rank, long rawScore) {
        this.holder = holder;
        this.rank = rank;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public String getScoreHolderHiResImageUrl() {
        return holder.getHiResImageUrl();
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }
}
