/*
 * Exercises GooglePlusController through a subclass that records each success as "id token" and
 * each failure as "fail id". Results arrive asynchronously, so awaitCall pumps the main looper
 * until the expected number of calls is there. The tests cover a first connection that saves a
 * 32-character token and a repeat login while connected. They also cover clearToken revoking
 * access so nothing reconnects, the sign-in screen with request code 999 answered with RESULT_OK
 * or RESULT_CANCELED, and a lost network.
 */
package com.galtevel.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galtevel.sso.common.AuthCommon;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every callback appends here; awaitCall reads entries by count, so their order is the order
     * the callbacks ran.
     */
    private final List<String> calls = new ArrayList<String>();

    /** A caller's subclass, as GaltevelSSO and GaltevelActivity make one. */
    private final GooglePlusController controller = new GooglePlusController(activity) {
        @Override
        public void onSuccessGoogleLogin(int requestId, String token) {
            calls.add(requestId + " " + token);
        }

        @Override
        public void onFailGoogleLogin(int requestId) {
            calls.add("fail " + requestId);
        }
    };

    /**
     * Idles the main looper and sleeps 10 ms a round, up to 200 rounds (about two seconds), so
     * work done off the main thread can post its callback. It then asserts exactly n calls, so an
     * extra callback also fails the test, and returns the n-th one.
     */
    private String awaitCall(int n) throws InterruptedException {
        for (int i = 0; i < 200 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, calls.size());
        return calls.get(n - 1);
    }

    @Test
    public void loginHandsBackTheSavedTokenAndClearTokenRevokesIt() throws Exception {
        controller.requestGoogleLogin(1);
        String token = AuthCommon.loadGoogleToken(activity);
        // The token is still empty right after the request, so the login finishes later, on the
        // looper.
        assertEquals("", token);
        String first = awaitCall(1);
        token = AuthCommon.loadGoogleToken(activity);
        assertEquals(32, token.length());
        assertEquals("1 " + token, first);

        // Connected already: the same token, for the last request's id.
        controller.requestGoogleLogin(2);
        // The same token comes back under id 2, so the callback uses the id of the latest request.
        assertEquals("2 " + token, awaitCall(2));

        // Revoked (a logout): nothing reconnects, so no sign-in screen and no new login.
        controller.clearToken();
        // A full second of looper time lets any delayed reconnect run. None starts a sign-in
        // screen, and the count stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(2, calls.size());

        // The next login asks the person to sign in; signed in on that screen, the activity passes
        // RESULT_OK on, and the new connection gets a new token.
        controller.requestGoogleLogin(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest asked = shadowOf(activity).getLastIntentSenderRequest();
        // 999 is the request code the sign-in resolution is started with, and the code
        // onActivityResult must be given back.
        assertEquals(999, asked.requestCode);
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The started sign-in intent is handed to GoogleApiClient.signIn, which plays the person
        // signing in on that screen before the result is passed on.
        GoogleApiClient.signIn(activity, screen);
        controller.onActivityResult(999, Activity.RESULT_OK);
        String again = awaitCall(3);
        // A fresh connection after a revoke gives a new token, not the revoked one.
        assertNotEquals(token, AuthCommon.loadGoogleToken(activity));
        assertEquals("3 " + AuthCommon.loadGoogleToken(activity), again);
    }

    @Test
    public void aCancelledSignInScreenFailsTheLogin() throws Exception {
        controller.requestGoogleLogin(1);
        awaitCall(1);
        controller.clearToken();
        controller.requestGoogleLogin(4);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled sign-in under code 999 fails the pending request, id 4.
        controller.onActivityResult(999, Activity.RESULT_CANCELED);
        assertEquals("fail 4", awaitCall(2));
        // A result under any other request code, such as 5, is ignored, so the count stays at 2.
        controller.onActivityResult(5, Activity.RESULT_CANCELED);
        assertEquals(2, calls.size());
    }

    @Test
    public void withoutANetworkTheLoginFails() throws Exception {
        controller.requestGoogleLogin(1);
        awaitCall(1);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Connected, but no token can be had.
        controller.requestGoogleLogin(2);
        assertEquals("fail 2", awaitCall(2));
        // Not connected: the connection itself fails, with nothing to resolve it.
        controller.disconnect();
        // After disconnect the connection attempt itself fails with no resolution, so the failure
        // comes without a sign-in screen.
        controller.requestGoogleLogin(3);
        assertEquals("fail 3", awaitCall(3));
    }
}
