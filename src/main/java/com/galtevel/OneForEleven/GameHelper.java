package com.galtevel.OneForEleven;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games for GPGUtil: builds the GoogleApiClient for the clients
 * asked for, connects when the user asks, shows a failure's resolution screen and tells the
 * listener whether the sign-in succeeded.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final static String TAG = "GameHelper";
	// Request code of the resolution screen; its result comes back through onActivityResult.
	private static final int RC_RESOLVE = 9002;

	private Activity mActivity;
	private int mRequestedClients;
	private boolean mDebugLog;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;
	private boolean mResolving;

	// Whether the player wants to be signed in: set by a sign-in the user starts, cleared by a
	// sign-out or a failed sign-in.
	boolean mConnectOnStart;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
		if ((mRequestedClients & GPGUtil.CLIENT_GAMES) != 0) {
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		}
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean isConnecting() {
		return mResolving || (mGoogleApiClient != null && mGoogleApiClient.isConnecting());
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		mConnectOnStart = true;
		if (!isSignedIn() && !isConnecting()) {
			mGoogleApiClient.connect();
		}
	}

	public void signOut() {
		debugLog("signOut");
		mConnectOnStart = false;
		if (isSignedIn()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE || !mResolving) {
			return;
		}
		debugLog("resolution result " + responseCode);
		mResolving = false;
		if (responseCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			mConnectOnStart = false;
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		debugLog("onConnectionSuspended " + cause);
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed " + result);
		if (mConnectOnStart && result.hasResolution()) {
			try {
				mResolving = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				mResolving = false;
			}
		}
		mConnectOnStart = false;
		mListener.onSignInFailed();
	}
}
