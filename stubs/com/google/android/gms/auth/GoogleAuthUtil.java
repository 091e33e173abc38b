// Stand-in for Google Play services' GoogleAuthUtil: issues OAuth2 access tokens of its own (one
// per account and scope, kept until invalidated or revoked); without a network it throws
// IOException("NetworkError") as GoogleAuthUtil does.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<String, String>();

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unknown scope: " + scope);
        }
        if (!GoogleApiClient.online(context)) {
            throw new IOException("NetworkError");
        }
        synchronized (tokens) {
            String key = accountName + "\n" + scope;
            String token = tokens.get(key);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(key, token);
            }
            return token;
        }
    }

    public static void invalidateToken(Context context, String token) {
        synchronized (tokens) {
            tokens.values().remove(token);
        }
    }

    /**
     * The stand-in's own, for the auth stand-in (as Google's token info tells a server): the
     * account a live token was issued to, or null.
     */
    public static String accountOf(String token) {
        synchronized (tokens) {
            for (Map.Entry<String, String> entry : tokens.entrySet()) {
                if (entry.getValue().equals(token)) {
                    return entry.getKey().substring(0, entry.getKey().indexOf('\n'));
                }
            }
            return null;
        }
    }

    /** The stand-in's own, for Plus.AccountApi: revoking an account's grant drops its tokens. */
    public static void revoke(String accountName) {
        synchronized (tokens) {
            tokens.keySet().removeIf(key -> key.startsWith(accountName + "\n"));
        }
    }
}
