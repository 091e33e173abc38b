// Stand-in for Play Games' LeaderboardScoreBuffer: one page of a leaderboard's ranking; it keeps
// where the page lies so that the next or previous page can be loaded after it.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends DataBuffer<LeaderboardScore> {
    final String leaderboardId;
    final int timeSpan;
    final int collection;
    final int start;
    final int end;

    LeaderboardScoreBuffer(List<LeaderboardScore> page, String leaderboardId, int timeSpan, int collection, int start) {
        super(page);
        this.leaderboardId = leaderboardId;
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.start = start;
        this.end = start + page.size();
    }
}
