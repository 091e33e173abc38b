/*
 * Runs GaltevelSSO's login jobs end to end, as the Unity game drives them from a started
 * MainActivity, with GameServer answering the auth requests and recording each request line in
 * GameServer.received. Each job reports to the game through UnityPlayer.received; unity() waits
 * for one method's message and removes it. Screens are GaltevelActivity instances chosen by
 * request type; screen() starts the one asked for, as the system would. Popups and toasts are
 * checked by their view texts. start clears the Facebook session and both logs before each test,
 * so no message carries over from another test.
 */
package com.galtevel.sso;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.galtevel.OneForEleven.MainActivity;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.sso.common.AuthCommon;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The login jobs from a started MainActivity, as the Unity game calls GaltevelSSO. */
@RunWith(RobolectricTestRunner.class)
public class GaltevelSSOTest {
    private Application app;
    private MainActivity main;
    private GaltevelSSO sso;
    /** The login toasts' texts, kept as they are put on the game's layout. */
    private final List<TextView> toasts = new ArrayList<TextView>();

    @Before
    public void start() throws Exception {
        GameServer.start();
        // Clearing Facebook's active session stops a session opened in another test from logging
        // this one in.
        Session.setActiveSession(null);
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before MainActivity is built, so it is already in place during
        // setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UnityPlayer.received.clear();
        GameServer.received.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sso = main.galtevelSSO;
        // Collects every TextView added under the game's mainLayout, so toasts that are put on
        // that layout, not system toasts, can be checked by their text later.
        main.mainLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { views(child, TextView.class, toasts); }
            public void onChildViewRemoved(View parent, View child) { }
        });
    }

    @After
    public void stop() {
        GameServer.stop();
    }

    // ---- the host's and the person's part ----

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted callbacks run. On timeout the test fails and lists everything Unity received.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out; Unity got " + UnityPlayer.received);
    }

    /** Waits for Unity's next message to `method` and gives its payload. */
    private static String unity(String method) throws InterruptedException {
        // Messages are recorded as "AndroidManagerHMC.method(payload)", so a prefix match picks
        // one method; for example "AndroidManagerHMC.cbLogoutSuccess()" yields "".
        String prefix = "AndroidManagerHMC." + method + "(";
        String[] line = new String[1];
        await(() -> {
            // The list is locked while it is scanned, because messages can arrive from other
            // threads. The match is removed, so a second wait for the same method needs a new
            // message, and the loop returns right after the removal without stepping on.
            synchronized (UnityPlayer.received) {
                for (String l : UnityPlayer.received) {
                    if (l.startsWith(prefix)) {
                        UnityPlayer.received.remove(l);
                        line[0] = l;
                        return true;
                    }
                }
                return false;
            }
        });
        // Strips the prefix and the closing parenthesis, leaving the payload.
        return line[0].substring(prefix.length(), line[0].length() - 1);
    }

    /** Starts the login screen that was asked for with this request type, as the system would. */
    private GaltevelActivity screen(int requestType) throws InterruptedException {
        Intent[] asked = new Intent[1];
        await(() -> {
            // Takes started intents in order and drops any with another request type; a dropped
            // intent is gone, so a later screen() call for that type would wait for a new one.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getIntExtra("request_type", -1) == requestType) {
                    asked[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(GaltevelActivity.class, asked[0]).setup().get();
    }

    /**
     * Depth-first, each parent before its children, so the list follows layout order; the button
     * indexes used in the tests rest on this order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static <T extends View> List<T> views(Activity a, Class<T> type) {
        return views(a.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /** The image buttons, in screen order (login: login, sign-up, find; popups: OK, cancel). */
    private static List<ImageView> buttons(Activity a) {
        List<ImageView> buttons = new ArrayList<ImageView>();
        for (ImageView v : views(a, ImageView.class)) {
            // Only views with click listeners count as buttons, so images without listeners do not
            // shift the indexes.
            if (v.hasOnClickListeners()) {
                buttons.add(v);
            }
        }
        return buttons;
    }

    private static String texts(View root) {
        StringBuilder s = new StringBuilder();
        for (TextView v : views(root, TextView.class, new ArrayList<TextView>())) {
            s.append(v.getText()).append('\n');
        }
        return s.toString();
    }

    private static void tap(View v) {
        v.performClick();
        // A quarter second of looper time after the click lets handlers posted with a short delay
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Login screen is request type 0: the first EditText takes the id, the second the password,
     * and the first button logs in. The screen is returned so the caller can wait for a popup on
     * it.
     */
    private GaltevelActivity typeAndLogin(String id, String pw) throws InterruptedException {
        sso.showLoginView();
        GaltevelActivity login = screen(0);
        List<EditText> edits = views(login, EditText.class);
        edits.get(0).setText(id);
        edits.get(1).setText(pw);
        tap(buttons(login).get(0));
        return login;
    }

    private void awaitPopup(Activity a, String text) throws InterruptedException {
        await(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    /** The page's part: the URL it opens, handed to the web screen's client. */
    private static void pageOpens(Activity a, String url) {
        WebView web = views(a, WebView.class).get(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private String guestLogin() throws InterruptedException {
        sso.requestGuestLogin();
        // Request type 1 is the guest screen; its first button confirms the guest login.
        tap(buttons(screen(1)).get(0));
        return unity("cbLoginSuccess");
    }

    // ---- the jobs ----

    @Test
    public void checkCertificationWithoutInfoThenByToken() throws Exception {
        sso.checkCertification();
        // With nothing stored, the game gets cbWithoutLoginInfo with type 0 and an empty msg.
        assertEquals("{\"type\":0,\"msg\":\"\"}", unity("cbWithoutLoginInfo"));
        guestLogin();
        UnityPlayer.received.clear();
        sso.checkCertification();
        assertTrue(unity("cbLoginSuccess").contains("\"utype\":\"2\""));
        assertTrue(GameServer.received.get(GameServer.received.size() - 1).startsWith("POST /auth/token "));
        // The stored token is checked through POST /auth/token, and the last layout toast is the
        // user's id followed by Text.str1 at index 1.
        assertEquals(sso.getUserInfo().id + Text.str1[1], toasts.get(toasts.size() - 1).getText().toString());
    }

    @Test
    public void loginPopupToastsAndCode2Popup() throws Exception {
        typeAndLogin("", "x");
        // An empty id, or an empty password, gives a system toast.
        assertEquals(Text.str3[1], ShadowToast.getTextOfLatestToast());
        typeAndLogin("player1", "");
        assertEquals(Text.str4[1], ShadowToast.getTextOfLatestToast());
        awaitPopup(typeAndLogin("player1", "wrong"), Text.str12[1]);

        GaltevelActivity login = typeAndLogin("player1", "pass1234");
        JSONObject got = new JSONObject(unity("cbLoginSuccess"));
        assertEquals("1", got.getString("utype"));
        assertEquals(sso.getSessionToken(), got.getString("st"));
        // The login screen finishes once the login succeeds.
        assertTrue(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time, the first layout toast greets player1.
        assertEquals("player1" + Text.str1[1], toasts.get(0).getText().toString());
    }

    @Test
    public void guestLoginAfterOk() throws Exception {
        sso.requestGuestLogin();
        GaltevelActivity guest = screen(1);
        // The guest screen shows Text.str8 before its button is tapped.
        assertTrue(texts(guest.getWindow().getDecorView()).contains(Text.str8[1]));
        tap(buttons(guest).get(0));
        assertTrue(unity("cbLoginSuccess").contains("\"utype\":\"2\""));
        assertTrue(sso.getAccessToken().length() > 0);
    }

    @Test
    public void signUpPageAutoLoginEndsInReboot() throws Exception {
        sso.showLoginView();
        GaltevelActivity login = screen(0);
        // The second button opens sign-up, request type 5, a web screen loading the Join page with
        // a p parameter.
        tap(buttons(login).get(1));
        GaltevelActivity join = screen(5);
        String url = shadowOf(views(join, WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(CoreConstants.BaseURL.AUTH_WEB_URL + "/en/MembershipManager/Join?p="));
        // a wrong password from the page gives the error popup on the join screen
        String wrong = new Crypto().encryptWebAESToString("{\"id\":\"player2\",\"pwd\":\"wrong\"}");
        pageOpens(join, "autologin://?i=" + URLEncoder.encode(wrong, "UTF-8"));
        awaitPopup(join, Text.str12[1]);
        // On a web screen two image buttons come first, so index 2 is the OK of the first popup.
        tap(buttons(join).get(2));
        String i = new Crypto().encryptWebAESToString("{\"id\":\"player2\",\"pwd\":\"pass5678\"}");
        pageOpens(join, "autologin://?i=" + URLEncoder.encode(i, "UTF-8"));
        awaitPopup(join, Text.str40[1]);
        tap(buttons(join).get(2));
        String st = new JSONObject(unity("cbReboot")).getString("st");
        assertEquals(sso.getSessionToken(), st);
        // After the reboot message both the join screen and the login screen under it are
        // finishing.
        assertTrue(join.isFinishing() && login.isFinishing());
        assertEquals("1", sso.getUserInfo().utype);
    }

    @Test
    public void twoWebScreensEachGoBackInTheirOwnPage() throws Exception {
        guestLogin();
        sso.showMyInfoView();
        // Two web screens are open at once, info (7) and convert (8). Back on info must go back in
        // info's own page once and leave the screen open.
        GaltevelActivity info = screen(7);
        sso.showConvertJoinView();
        screen(8);
        WebView page = views(info, WebView.class).get(0);
        shadowOf(page).setCanGoBack(true);
        info.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(info.isFinishing());
    }

    @Test
    public void findAndMyInfoScreens() throws Exception {
        sso.showLoginView();
        tap(buttons(screen(0)).get(2));
        String url = shadowOf(views(screen(6), WebView.class).get(0)).getLastLoadedUrl();
        assertEquals(CoreConstants.BaseURL.AUTH_WEB_URL + "/en/MembershipManager/FindID", url);

        // The empty loop drains earlier intents, so the null check below sees only what
        // showMyInfoView starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        sso.showMyInfoView();
        // Without a login, showMyInfoView starts no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        guestLogin();
        sso.showMyInfoView();
        // Web screens 7, 11 and 8 each receive the access token in their "html" extra.
        assertEquals(sso.getAccessToken(), screen(7).getIntent().getStringExtra("html"));
        sso.showMyInfoFacebook();
        assertEquals(sso.getAccessToken(), screen(11).getIntent().getStringExtra("html"));
        sso.showConvertJoinView();
        assertEquals(sso.getAccessToken(), screen(8).getIntent().getStringExtra("html"));
    }

    @Test
    public void logout() throws Exception {
        guestLogin();
        // The login's one-second check hands it to the game once more; let it run first (the
        // logout's Google revoke leaves Google disconnected, rather than starting a Google login
        // that reset that check).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sso.logout();
        assertEquals("", unity("cbLogoutSuccess"));
        assertEquals("", sso.getAccessToken());
        assertFalse(sso.getIsLogined());
        assertEquals(Text.str37[1], toasts.get(toasts.size() - 1).getText().toString());
        // The logout reaches the server as POST /auth/logout, and the last layout toast is
        // Text.str37.
        assertTrue(GameServer.received.get(GameServer.received.size() - 1).startsWith("POST /auth/logout "));
    }

    @Test
    public void facebookLoginConvertAndConnect() throws Exception {
        // player3 is connected to another Facebook person: reconnecting says the person differs
        typeAndLogin("player3", "pass1234");
        unity("cbLoginSuccess");
        sso.showMyInfoView();
        GaltevelActivity other = screen(7);
        pageOpens(other, "facebookweb://?t=3");
        // A facebookweb link with t=3 reconnects Facebook; for player3 the answer is the str26
        // popup.
        awaitPopup(other, Text.str26[1]);
        // a second popup over the first: the two close newest first
        pageOpens(other, "facebookweb://?t=3");
        // With two buttons on the screen and an OK and a cancel per popup, six buttons means both
        // popups are up. Index 5 is the newer popup's cancel and index 3 the older one's, tapped
        // newest first.
        await(() -> buttons(other).size() == 6);
        tap(buttons(other).get(5));
        tap(buttons(other).get(3));
        assertFalse(texts(other.getWindow().getDecorView()).contains(Text.str26[1]));
        // As in logout, the one-second login check runs before logging out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sso.logout();
        unity("cbLogoutSuccess");
        UnityPlayer.received.clear();

        guestLogin();
        sso.requestFacebookConvert();
        GaltevelActivity convert = screen(10);
        awaitPopup(convert, Text.str40[1]);
        // Request type 10 converts the guest to Facebook; OK on the success popup sends cbReboot,
        // and the user type becomes Facebook.
        tap(buttons(convert).get(0));
        unity("cbReboot");
        assertEquals(GaltevelSSO.USERTYPE_FACEBOOK, sso.getIntUserType());
        String id = sso.getUserInfo().id;

        sso.showMyInfoView();
        pageOpens(screen(7), "facebookweb://?t=2");
        // A t=2 link connects Facebook and sends cbChangedUserInfo carrying the current session
        // token.
        String st = new JSONObject(unity("cbChangedUserInfo")).getString("st");
        assertEquals(sso.getSessionToken(), st);
        // reconnecting the person already connected changes the info, with no "differs" popup
        sso.showMyInfoView();
        GaltevelActivity same = screen(7);
        pageOpens(same, "facebookweb://?t=3");
        unity("cbChangedUserInfo");
        assertFalse(texts(same.getWindow().getDecorView()).contains(Text.str26[1]));

        // a new Facebook session of the same person reaches the same member
        sso.logout();
        unity("cbLogoutSuccess");
        sso.requestFacebookLogin();
        screen(9);
        assertTrue(unity("cbLoginSuccess").contains("\"utype\":\"3\""));
        // The fresh Facebook login goes through POST /auth/login/facebook and comes back as user
        // type 3.
        assertTrue(GameServer.received.get(GameServer.received.size() - 1).startsWith("POST /auth/login/facebook "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(id, sso.getUserInfo().id);
    }

    @Test
    public void googleLogin() throws Exception {
        sso.requestGoogleLogin();
        // Request type 21 is the Google login screen.
        screen(21);
        assertTrue(unity("cbLoginSuccess").contains("\"utype\":\"4\""));
        String gat = AuthCommon.loadGoogleToken(app);
        assertTrue(gat.length() > 0);
        // The request body's gat value is the Google token saved on the device.
        assertTrue(GameServer.received.get(GameServer.received.size() - 1).startsWith("POST /auth/login/googleplus {\"a\":{\"gat\":\"" + gat + "\"}"));

        // the logout revokes the Google access; the next Google login asks to sign in again, and the
        // same account is the same member
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String id = sso.getUserInfo().id;
        // Drains earlier intents, so the sign-in intent is found among what this login starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        sso.logout();
        unity("cbLogoutSuccess");
        sso.requestGoogleLogin();
        await(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        Intent signIn;
        // Skips started intents until the sign-in action appears.
        while (!GoogleApiClient.ACTION_SIGN_IN.equals((signIn = shadowOf(app).getNextStartedActivity()).getAction())) { }
        GoogleApiClient.signIn(app, signIn);
        // The sign-in result goes through MainActivity's onActivityResult under code 999, as the
        // system would deliver it.
        shadowOf(main).callOnActivityResult(999, Activity.RESULT_OK, null);
        screen(21);
        unity("cbLoginSuccess");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(id, sso.getUserInfo().id);
    }

    @Test
    public void googleConvertFromTheConvertPageOnce() throws Exception {
        guestLogin();
        sso.showConvertJoinView();
        GaltevelActivity convert = screen(8);
        pageOpens(convert, "googleplusweb://?t=1");
        awaitPopup(convert, Text.str40[1]);
        // The convert revokes the Google access; nothing reconnects, so no sign-in and no new token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(convert).getLastIntentSenderRequest());
        // Exactly one convert request reaches the server, even after a second of idling.
        long converts = GameServer.received.stream().filter(l -> l.startsWith("POST /auth/convert/googleplus ")).count();
        assertEquals(1, converts);
        tap(buttons(convert).get(2));
        assertEquals(sso.getSessionToken(), new JSONObject(unity("cbReboot")).getString("st"));
        assertEquals(GaltevelSSO.USERTYPE_GOOGLE, sso.getIntUserType());
    }

    @Test
    public void facebookFriendsInvitePostAndSocialFail() throws Exception {
        sso.reqeustFacebookFriendList();
        GaltevelActivity fail = screen(99);
        // Without a Facebook login, the friend list opens the social failure screen, 99, showing
        // Text.str44.
        assertTrue(texts(fail.getWindow().getDecorView()).contains(Text.str44[1]));

        sso.requestFacebookLogin();
        sso.reqeustFacebookFriendList();
        assertEquals("100002", new JSONObject(unity("cbSuccessFriendList")).getJSONArray("data").getJSONObject(0).getString("id"));
        sso.reqeustFacebookFriendInvite("100003", "Come", "Play with me");
        // The invite's payload names the chosen friend as to[0].
        assertEquals("100003", new JSONObject(unity("cbSuccessFriendInvite")).getString("to[0]"));
        sso.reqeustFacebookPost(new Bundle());
        assertTrue(new JSONObject(unity("cbSuccessPost")).getString("post_id").startsWith("100001_"));
        // The Google friend list is called with no result awaited.
        sso.requestGoogleFrienList();
    }

    @Test
    public void maintenanceAndBlockPopups() throws Exception {
        GaltevelActivity login = typeAndLogin("checker", "pass1234");
        // The checker account's login answers with a maintenance popup showing the server's
        // message.
        awaitPopup(login, "The servers are being updated.");
        UnityPlayer.received.clear();
        sso.checkCertification();
        assertEquals("Maintenance", new JSONObject(unity("cbGaltevelInspection")).getString("title"));
        // checkCertification reports the maintenance title to the game and opens screen 102 with
        // the same message as error_msg.
        assertEquals("The servers are being updated.", screen(102).getIntent().getStringExtra("error_msg"));
        awaitPopup(typeAndLogin("closed", "pass1234"), "Back at 20:00.");

        awaitPopup(typeAndLogin("blocked1", "pass1234"),
                "Your account is restricted for 7 days because of abusive chat.\nContact :\nhelp@example.com");
        // Text.str53 carries a ### slot that takes the block reason, and the contact line follows
        // it.
        awaitPopup(typeAndLogin("blocked2", "pass1234"), Text.str53[1].replace("###", "cheating") + "\nContact :\nhelp@example.com");

        // the blocked account's device, then also its stored token: the block popup, and no login
        app.getSharedPreferences("AcotzSSO", 0).edit().putString("UUID", "d1e0c2a7b4f9436e8a51c0ffee001004").commit();
        // The first pass has no token and must go through POST /auth/device; the second uses the
        // stored token and must go through POST /auth/token. In both passes the game gets
        // cbWithoutLoginInfo and no login success, and screen 101 shows the block popup.
        for (String at : new String[] {"", "5b9e1f0a7c3d4e2b8f6a9c1d0e7b1004"}) {
            Utils.getInstance().saveAccessToken(app, at);
            UnityPlayer.received.clear();
            GameServer.received.clear();
            sso.checkCertification();
            assertEquals("{\"type\":0,\"msg\":\"\"}", unity("cbWithoutLoginInfo"));
            awaitPopup(screen(101), "Your account is restricted for 7 days because of abusive chat.\nContact :\nhelp@example.com");
            assertTrue(GameServer.received.get(0).startsWith(at.isEmpty() ? "POST /auth/device " : "POST /auth/token "));
            assertFalse(UnityPlayer.received.toString(), UnityPlayer.received.toString().contains("cbLoginSuccess"));
        }
    }

    @Test
    public void gettersAndBwId() throws Exception {
        // Set before the login, the bwid ends up inside the ext token JSON.
        sso.setBWId("bw-77");
        typeAndLogin("player2", "pass5678");
        unity("cbLoginSuccess");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("player2", sso.getUserInfo().id);
        assertTrue(sso.getIsLogined());
        assertEquals(GaltevelSSO.USERTYPE_REGULAR, sso.getIntUserType());
        assertEquals("1", sso.getStringUserType());
        assertEquals(32, sso.getAccessToken().length());
        assertEquals(32, sso.getSessionToken().length());
        assertEquals("bw-77", new JSONObject(sso.getExtToken()).getString("bwid"));
    }

    // ---- the rules they rest on ----

    @Test
    public void errorCodesRouteToTheirFallbackAndPopup() throws Exception {
        guestLogin();
        GameServer.stop();
        GameServer.start();
        UnityPlayer.received.clear();
        GameServer.received.clear();
        sso.checkCertification();
        assertEquals("{\"type\":0,\"msg\":\"\"}", unity("cbWithoutLoginInfo"));
        assertEquals("", sso.getAccessToken());
        // After the restart the stored token fails at /auth/token, checkCertification falls back
        // to /auth/device, and the access token is cleared.
        assertTrue(GameServer.received.get(0).startsWith("POST /auth/token ") && GameServer.received.get(1).startsWith("POST /auth/device "));

        sso.requestFacebookLogin();
        screen(9);
        unity("cbLoginSuccess");
        guestLogin();
        sso.requestFacebookConvert();
        GaltevelActivity convert = screen(10);
        // Converting a guest to a Facebook person who already logged in on their own shows the
        // str24 popup.
        awaitPopup(convert, Text.str24[1]);
        // The failed convert leaves no cached Facebook session to reopen.
        assertEquals(null, Session.openActiveSessionFromCache(app));
    }

    @Test
    public void isLoadingDropsALoginWhileOneIsOnItsWay() throws Exception {
        List<ImageView> taps = new ArrayList<ImageView>();
        for (String[] user : new String[][] {{"player1", "pass1234"}, {"player2", "pass5678"}}) {
            sso.showLoginView();
            GaltevelActivity login = screen(0);
            views(login, EditText.class).get(0).setText(user[0]);
            views(login, EditText.class).get(1).setText(user[1]);
            taps.add(buttons(login).get(0));
        }
        // Both clicks come before the looper runs, so the second login starts while the first is
        // still on its way and is dropped: one success and one server request.
        taps.get(0).performClick();
        taps.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        unity("cbLoginSuccess");
        assertEquals(1, GameServer.received.size());

        // Once the first login has finished, a new login goes through again, making a second
        // request.
        typeAndLogin("player2", "pass5678");
        unity("cbLoginSuccess");
        assertEquals(2, GameServer.received.size());
    }
}
