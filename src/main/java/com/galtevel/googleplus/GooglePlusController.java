package com.galtevel.googleplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.sso.common.AuthCommon;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;

/**
 * Google Plus 로그인 컨트롤러
 * 1.google plus 로그인 후 access token 발급
 * 2.google plus 로그인 후 유저 친구 목록 가져오기
 * @see GooglePlusController#requestGoogleLogin(int)
 * @see GooglePlusController#onSuccessGoogleLogin(int, String)
 * @see GooglePlusController#onFailGoogleLogin(int)
 * 
 * @see GooglePlusController#requestFriendList()
 */
public abstract class GooglePlusController implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {
	
	//request type
	private static final int REQUEST_TYPE_GOOGLE_PLUS_LOGIN = 1;
	private static final int REQUEST_TYPE_GOOGLE_PLUS_FRIEND_VISIBLE_LIST = 2;
	private static final int REQUEST_TYPE_GOOGLE_PLUS_FRIEND_CONNECTED_LIST = 3;
	private static final int REQUEST_TYPE_GOOGLE_POST = 4;
	/**
	 * The host Activity must pass its onActivityResult through to this class with the same request
	 * code.
	 */
	private static final int REQUEST_CODE_GOOGLE_LOGIN = 999;

	/**
	 * Static, so every instance shares it; the last requestGoogleLogin wins.
	 */
	private static int mGoogleType = -1;
	
	private String mGoogleToken;
	private GoogleApiClient mGoogleApiClient;
	private Activity mActivity;
	private ConnectionResult mConnectionResult;
	private boolean mIntentInProgress;
	private ProgressDialog mDialog;
	/** Set by a logout (clearToken): the connections that follow log nobody in until requestGoogleLogin. */
	private boolean mLoggedOut;
	private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
	private static final String SCOPE_PROFILE = "https://www.googleapis.com/auth/userinfo.profile";
	
	/**
	 * connect
	 * @see GooglePlusController#disconnect()
	 */
	public void connect(){
		mGoogleApiClient.connect();
	}
	
	/**
	 * disconnect
	 * @see GooglePlusController#connect()
	 */
	public void disconnect(){
		mGoogleApiClient.disconnect();
	}
	
	/**
	 * 기본 생성자
	 */
	public GooglePlusController() {
	}

	/**
	 * GooglePlusController 인스턴스 생성자
	 * @param activity
	 */
	public GooglePlusController( Activity activity) {
		// The Activity must be set before initGoogleApiClient, which builds the client from it.
		mActivity = activity;
		initGoogleApiClient();	
	}
	
	/**
	 * dialog 생성
	 */
	private void showProgressDialog(){
		if((mDialog==null || !mDialog.isShowing()) && !mActivity.isFinishing() ){
			CLog.e("","showProgressDialog");
			mDialog = ProgressDialog.show(mActivity, null, "Loading...", true, true);
		}
	}
	
	/**
	 * dialog 삭제
	 */
	private void dismissProgressDialog(){
		// Skipped once the Activity is destroyed, when the dialog's window has gone with it.
		if(mDialog!=null && !mActivity.isDestroyed()){
			CLog.e("","dismissProgressDialog");
			mDialog.dismiss();
		}
	}

