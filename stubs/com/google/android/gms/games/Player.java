// Stand-in for Play Games' Player: the player of a Google account. The stand-in awards no XP, so
// every player stays at level 1.
package com.google.android.gms.games;

public class Player {
    private final String account;

    public Player(String account) {
        this.account = account;
    }

    public String getPlayerId() {
        return "p" + Integer.toHexString(account.hashCode());
    }

    public String getDisplayName() {
        return account.substring(0, account.indexOf('@') < 0 ? account.length() : account.indexOf('@'));
    }

    public String getHiResImageUrl() {
        return Games.imageUrl("player", getPlayerId());
    }

    public PlayerLevelInfo getLevelInfo() {
        return new PlayerLevelInfo(new PlayerLevel(1));
    }
}
