package com.galtevel.googleplus;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.galtevel.core.common.CLog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;

/**
 * Base class that drives Google+ sign-in through PlusClient and passes the resulting OAuth token
 * to onSuccessGoogleLogin. Subclasses supply the success and failure handlers.
 */
public abstract class GooglePlusControllerPlus implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        PlusClient.OnAccessRevokedListener {
    /**
     * These scopes are requested on top of the Plus scopes. The same set must appear both in the
     * builder and in the scope string built in getToken.
     */
    private static final String SCOPE_PROFILE =
            "https://www.googleapis.com/auth/userinfo.profile";
    private static final String SCOPE_EMAIL =
            "https://www.googleapis.com/auth/userinfo.email";
    /* Client used to connect with the Google+ APIs. */
    private PlusClient mPlusClient;

    /* A flag indicating that a PendingIntent is in progress and prevents us
     * from starting further intents.
     */
    private boolean mIntentInProgress;

    /* A flag to identify request for Login */
    private boolean mIsStartLogin;

    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user requests for Login.
     */
    private ConnectionResult mConnectionResult;

    private Activity mActivity;

    /* Request code used to invoke sign in user interactions for Google+. */
    private static final int REQUEST_CODE_GOOGLE_LOGIN = 999;

    /**
     * This constructor leaves mActivity and mPlusClient null. initGoogleApiClient must run with
     * mActivity set before any other method, since they all use mPlusClient.
     */
    public GooglePlusControllerPlus() {

    }

    public GooglePlusControllerPlus(Activity activity) {
        mActivity = activity;
        initGoogleApiClient();
    }

    /**
     * Connecting right away lets a failure result already be stored in mConnectionResult before
     * the user asks to log in.
     */
    public void initGoogleApiClient() {
        CLog.e("GOOGLE PLUS", "");
        mPlusClient = new PlusClient.Builder(mActivity, this, this).setScopes(Plus.SCOPE_PLUS_LOGIN.toString(), Plus.SCOPE_PLUS_PROFILE.toString(), SCOPE_EMAIL, SCOPE_PROFILE).build();
        mPlusClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        CLog.e("GOOGLE PLUS",
                "onConnectionFailed" + (result != null ? result.toString() : ""));
        // A failed connect fails any pending login. The stored result is what requestGoogleLogin
        // resolves on its next call.
        if (mIsStartLogin) {
            onFailGoogleLogin(result.getErrorCode());
        }
        mIsStartLogin = false;
        mConnectionResult = result;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        CLog.e("GOOGLE PLUS",
                (connectionHint != null ? connectionHint.toString() : ""));

        // Only a connect started for a login request fetches a token; the initial connect from
        // initGoogleApiClient just completes.
        if (mIsStartLogin)
        {
            mIsStartLogin = false;
            getToken();
        }
    }

    @Override
    public void onDisconnected() {
        CLog.e("GOOGLE PLUS", "onDisconnected");
        // Reconnects on every disconnect.
        mPlusClient.connect();
    }

    public void onActivityResult(int requestCode, int resultCode) {
        CLog.e("GOOGLE PLUS", requestCode + "/" + resultCode);
        // Results with other request codes are ignored, so the host may forward every activity
        // result here.
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            mIntentInProgress = false;

            // After the user resolves the error, this reconnects with mIsStartLogin set so that
            // onConnected fetches the token. A cancelled resolution goes to onFailGoogleLogin with
            // resultCode; a client already connected or connecting goes on as it is.
            if (resultCode == Activity.RESULT_OK
                    && !mPlusClient.isConnected()
                    && !mPlusClient.isConnecting()) {
                mIsStartLogin = true;
                mPlusClient.connect();
            } else if (resultCode != Activity.RESULT_OK) {
                onFailGoogleLogin(resultCode);
            }
        }
    }

    /**
     * There are three paths. When connected, the token is fetched now. When a stored failure has a
     * resolution, the resolution UI is launched. Otherwise a connect is started (a no-op while one
     * is pending) and the flag waits for onConnected or onConnectionFailed.
     */
    public void requestGoogleLogin() {
        mIsStartLogin = true;
        if (mPlusClient.isConnected()) {
            CLog.e("GOOGLE PLUS", "true");
            getToken();
        } else {
            CLog.e("GOOGLE PLUS", "false");
            // Prevents a second resolution while one is on screen. The flag is cleared only in
            // onActivityResult or when sending fails.
            if (!mIntentInProgress) {
                // Without a failed connection result, the pending connect will trigger the login
                if (mConnectionResult != null && mConnectionResult.hasResolution()) {
                    try {
                        mIntentInProgress = true;
                        Log.e("GOOGLE PLUS", "startIntentSenderForResult");
                        mConnectionResult.startResolutionForResult(mActivity,
                                REQUEST_CODE_GOOGLE_LOGIN);

                    } catch (IntentSender.SendIntentException e) {
                        Log.e("GOOGLE PLUS", "SendIntentException");
                        // If the resolution cannot be sent, fall back to a fresh connect with the
                        // login flag still set.
                        mIntentInProgress = false;
                        mIsStartLogin = true;
                        mPlusClient.connect();
                    }
                } else {
                    mPlusClient.connect();
                }
            }
        }
    }

    public abstract void onSuccessGoogleLogin(String gat);

    public abstract void onFailGoogleLogin(int result);

    /**
     * Does nothing when the client is not connected.
     */
    public void clearToken() {
        CLog.e("GOOGLE PLUS", mPlusClient.isConnected() + "");

        if (mPlusClient.isConnected()) {
            mPlusClient.revokeAccessAndDisconnect(this);
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs in doInBackground. onPostExecute then calls back
     * on the main thread.
     */
    private void getToken() {
        CLog.e("GOOGLE PLUS", "");
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            String token = "";
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ret = false;
                CLog.e("GOOGLE PLUS", "isConnected " + mPlusClient.isConnected());
                CLog.e("GOOGLE PLUS", "isConnecting" + mPlusClient.isConnecting());

                if (!mPlusClient.isConnected()) {
                    ret = false;

                } else {

                    try {


                        // The scope string is "oauth2:" followed by the space-separated scopes,
                        // matching those set in initGoogleApiClient.
                        token = GoogleAuthUtil.getToken(mActivity,
                                mPlusClient.getAccountName(),
                                "oauth2:" + Plus.SCOPE_PLUS_LOGIN.toString() + " "
                                        + Plus.SCOPE_PLUS_PROFILE.toString() + " " + SCOPE_EMAIL + " " + SCOPE_PROFILE);

                    } catch (UserRecoverableAuthException e) {
                        // These errors return null, which onPostExecute reports as a failed login.
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                        return null;
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                        // An IllegalStateException reports failure, and onPostExecute turns that
                        // into a reconnect.
                        return ret;
                    }

                    Log.e("GOOGLE PLUS", "token length " + token.length());
                    ret = true;

                }
                return ret;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (result == null) {

                    onFailGoogleLogin(Activity.RESULT_CANCELED);

                } else if (result) {

                    onSuccessGoogleLogin(token);

                } else
                {
                    // Each failure starts another connect with the login flag set, so the next
                    // onConnected retries getToken.
                    mIsStartLogin = true;
                    mPlusClient.connect();
                }
            }
        };
        task.execute();
    }

}
