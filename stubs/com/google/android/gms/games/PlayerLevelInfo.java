// Stand-in for Play Games' PlayerLevelInfo.
package com.google.android.gms.games;

public class PlayerLevelInfo {
    private final PlayerLevel currentLevel;

    public PlayerLevelInfo(PlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public PlayerLevel getCurrentLevel() {
        return currentLevel;
    }
}
