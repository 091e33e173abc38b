// Stand-in for Play Games' Quest: a player's quest as it stood when loaded.
package com.google.android.gms.games.quest;

import com.google.android.gms.games.Games;

public class Quest {
    /**
     * Play Games also defines upcoming, expired and failed states; this stub has none of them.
     */
    public static final int STATE_OPEN = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_ACCEPTED = 6;

    private final String id;
    private final String name;
    private final String description;
    private final int state;
    private final long endTimestamp;
    private final Milestone milestone;

    Quest(String id, String name, String description, int state, long endTimestamp, Milestone milestone) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.state = state;
        this.endTimestamp = endTimestamp;
        this.milestone = milestone;
    }

    public String getQuestId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public String getIconImageUrl() {
        return Games.imageUrl("quest", id);
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public Milestone getCurrentMilestone() {
        return milestone;
    }
}
