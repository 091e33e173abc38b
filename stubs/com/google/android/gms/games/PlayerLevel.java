// Stand-in for Play Games' PlayerLevel.
package com.google.android.gms.games;

public class PlayerLevel {
    private final int levelNumber;

    public PlayerLevel(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public int getLevelNumber() {
        return levelNumber;
    }
}
