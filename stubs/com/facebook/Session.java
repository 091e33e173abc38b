// Stand-in for the Facebook SDK 3.x Session (the 3.x line is not served by Maven Central). The
// stand-in's own user logs in at once: opening a session gives it an access token (kept in the
// app's preferences like the SDK's token cache) and tells the callbacks; closing clears it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Session {
    private static final String CACHE = "com.facebook.standin.TokenCache";
    private static final String CACHE_TOKEN = "token";
    private static Session activeSession;
    /** The tokens this stand-in has issued, all to its own user. */
    private static final Set<String> issued = Collections.synchronizedSet(new HashSet<String>());

    final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }
    }

    public Session(Context context) {
        this.context = context.getApplicationContext();
        String cached = cache().getString(CACHE_TOKEN, "");
        if (cached.length() > 0) {
            accessToken = cached;
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a new active session: from the cached token, or by logging in when allowed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (session.state == SessionState.CREATED_TOKEN_LOADED || allowLoginUI) {
            if (callback != null) {
                session.addCallback(callback);
            }
            session.open();
            return session;
        }
        return null;
    }

    /** Opens a new active session from the cached token; null when no token is cached. */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.open();
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString("com.facebook.sdk.Session.state", session.state.name());
            bundle.putString("com.facebook.sdk.Session.token", session.accessToken);
        }
    }

    public void openForPublish(OpenRequest openRequest) {
        if (openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        open();
    }

    private void open() {
        if (state == SessionState.CLOSED) {
            throw new UnsupportedOperationException("Cannot reopen a closed session.");
        }
        if (accessToken == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder token = new StringBuilder("EAA");
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            accessToken = token.toString();
            issued.add(accessToken);
            cache().edit().putString(CACHE_TOKEN, accessToken).commit();
        }
        setState(SessionState.OPENED);
    }

    /**
     * The stand-in's own, for the auth stand-in (as Graph's debug_token tells a server): the user
     * a token was issued to, or null.
     */
    public static String userOf(String accessToken) {
        return issued.contains(accessToken) ? Request.ME_ID : null;
    }

    public void closeAndClearTokenInformation() {
        cache().edit().remove(CACHE_TOKEN).commit();
        accessToken = null;
        setState(SessionState.CLOSED);
    }

    /** No login activity runs in the stand-in, so no result is ever its own. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }
}
