// Stand-in for Google Play Games services: its API and scope, the leaderboards, achievements,
// events and quests of the signed-in player (kept in memory, as Google's servers keep them), and
// the intents of the Play Games screens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Events Events = new Events();
    public static final Quests Quests = new Quests();

    /** Signs the player out: the next sign-in picks the account again. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        client.clearAccount();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public static Intent getSettingsIntent(GoogleApiClient client) {
        return screen(client, "SETTINGS");
    }

    // The stand-in's own, for the APIs.

    /** The signed-in player; throws as Play services does when the client is not connected. */
    public static Player player(GoogleApiClient client) {
        return new Player(client.requireAccount());
    }

    /** The intent of a Play Games screen for the signed-in player. */
    public static Intent screen(GoogleApiClient client, String name) {
        return new Intent("com.google.android.gms.games.SHOW_" + name)
                .setPackage("com.google.android.gms")
                .putExtra("com.google.android.gms.games.PLAYER_ID", player(client).getPlayerId());
    }

    public static String imageUrl(String kind, String id) {
        return "content://com.google.android.gms.games.background/images/" + kind + "/" + id;
    }
}
