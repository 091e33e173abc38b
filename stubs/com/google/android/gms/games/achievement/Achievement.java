// Stand-in for Play Games' Achievement. The stand-in knows an achievement by its id only (its
// name is the id, it has no description and gives no XP).
package com.google.android.gms.games.achievement;

import com.google.android.gms.games.Games;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;

    private final String id;
    private final int state;

    Achievement(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getDescription() {
        return "";
    }

    public int getState() {
        return state;
    }

    public long getXpValue() {
        return 0;
    }

    public String getUnlockedImageUrl() {
        return Games.imageUrl("achievement_unlocked", id);
    }

    public String getRevealedImageUrl() {
        return Games.imageUrl("achievement_revealed", id);
    }
}
