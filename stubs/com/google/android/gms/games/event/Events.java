// Stand-in for Play Games' Events API: counts each player's events; an event moves on the
// player's accepted quests that wait for it.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Events {
    /** "player id/event id" -> count. */
    private final Map<String, Long> counts = new HashMap<String, Long>();

    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        String player = Games.player(client).getPlayerId();
        Long count = counts.get(player + "/" + eventId);
        counts.put(player + "/" + eventId, (count == null ? 0 : count) + incrementAmount);
        Games.Quests.progress(player, eventId, incrementAmount);
    }
}
