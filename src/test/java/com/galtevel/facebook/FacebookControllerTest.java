/*
 * Drives FacebookController the way a library caller would, through an anonymous subclass whose
 * callbacks each add one line to got. One test walks the whole life of a session. A friend list
 * fails before any login. A login saves the token and hands it back. The friend list, invite and
 * post each reach their callback once the main looper runs. A lost network makes the friend list
 * fail, and clearToken empties the saved token, so a post then fails.
 */
package com.galtevel.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookException;
import com.galtevel.core.common.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The controller's jobs through a caller's subclass, as a library caller would use it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookControllerTest {
    /**
     * Callback log in the order the callbacks ran; the test removes or indexes entries by
     * position, so that order matters.
     */
    private final List<String> got = new ArrayList<String>();

    private FacebookController controller(Activity activity) {
        return new FacebookController(activity) {
            public void onSuccessFacebookLogin(int code, String accessToken) { got.add("login " + code + " " + accessToken); }
            public void onFailFacebookLogin(int code, String msg) { got.add("fail " + code); }
            public void onSuccessFriendList(String object) { got.add("friends " + object); }
            public void onSuccessFriendInvite(Bundle values, FacebookException error) { got.add("invite " + values.getString("request") + " " + values.getString("to[0]")); }
            public void onSuccessPost(Bundle values, FacebookException error) { got.add("post " + values.getString("post_id")); }
            public void onFailSocial() { got.add("social fail"); }
        };
    }

    @Test
    public void logsInListsInvitesPostsAndClears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookController fc = controller(activity);

        fc.requestFriendList();
        // With no saved token the failure comes at once, before the looper runs.
        assertEquals("social fail", got.remove(0));

        // The login reports success without idling the looper, and the token it hands back is the
        // one saved through Utils and kept by the controller.
        fc.requestFacebookLogin(1);
        String token = Utils.getInstance().loadFacebookToken(activity);
        assertTrue(token.length() > 0);
        assertEquals("login 1 " + token, got.remove(0));
        assertEquals(token, fc.getSavedAccessToken());

        fc.requestFriendList();
        // The friend list, invite and post answer on the main looper, so it is idled after each
        // request to deliver that callback before the next one is made.
        shadowOf(Looper.getMainLooper()).idle();
        fc.requestFriendInvite("100002", "Come", "Play with me");
        shadowOf(Looper.getMainLooper()).idle();
        fc.requestPost(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // substring(8) drops the eight-character "friends " prefix and leaves the JSON the
        // callback received.
        JSONObject friend = new JSONObject(got.get(0).substring(8)).getJSONArray("data").getJSONObject(0);
        assertEquals("100002", friend.getString("id"));
        assertTrue(friend.has("installed") && friend.has("picture"));
        // The request id may be any digits; only the recipient is fixed.
        assertTrue(got.get(1), got.get(1).matches("invite \\d+ 100002"));
        assertTrue(got.get(2), got.get(2).matches("post 100001_\\d+"));

        // Without a network the friend list fails; it is no empty success.
        got.clear();
        // The active network is removed before the request, so the friend list must call
        // onFailSocial and not report an empty list.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fc.requestFriendList();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[social fail]", got.toString());

        fc.clearToken();
        assertEquals("", Utils.getInstance().loadFacebookToken(activity));
        assertEquals("", fc.getSavedAccessToken());
        got.clear();
        fc.requestPost(new Bundle());
        assertEquals("social fail", got.get(0));
        // The post fails through onFailSocial alone; no login is tried, so no login failure is
        // reported.
        assertFalse(got.contains("fail 1"));
    }
}
