package com.galtevel.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;

/**
 * Subclasses receive every result through the abstract callbacks. mFacebookType records the latest
 * request so shared callbacks know which result to report.
 */
public abstract class FacebookController {
	
	//콜백 받은 후 처리해야 될 기능에 따라 매퍼
	private final static int FACEBOOK_TYPE_FEED = 97;
	private final static int FACEBOOK_TYPE_INVITE = 98;
	private final static int FACEBOOK_TYPE_FRIEND_LIST = 99;
	/**
	 * mFacebookType is overwritten by every request, including login, which stores the caller's
	 * code. With overlapping requests, callbacks see only the latest value.
	 */
	private int mFacebookType;
	
	private static final String TAG = "FacebooController";
	private Activity mActivity;
	
	public FacebookController(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * 로그인 성공 이벤트 콜백
	 * @param accessToken acsess token 값
	 */
	public abstract void onSuccessFacebookLogin(int code, String accessToken);
	
	/**
	 * 로그인 실패한 경우
	 */
	public abstract void onFailFacebookLogin(int code, String msg);
	
	/**
	 *  친구 리스트 요청의 성공 결과
	 */
	public abstract void onSuccessFriendList(String object);
	
	/**
	 *  invite 요청의 성공 결과
	 */
	public abstract void onSuccessFriendInvite(Bundle values, FacebookException error);
	
	/**
	 *  글 쓰기 요청의 성공 결과
	 */
	public abstract void onSuccessPost(Bundle values, FacebookException error);
	
	/**
	 * 페이스북 사용중 실패한 경우
	 */
	public abstract void onFailSocial();
	
	
	/********************* 페이스북 사용 시작 ****************************/
	
	/**
	 * 페이스북 로그인 만들고 로그인 하기
	 */
	public void requestFacebookLogin(int code){
		facebookSDKLogin(code, statusCallback);
	}
	
	/**
	 * 페이스북 로그인
	 */
	private void facebookSDKLogin(int code, Session.StatusCallback callback) {
		
		// Stored before any open call, because statusCallback reads mFacebookType when the state
		// changes.
		mFacebookType = code;
		Session session = Session.getActiveSession();
		
		if (session == null) { 
			CLog.e(TAG,"session == null");
			session = new Session(mActivity);
		}
		Session.setActiveSession(session);
		CLog.e(TAG,"sessionstate : "+ session.getState());

		// Not yet opened and not closed, such as CREATED or CREATED_TOKEN_LOADED: open it with the
		// permission request below.
		if (!session.isOpened() && !session.isClosed()) {
			CLog.e(TAG,"CREATED_TOKEN_LOADED");
			openRequest(session, callback);
		}  else if ( session.isClosed() ) {
			// A closed session cannot be reopened, so a new one replaces it.
			CLog.e(TAG,"isClosed");
			// 새로운 세션 생성
			session = new Session(mActivity);
			// active session 으로 설정
			Session.setActiveSession(session);
			// 세션 오픈 시킨다.
			openRequest(session, callback);
		} else {
			CLog.e(TAG,"openActiveSession" + session.getState());
			// Already open: openActiveSession with allowLoginUI true reports the state through
			// callback.
			Session.openActiveSession(mActivity, true, callback);
		}
	}

	/**
	 * 액션 세션 콜백
	 */
	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * 액션 세션 콜백 설정 facebook 결과를 받는다.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Called on every state change. Only an opened session reports success. Other states
			// without an exception are only logged, and the subclass gets no callback.
			CLog.e(TAG, state.toString() + " : " + SessionStatusCallback.this.toString());
			if ( exception != null ) {
				Toast.makeText(mActivity, Text.str54[Text.getLN(mActivity)], Toast.LENGTH_SHORT).show();
				onFailFacebookLogin(mFacebookType, exception.getMessage());
			} else if (session.isOpened()) {
				
				CLog.e(TAG, "2session is opened :" + state);
				
				if ( session.getAccessToken() != null && session.getAccessToken().equals("") )
					CLog.w(TAG, "saveExtToken :exist");
				
				// The token is saved before onSuccessFacebookLogin, so the listener can already
				// read the stored copy.
				Utils.getInstance().saveFacebookToken(mActivity, session.getAccessToken());
				onSuccessFacebookLogin(mFacebookType, session.getAccessToken());
			} else {
				CLog.e(TAG, "2session is not opened :" + state);
				CLog.w(TAG, "saveExtToken :" + (session.getAccessToken() != null ? "present" : "null"));
			}
		}
	}
	
	/**
     * 최초유저 로그인인경우 세션을 붙잡고 있으니 세션을만들고 오픈
     * @param session 열 세션
     * @param statusCallback 세션 상태 콜백
     */
	private void openRequest(Session session, Session.StatusCallback statusCallback) {
		Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
		openRequest.setCallback(statusCallback);
		openRequest.setPermissions("basic_info", "email", "user_likes", "friends_likes", "user_birthday",
				"user_about_me");
		
		// SSO_WITH_FALLBACK uses the installed Facebook app when present, otherwise a web login
		// dialog.
		openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
		
		session.openForPublish(openRequest);
	}
	
	/****************************************** 페이스북 친구 초대 관련 메소드 *******************************************/
	
	/**
	 * 친구 목록을 요청
	 * 하기전에 로그인이 되어 있어야 한다.
	 */
	public void requestFriendList(){
		mFacebookType = FACEBOOK_TYPE_FRIEND_LIST;
		// openActiveSessionFromCache gives null when no token is cached, so a login must come
		// first; otherwise onFailSocial is called.
		Session session = Session.openActiveSessionFromCache(mActivity);
		if(session == null){
			onFailSocial();
			return;
		}
		else{
			requestFriendList(session);
		}
	}
	
	/****************************************** 페이스북 글쓰기 관련 메소드 *******************************************/
	
	/**
	 * 페이스북에 글을 쓰기 요청
	 */
	public  void requestPost(final Bundle bundle){
		mFacebookType = FACEBOOK_TYPE_FEED;
		final Session session = Session.openActiveSessionFromCache(mActivity);
		if(session == null) {
			onFailSocial();
			return;
		}else{
			// A "me" request checks that the cached token is still accepted before the dialog
			// opens. Any error ends in onFailSocial.
			checkValidSession(session, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						onFailSocial();
					} else {
						showFeedDialog(session, bundle);
					}
				}
			});
		}
	}
	
	/**
	 * 글쓰기 API를 실행한다.
	 */
	private void showFeedDialog(Session session, Bundle params) {
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity, session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				onSuccessPost(values, error);
			}
		}).build();
		feedDialog.show();
	}
	
	/****************************************** 페이스북 초대 요청 관련 메소드 *******************************************/
	
	/**
	 * 페이스북 친구 초대를 요청
	 * @param receiverID 친구의 ID
	 * @param titleStr 제목
	 * @param contentStr 전송할 메세지
	 */
	public  void requestFriendInvite(String receiverID, String titleStr, String contentStr){
		mFacebookType = FACEBOOK_TYPE_INVITE;
		Bundle params = new Bundle();
		params.putString("message", contentStr);
		params.putString("title", titleStr);
		// Null or empty receiverID leaves "to" out, so the dialog itself decides the recipients.
		if (!(receiverID == null || "".equals(receiverID))) {
			params.putString("to", receiverID);
		}
		showDialogWithoutNotificationBar("apprequests", params);
	}
	
	/**
	 * 친구 초대 API를 실행한다.
	 * @param action
	 * @param params
	 */
	private void showDialogWithoutNotificationBar(final String action, final Bundle params) {
		final Session session = Session.openActiveSessionFromCache(mActivity);
		if(session == null){
			onFailSocial();
			return;
		}
		else{
			checkValidSession(session, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					CLog.e("","");
					if (response.getError() != null) {
						onFailSocial();
					} else {
						WebDialog requestsDialog = (new WebDialog.Builder(mActivity, session, action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								onSuccessFriendInvite(values, error);
							}
						}).build();
						// The window is set up after build and before show, so the fullscreen flag
						// is in place when the dialog appears.
						Window requestsDialog_window = requestsDialog.getWindow();
						requestsDialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						requestsDialog.show();
					}
				}
			});
		}
	}

	/****************************************** 페이스북 기본 관련 메소드 *******************************************/
	
	/**
	 * 페이스북에 사용자에 접근할 요청을 보냄
	 * @param session
	 */
	private void requestFriendList(Session session) {
		Bundle args = new Bundle();
		// Restricts the response to these fields for each friend.
		args.putString("fields", "installed,id,name,picture");
		requestGraphPath(session, "me/friends", args, facebookCallback);
	}
	
	/************************************** 페이스북 callback만 공유하고 request만 다를 경우 그때 그때 처리하기 위한  
	 * @param session 세션
	 * @param gpath graph path
	 * @param params data
	 * @param callback result call
	 */
	public void requestGraphPath(Session session, String gpath, Bundle params, Request.Callback callback){
		// A null HTTP method makes this a GET request.
		Request request = new Request(session, gpath, params, null, callback);
		request.executeAsync();
	}

	/**
	 * 로그인 성공 확인
	 */
	private void checkValidSession(Session session, Request.Callback callback){
		requestGraphPath(session, "me", null, callback);
	}
	
	/**
	 * 세션을 날린다 (로그아웃)
	 */
	public void clearToken(){
		
		Session session = Session.getActiveSession();

		// Without an active session nothing is closed, and the saved token is kept.
		if( session != null ){
			session.closeAndClearTokenInformation();
			Utils.getInstance().removeFacebookToken(mActivity);
		}
	}

	/**
	 * 친구 목록을 요청하고 콜백에서 실제 처리
	 */
	private Request.Callback facebookCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			// Stays "" when the response has no graph object; the resulting exception is caught.
			String res = "";
			try {
				GraphObject object = response.getGraphObject();
				JSONObject reader = object.getInnerJSONObject();
				res = reader.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only HTTP 400 counts as a login failure. Any other error (no network, another status)
			// is a failed Facebook use; only an answer without an error reaches the switch.
			if (response.getError() != null && 400 == response.getError().getRequestStatusCode()) {
				onFailFacebookLogin(mFacebookType, res);
			} else if (response.getError() != null) {
				onFailSocial();
			} else {

				switch (mFacebookType) {
					case FACEBOOK_TYPE_FRIEND_LIST:
						onSuccessFriendList(res);
						break;
					case FACEBOOK_TYPE_FEED:
						onSuccessPost(null, null);
						break;
					case FACEBOOK_TYPE_INVITE:
						onSuccessFriendInvite(null, null);
						break;
					default:
						break;
				}
			}
		}
	};
	
	/**
	 * access token 값을 읽어서 리턴처리 한다.
	 */
	public String getSavedAccessToken(){
		// Never returns null: "" when there is no cached session or no token.
		String token = "";
		Session session = Session.openActiveSessionFromCache(mActivity);
		if(session == null){
			token = "";
		}
		else{
			token = session.getAccessToken();
			if(token == null)
				token = "";
		}
		return token;
	}
	
	/********************* 페이스북 사용 끝 ****************************/
	
}