	/**
	 * GoogleApiClient 초기화
	 */
	public void initGoogleApiClient() {
		CLog.e("GOOGLE PLUS", "");
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, null)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(new Scope(SCOPE_PROFILE))
				.addScope(new Scope(SCOPE_EMAIL))
				.build();
	}
	
	/**
	 * 로그인 실패 목록 호출용
	 */
	public abstract void onFailGoogleLogin(int requestId);
	
	/**
	 * 로그인 성공후 호출용
	 */
	public abstract void onSuccessGoogleLogin(int requestId , String token);
	
	/**
	 * google plus 로그인 실패 콜백
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		CLog.e("GOOGLE PLUS","onConnectionFailed" + (result!=null ? result.toString() : ""));
		// Refer to the javadoc for ConnectionResult to see what error
		// codes might be returned in onConnectionFailed.
		
		mConnectionResult = result;
		// mIntentInProgress blocks a second resolution while one is showing. onActivityResult
		// clears it.
		if (!mIntentInProgress && mConnectionResult.hasResolution() && !mLoggedOut) {
			try {
				mIntentInProgress = true;
				Log.e("GOOGLE PLUS", "startIntentSenderForResult");
				mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_GOOGLE_LOGIN);
			} catch (IntentSender.SendIntentException e) {
				Log.e("GOOGLE PLUS", "SendIntentException");
				// The intent was canceled before it was sent. Return to the default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		} else if (!mConnectionResult.hasResolution()) {
			// Nothing can resolve it (a network error, for one): the login fails.
			onFailGoogleLogin(mGoogleType);
			dismissProgressDialog();
		}
	}

	/**
	 * google plus 로그인 성공 콜백
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		CLog.e("GOOGLE PLUS", (connectionHint!=null ? connectionHint.toString() : ""));
		if (!mLoggedOut) {
			getToken();
		}
	}

	/**
	 * 연결 일시 중단 콜백
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		CLog.e("GOOGLE PLUS", "" + cause);
	}

	/**
	 * 로그인 오류 해결 결과 콜백
	 * @param requestCode
	 * @param resultCode
	 */
	public void onActivityResult(int requestCode, int resultCode) {
		CLog.e("GOOGLE PLUS", requestCode + "/" + resultCode);
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
        	mIntentInProgress = false;
			// Reconnects only on RESULT_OK and when the client is not already connected or
			// connecting, whose connection goes on to onConnected. A cancelled resolution fails the
			// request.
			if (resultCode == Activity.RESULT_OK && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
				showProgressDialog();
				mGoogleApiClient.connect();
			}
			else if (resultCode != Activity.RESULT_OK){
				onFailGoogleLogin(mGoogleType);
				dismissProgressDialog();
			}
        }
	}

	/**
	 * 토큰 요청동작을 호출한다.
	 */
	public void requestGoogleLogin(int requestId) {

		// Checked before mGoogleType is set, so a failure here leaves the previous request type in
		// place.
		int gpas = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (gpas != ConnectionResult.SUCCESS) {
			Toast.makeText(mActivity, "Sign in with Google is not available.", Toast.LENGTH_LONG).show();
			
			onFailGoogleLogin(requestId);
			
			return;
		}
		
		mGoogleType = requestId;
		mLoggedOut = false;
		// When not connected, onConnected calls getToken once the connection succeeds.
		if (mGoogleApiClient.isConnected()) {
			CLog.e("GOOGLE PLUS", "true");
			getToken();
		} else {
			CLog.e("GOOGLE PLUS", "false");
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Google Plus 친구 리스트 요청을 한다.
	 */
	@SuppressWarnings("deprecation")
	public void requestFriendList(){
		CLog.e("","");
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null)
                .setResultCallback(this);
	}

	/**
	 * Google Plus 친구 리스트 콜백
	 */
	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		CLog.e("","code " + peopleData.getStatus().getStatusCode());
		
		 // Reconnecting restarts sign-in.
		 switch (peopleData.getStatus().getStatusCode()) {
         case CommonStatusCodes.SUCCESS:
             // The buffer must be closed to release its data, so finally runs even if reading
             // fails. The names are only logged.
             PersonBuffer personBuffer = peopleData.getPersonBuffer();
             String string = "";
             try {
                 int count = personBuffer.getCount();
                 for (int i = 0; i < count; i++) {
                     string += personBuffer.get(i).getDisplayName() + "/";
                 }
             } finally {
                 personBuffer.close();
             }
            CLog.e("",string);
            
             break;
         case CommonStatusCodes.SIGN_IN_REQUIRED:
     		mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
     		 break;
         default:
             CLog.e("","Error when listing people: " + peopleData.getStatus());
             break;
     }
        
	}
	
	/**
	 * Google Plus 로그 아웃 (연결 끊기)
	 */
	public void clearToken() {
		CLog.e("GOOGLE PLUS", mGoogleApiClient.isConnected() + "");
		CLog.e("GOOGLE PLUS ing", mGoogleApiClient.isConnecting() + "");
		
		try {
			if (mGoogleApiClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				// The callback reconnects whether or not the revoke succeeded; after this logout that
				// connection neither fetches a token nor asks to sign in, until requestGoogleLogin.
				mLoggedOut = true;
				Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								if (!status.isSuccess()) {
									mGoogleApiClient.disconnect();
								}
								mGoogleApiClient.connect();
								GoogleAuthUtil.invalidateToken(mActivity,mGoogleToken);
							}
						});
			}
			// Runs whether connected or not. Any exception, for example one caused by a null
			// token, is only printed.
			GoogleAuthUtil.invalidateToken(mActivity,
					mGoogleToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 토큰만 가져온다. */
	private void getToken() {
		CLog.e("GOOGLE PLUS", "");
		// GoogleAuthUtil.getToken blocks, so it runs off the main thread; the results are
		// delivered in onPostExecute.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected Boolean doInBackground(Void... params) {
	            CLog.e("GOOGLE PLUS", "isConnected " + mGoogleApiClient.isConnected());
	            CLog.e("GOOGLE PLUS", "isConnecting" + mGoogleApiClient.isConnecting());
	            if (!mGoogleApiClient.isConnected()) {
	                return false;
	            } else {
	                try {
	                    // The scope string is "oauth2:" followed by the scopes separated by single
	                    // spaces.
	                    mGoogleToken = GoogleAuthUtil.getToken(mActivity,
	                            Plus.AccountApi.getAccountName(mGoogleApiClient),
	                            "oauth2:"+ Plus.SCOPE_PLUS_LOGIN.toString()+" " + Plus.SCOPE_PLUS_PROFILE.toString() + " " + SCOPE_EMAIL + " " + SCOPE_PROFILE);

	                } catch (UserRecoverableAuthException e) {
	                    // These errors leave mGoogleToken unchanged and return null, so
	                    // onPostExecute reports a failed login.
	                    e.printStackTrace();
	                    return null;
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    return null;
	                } catch (GoogleAuthException e) {
	                    e.printStackTrace();
	                    return null;
	                }catch(IllegalStateException e){
	                	// Returns false, so onPostExecute reconnects instead of reporting success.
	                	e.printStackTrace();
	                	return false;
	                }	
	                Log.e("GOOGLE PLUS", "token " + (mGoogleToken != null ? "received" : "null"));
	            }
	            return true;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {
	        	// On false, reconnect leads to onConnected and another getToken attempt. On null,
	        	// the token could not be had and the login fails.
	        	if(result == null) {
	        		onFailGoogleLogin(mGoogleType);
	        	}else if(result) {
	        		AuthCommon.saveGoogleToken(mActivity, mGoogleToken);
					onSuccessGoogleLogin(mGoogleType, mGoogleToken);
	        	}else {
	        		mGoogleApiClient.reconnect();
	        	}
	        	
				// Runs after either branch, closing a dialog left open by onActivityResult.
				dismissProgressDialog();

	        }
	    };
	    task.execute();
	}
	
}
