/*
 * Exercises GPGUtil's Play Games calls on a started MainActivity and checks the JSON that each
 * sends to Unity's AndroidManagerHMC. Sign-in is done with OnLogin and confirmed by the
 * cbOnGPGSignInSucceeded call. Replies are posted to the main looper, so unity idles it before
 * reading UnityPlayer.received. The tests check that nothing is sent while signed out, that
 * leaderboard, achievement and quest state round-trip through the Games API, and that each Show
 * call opens its screen for a result that leaves the player signed in.
 */
package com.galtevel.OneForEleven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play Games through GPGUtil as the Unity game calls it on the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GPGUtilTest {
    private MainActivity activity;
    private GPGUtil gpg;

    @Before
    public void start() {
        // received is static, so it is cleared before each activity is built.
        UnityPlayer.received.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // gpg is the activity's own GPGUtil, so screen results come back to it through
        // MainActivity.
        gpg = activity.gpgUtil;
    }

    /** What Unity's "AndroidManagerHMC" got last through method, once the main thread has run. */
    private String unity(String method) {
        // Scans from the newest line, so a method called twice yields its latest argument. For
        // example, "AndroidManagerHMC.cbGetLeaderboard([])" gives "[]", and no matching line gives
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        String head = "AndroidManagerHMC." + method + "(";
        for (int i = UnityPlayer.received.size() - 1; i >= 0; i--) {
            String line = UnityPlayer.received.get(i);
            if (line.startsWith(head)) {
                return line.substring(head.length(), line.length() - 1);
            }
        }
        return null;
    }

    private JSONObject only(String method) throws Exception {
        JSONArray array = new JSONArray(unity(method));
        // Fails unless exactly one element was sent, then returns that one object.
        assertEquals(1, array.length());
        return array.getJSONObject(0);
    }

    private void signIn() {
        gpg.OnLogin();
        assertEquals("cbOnGPGSignInSucceeded", unity("cbOnGPGSignInSucceeded"));
    }

    /** Each Show... call opens the screen's intent for a result, which MainActivity hands back. */
    private Intent shown(String screen) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The screen is opened with request code 9001; handing back RESULT_CANCELED through
        // MainActivity must not sign the player out.
        assertEquals("com.google.android.gms.games.SHOW_" + screen, started.intent.getAction());
        assertEquals(9001, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gpg.IsLogin());
        return started.intent;
    }

    @Test
    public void signsInAndOutAndSendsNothingWhileSignedOut() throws Exception {
        assertFalse(gpg.IsLogin());
        gpg.OnLogin();
        // OnLogin stays connecting until the success callback runs on the main thread; then
        // IsLogin turns true and connecting turns false.
        assertTrue(gpg.IsConnecting());
        assertEquals("cbOnGPGSignInSucceeded", unity("cbOnGPGSignInSucceeded"));
        assertTrue(gpg.IsLogin());
        assertFalse(gpg.IsConnecting());
        // A second OnLogin while already signed in sends no second success call.
        gpg.OnLogin();
        assertEquals(1, UnityPlayer.received.size());

        gpg.OnLogOut();
        assertFalse(gpg.IsLogin());
        gpg.SetLeaderboardScore(10);
        gpg.UnlockAchi("signed-out");
        gpg.SubmitEvent("event-2", 1);
        gpg.GetLeaderboard(0, 2);
        gpg.GetLeaderboardMore();
        gpg.GetLeaderboardMyInfo(0, 2);
        gpg.GetAchi();
        gpg.AcceptQuest("quest-2");
        gpg.loadAndListQuests(Quests.SELECT_ALL_QUESTS);
        gpg.loadAndListQuests_Custom(Quests.SELECT_ALL_QUESTS);
        gpg.ShowLeaderboard();
        gpg.ShowAchi();
        gpg.ShowQuest();
        gpg.ShowSetting();
        shadowOf(Looper.getMainLooper()).idle();
        // Every call made after sign-out, whether a submit, a load or a Show screen, left received
        // at its single sign-in line.
        assertEquals(1, UnityPlayer.received.size());
        // The login part's Google sign-in at start (GaltevelSSO, onStart) may have opened its screen.
        Intent next;
        // Skips started activities whose request_type extra is 21; any other started activity,
        // such as a Games screen, would fail the null check.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getIntExtra("request_type", 0) == 21) { }
        assertNull(next);

        // Signing in again finds nothing of what was sent while signed out.
        signIn();
        // The new sign-in is the only call added.
        assertEquals(2, UnityPlayer.received.size());
        gpg.GetAchi();
        assertFalse(unity("cbGetAchievement").contains("signed-out"));
    }

    @Test
    public void leaderboardGivesBackTheSubmittedScore() throws Exception {
        signIn();
        // No page yet to go on from: nothing is sent.
        gpg.GetLeaderboardMore();
        assertNull(unity("cbGetLeaderboardMore"));
        gpg.GetLeaderboardMyInfo(0, 2);
        // With no submitted score, the player's info comes back as the bare "0".
        assertEquals("0", unity("cbGetLeaderboardMyInfo"));

        gpg.SetLeaderboardScore(500);
        gpg.GetLeaderboard(0, 2);
        JSONObject top = only("cbGetLeaderboard");
        assertEquals(Games.player(gpg.getGameHelper().getApiClient()).getPlayerId(), top.getString("leaderboardId"));
        assertEquals("player", top.getString("leaderboardName"));
        assertTrue(top.getString("leaderboardImgUrl").startsWith("content://"));
        assertEquals(1, top.getLong("leaderboardRank"));
        assertEquals(1, top.getInt("leaderboardLevel"));
        assertEquals(500, top.getLong("leaderboardScore"));

        // MyInfo with (0, 0) returns the same object as the top list's only entry.
        gpg.GetLeaderboardMyInfo(0, 0);
        assertEquals(top.toString(), unity("cbGetLeaderboardMyInfo"));
        // The first two-entry page held only one entry, so the next page is empty.
        gpg.GetLeaderboardMore();
        assertEquals("[]", unity("cbGetLeaderboardMore"));

        gpg.ShowLeaderboard();
        // The leaderboard screen carries "YOUR_LEADERBOARD_ID" as its LEADERBOARD_ID extra.
        assertEquals("YOUR_LEADERBOARD_ID", shown("LEADERBOARD").getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        // Without a network the load fails: Unity still gets its (empty) list.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        gpg.GetLeaderboard(0, 2);
        assertEquals("[]", unity("cbGetLeaderboard"));
    }

    @Test
    public void unlockedAchievementLoadsUnlocked() throws Exception {
        signIn();
        gpg.UnlockAchi("achievement-1");
        gpg.GetAchi();
        JSONObject achievement = only("cbGetAchievement");
        assertEquals("achievement-1", achievement.getString("achievementID"));
        // An unlocked achievement reports state 0, and each entry carries seven keys.
        assertEquals(0, achievement.getInt("achievementState"));
        assertEquals(7, achievement.length());
        gpg.ShowAchi();
        shown("ACHIEVEMENTS");
    }

    @Test
    public void acceptedQuestMovesOnWithItsEventAndIsClaimedWhenCompleted() throws Exception {
        signIn();
        gpg.loadAndListQuests_Custom(Quests.SELECT_ALL_QUESTS);
        JSONArray all = new JSONArray(unity("cbQuestList"));
        // Two quests are listed; the first is open, and its end time is formatted as a date, a
        // time and a fractional second.
        assertEquals(2, all.length());
        assertEquals(Quest.STATE_OPEN, all.getJSONObject(0).getInt("questState"));
        assertTrue(all.getJSONObject(0).getString("questEndTimestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+"));

        gpg.AcceptQuest("quest-1");
        assertEquals("[{\"getQuestId\":\"quest-1\"}]", unity("onSuccessAcceptQuest"));
        // Accepted already, it is no longer open: accepting it again sends nothing.
        int sent = UnityPlayer.received.size();
        gpg.AcceptQuest("quest-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, UnityPlayer.received.size());
        gpg.SubmitEvent("event-1", 2);
        // After two of the event's steps, the accepted quest shows progress 2 and has not yet
        // completed.
        gpg.loadAndListQuests(new int[] {Quest.STATE_ACCEPTED});
        assertEquals("[{\"questName\":\"Quest 1\",\"questID\":\"quest-1\",\"questCurrentProgress\":2}]",
                unity("cbAccecptedQuestList"));
        assertNull(unity("cbQuestCompleted"));

        gpg.SubmitEvent("event-1", 1);
        // One more step reaches the target of 3: a single completion is sent, the quest is
        // claimed, and it no longer appears among accepted quests.
        JSONObject completed = only("cbQuestCompleted");
        assertEquals("quest-1", completed.getString("questID"));
        assertEquals(Quest.STATE_COMPLETED, completed.getInt("questState"));
        assertEquals(3, completed.getLong("questCurrentProgress"));
        assertEquals(3, completed.getLong("questTargetProgress"));
        assertTrue(Games.Quests.claimed(gpg.getGameHelper().getApiClient(), "quest-1"));
        gpg.loadAndListQuests(new int[] {Quest.STATE_ACCEPTED});
        assertEquals("[]", unity("cbAccecptedQuestList"));

        // The quests and settings screens open the same way the leaderboard screen does.
        gpg.ShowQuest();
        shown("QUESTS");
        gpg.ShowSetting();
        shown("SETTINGS");
    }
}
