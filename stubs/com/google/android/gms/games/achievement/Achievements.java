// Stand-in for Play Games' Achievements API: keeps each player's unlocked achievements and loads
// them back.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    /** player id -> unlocked achievement ids. */
    private final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();

    public void unlock(GoogleApiClient client, String id) {
        String player = Games.player(client).getPlayerId();
        if (!unlocked.containsKey(player)) {
            unlocked.put(player, new LinkedHashSet<String>());
        }
        unlocked.get(player).add(id);
    }

    /**
     * forceReload is ignored, and the buffer holds only the player's unlocked achievements. Play
     * Games' load instead returns every achievement of the game, locked and hidden ones included,
     * each with its state.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Set<String> ids = unlocked.get(Games.player(client).getPlayerId());
        List<Achievement> list = new ArrayList<Achievement>();
        for (String id : ids == null ? new LinkedHashSet<String>() : ids) {
            list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
        }
        final AchievementBuffer achievements = new AchievementBuffer(list);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public AchievementBuffer getAchievements() {
                return achievements;
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return Games.screen(client, "ACHIEVEMENTS");
    }
}
