// Stand-in for Play Games' Leaderboards API: keeps every submitted score and ranks each player's
// best within the time span asked for (a day, a week, all time). Every player of this stand-in is
// the player's own, so the public and the social collection rank the same players. Without a
// network on the device a page fails to load (no leaderboard, no scores).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PageDirection;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    private static final int STATUS_NETWORK_ERROR_NO_DATA = 4;

    public interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();
    }

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    /** leaderboard id -> player id -> that player's submissions as {score, time}. */
    private final Map<String, Map<String, List<long[]>>> submitted = new HashMap<String, Map<String, List<long[]>>>();
    private final Map<String, Player> players = new HashMap<String, Player>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Player player = Games.player(client);
        players.put(player.getPlayerId(), player);
        Map<String, List<long[]>> board = submitted.get(leaderboardId);
        if (board == null) {
            board = new LinkedHashMap<String, List<long[]>>();
            submitted.put(leaderboardId, board);
        }
        if (!board.containsKey(player.getPlayerId())) {
            board.put(player.getPlayerId(), new ArrayList<long[]>());
        }
        board.get(player.getPlayerId()).add(new long[] {score, System.currentTimeMillis()});
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return Games.screen(client, "LEADERBOARD").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    /**
     * maxResults is not checked in this stub, while Play Games requires it to be between 1 and 25.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        Games.player(client);
        return page(client, leaderboardId, span, leaderboardCollection, 0, maxResults);
    }

    /**
     * As in loadTopScores, maxResults is not checked here against Play Games' range of 1 to 25.
     */
    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        Games.player(client);
        int start = pageDirection == PageDirection.NEXT ? buffer.end : Math.max(0, buffer.start - maxResults);
        int count = pageDirection == PageDirection.NEXT ? maxResults : buffer.start - start;
        return page(client, buffer.leaderboardId, buffer.timeSpan, buffer.collection, start, count);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        String playerId = Games.player(client).getPlayerId();
        LeaderboardScore found = null;
        for (LeaderboardScore score : ranking(leaderboardId, span)) {
            if (score.getScoreHolder().getPlayerId().equals(playerId)) {
                found = score;
            }
        }
        final LeaderboardScore mine = found;
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public LeaderboardScore getScore() {
                return mine;
            }
        });
    }

    private PendingResult<LoadScoresResult> page(GoogleApiClient client, String leaderboardId, int span, int collection, int start, int count) {
        final boolean online = GoogleApiClient.online(client.getContext());
        List<LeaderboardScore> all = online ? ranking(leaderboardId, span) : new ArrayList<LeaderboardScore>();
        int from = Math.min(start, all.size());
        final LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer(all.subList(from, Math.min(all.size(), from + count)), leaderboardId, span, collection, from);
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public Status getStatus() {
                return new Status(online ? CommonStatusCodes.SUCCESS : STATUS_NETWORK_ERROR_NO_DATA);
            }

            @Override
            public Leaderboard getLeaderboard() {
                return online ? new Leaderboard() : null;
            }

            @Override
            public LeaderboardScoreBuffer getScores() {
                return scores;
            }
        });
    }

    /** Each player's best score within the span, highest first, ranked from 1. */
    private List<LeaderboardScore> ranking(String leaderboardId, int span) {
        // Here the daily and weekly spans are rolling windows over the last 24 hours and 7 days,
        // unlike Play Games, whose daily and weekly leaderboards reset at fixed times.
        long since = span == LeaderboardVariant.TIME_SPAN_DAILY ? System.currentTimeMillis() - 86400000L
                : span == LeaderboardVariant.TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * 86400000L : Long.MIN_VALUE;
        List<long[]> best = new ArrayList<long[]>();
        List<String> holders = new ArrayList<String>();
        Map<String, List<long[]>> board = submitted.containsKey(leaderboardId) ? submitted.get(leaderboardId) : new HashMap<String, List<long[]>>();
        for (Map.Entry<String, List<long[]>> entry : board.entrySet()) {
            long[] top = null;
            for (long[] submission : entry.getValue()) {
                if (submission[1] >= since && (top == null || submission[0] > top[0])) {
                    top = submission;
                }
            }
            if (top != null) {
                int at = 0;
                while (at < best.size() && best.get(at)[0] >= top[0]) {
                    at++;
                }
                best.add(at, top);
                holders.add(at, entry.getKey());
            }
        }
        List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
        for (int i = 0; i < best.size(); i++) {
            ranked.add(new LeaderboardScore(players.get(holders.get(i)), i + 1, best.get(i)[0]));
        }
        return ranked;
    }
}
