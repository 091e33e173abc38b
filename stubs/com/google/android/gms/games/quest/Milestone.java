// Stand-in for Play Games' Milestone: a quest's goal on its event's count.
package com.google.android.gms.games.quest;

public class Milestone {
    private final String id;
    private final long currentProgress;
    private final long targetProgress;

    Milestone(String id, long currentProgress, long targetProgress) {
        this.id = id;
        this.currentProgress = currentProgress;
        this.targetProgress = targetProgress;
    }

    public String getMilestoneId() {
        return id;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public long getTargetProgress() {
        return targetProgress;
    }
}
