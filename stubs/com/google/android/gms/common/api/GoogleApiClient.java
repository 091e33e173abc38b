// Stand-in for Google Play services' GoogleApiClient: connects (on the main thread, after
// connect() has returned, as Play services does) as the stand-in device's Google account, and
// tells its callbacks. Without a network on the device its connections fail with NETWORK_ERROR,
// which nothing resolves. After the app's access is revoked, its connections fail with
// SIGN_IN_REQUIRED and a sign-in screen until the person signs in there again. The APIs built on
// it (Plus, Games) refuse to work while it is not connected.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {
    /** The Google account of the stand-in device. */
    public static final String DEVICE_ACCOUNT = "player@example.com";
    /** The action of the stand-in's sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";
    /** The apps whose access was revoked and whose person has not signed in again. */
    private static final Set<Context> revoked = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return addApi(api);
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder setup;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile String account;
    private volatile boolean pickAccount = true;

    private GoogleApiClient(Builder setup) {
        this.setup = setup;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                ConnectionResult result = null;
                if (!online(setup.context)) {
                    result = new ConnectionResult(ConnectionResult.NETWORK_ERROR, null);
                } else if (revoked.contains(setup.context.getApplicationContext())) {
                    Intent signIn = new Intent(ACTION_SIGN_IN);
                    result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(setup.context, 0, signIn, PendingIntent.FLAG_IMMUTABLE));
                }
                if (result != null) {
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(setup.failedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                    return;
                }
                connected = true;
                if (pickAccount) {
                    // The account picker offers the device's only account.
                    account = DEVICE_ACCOUNT;
                    pickAccount = false;
                }
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(setup.callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public Context getContext() {
        return setup.context;
    }

    // The stand-in's own, for the APIs built on the client.

    /** Whether the device has a network (the host, in tests, can take it away). */
    public static boolean online(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The account this client is connected as; throws as Play services does when not connected. */
    public String requireAccount() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account;
    }

    /** Forgets the chosen account, so that the next connection picks one again. */
    public void clearAccount() {
        requireAccount();
        pickAccount = true;
    }

    /** Revokes the app's access: its next connections ask the person to sign in. */
    public void revoke() {
        revoked.add(setup.context.getApplicationContext());
    }

    /**
     * The person's part on the sign-in screen (the host's, in tests): signs in with the account the
     * screen offers, so that the app's next connection succeeds again. The screen then gives the
     * activity RESULT_OK.
     */
    public static void signIn(Context context, Intent signInScreen) {
        if (ACTION_SIGN_IN.equals(signInScreen.getAction())) {
            revoked.remove(context.getApplicationContext());
        }
    }
}
