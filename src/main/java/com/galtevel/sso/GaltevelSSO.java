package com.galtevel.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.facebook.FacebookController;
import com.galtevel.googleplus.GooglePlusController;
import com.galtevel.sso.common.AuthCommon;
import com.galtevel.sso.listener.GaltevelBridgeListener;
import com.galtevel.sso.listener.GaltevelSSOListener;
import com.facebook.FacebookException;
import com.facebook.Session;

public class GaltevelSSO {
	/** Log TAG */
	private static final String TAG = "GaltevelSSO";

	/**
	 * Global SDK listener variable
	 */
	public static GaltevelSSOListener ssoListener = null;
	public static UserInfo userInfo = null;

	/** Declaration of class Variables */
	private Activity mContext = null;
	private RelativeLayout mLayout = null;
	private String serviceCode = "";
	private GaltevelBridge bridge = null;

	/**
	 * Default screen orientation type
	 */
	private int orientationType = 0;

	/** Set Supported screen Orientations */
	public final int ORIENTATION_PORTRAIT = 1;
	public final int ORIENTATION_LANDSCAPE = 2;
	public final int ORIENTATION_AUTO = 10;

	/**
	 * These values travel in the "request_type" extra, so changing one changes what the launched
	 * activity receives.
	 */
	private final int REQUEST_TYPE_LOGIN = 0;
	private final int REQUEST_TYPE_GUEST_LOGIN = 1;
	private final int REQUEST_TYPE_POPUP = 2;
	private final int REQUEST_TYPE_MYINFO_WEBVIEW = 7;
	private final int REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW = 11;
	private final int REQUEST_TYPE_CONVERTJOIN_WEBVIEW = 8;
	private final int REQUEST_TYPE_LOGIN_BY_FACEBOOK = 9;
	private final int REQUEST_TYPE_CONVERT_BY_FACEBOOK = 10;
	private final int REQUEST_TYPE_SOCIAL_FAIL = 99;
	private final int REQUEST_TYPE_POPUP_USERBLOCK = 101;
	private final int REQUEST_TYPE_POPUP_INSPECTION = 102;
	private static FacebookController fController = null;
	static GooglePlusController mGoogleController = null;
	public static final int USERTYPE_REGULAR = 1;
	public static final int USERTYPE_GUEST = 2;
	public static final int USERTYPE_FACEBOOK = 3;
	public static final int USERTYPE_GOOGLE = 4;

	private final int REQUEST_TYPE_LOGIN_BY_GOOGLE_PLUS = 21;
	private int mFacebookState = REQUEST_TYPE_LOGIN_BY_FACEBOOK;

	/**
	 * Created during construction, so its messages run on the looper of the thread that built this
	 * object.
	 */
	Handler activityHandler = new Handler() {
		public void handleMessage(Message msg) {
			checkActivity();
			super.handleMessage(msg);
		}
	};
	/**
	 * Constructor taking an explicit service code
	 * 
	 * @param context
	 *            Activity
	 * @param listener
	 *            Galtevel SDK lister object called at the event of success, failure
	 *            responses
	 * @param layout
	 *            Relative Layout
	 * @param game_id
	 *            Service code
	 * @param language
	 *            Language name
	 * @deprecated Use the constructor without a service code
	 */
	@Deprecated
	public GaltevelSSO(Activity context, GaltevelSSOListener listener, RelativeLayout layout, String game_id, String language) {
		mContext = context;
		mLayout = layout;
		ssoListener = listener;
		serviceCode = game_id;

		// userInfo is static and created only once, so a later instance keeps the user data held
		// by an earlier one.
		if (userInfo == null)
			userInfo = new UserInfo();

		if (bridge == null)
			bridge = new GaltevelBridge(mContext, bridgeListener, serviceCode);

		Common.setLanguageName(context, language);

		// Both controllers are static and replaced on every construction; the static lifecycle
		// methods below act on the newest ones.
		setFacebookController();
		setGoogleController();
	}

	/**
	 * 
	 * @param context
	 *            Activity
	 * @param listener
	 *            Galtevel SDK lister object called at the event of success, failure
	 * @param layout
	 *            Relative Layout
	 */
	public GaltevelSSO(Activity context, GaltevelSSOListener listener, RelativeLayout layout) {
		// GAME_ID is turned into a String for the service code. The orientation is set after
		// this(...) returns and is only read later, when intents are built.
		this(context, listener, layout, "" + CoreConstants.GAME_ID, Common.getLanguageName(context));
		setOrientationType(CoreConstants.ORIENTATION_TYPE);	
	}

	/**
	 * This method is to set up Screen orientation type
	 * 
	 * @param type
	 *            Screen orientation type value
	 *            [ORIENTATION_PORTRAIT=1, ORIENTATION_LANDSCAPE=2,
	 *            ORIENTATION_AUTO=10]
	 * @deprecated The screen orientation is taken from CoreConstants.ORIENTATION_TYPE.
	 */
	@Deprecated
	public void setOrientationType(int type) {
		// Only stored here; the value is read when the login, guest, popup and social-fail intents
		// are built.
		orientationType = type;
	}

	private void setGoogleController() {
		mGoogleController = new GooglePlusController(mContext) {

			@Override
			public void onSuccessGoogleLogin(int type, String googleToken) {
				CLog.e("", "onSuccessGoogleLogin");
				requestGoogleLoginSuccess(googleToken);
			}

			@Override
			public void onFailGoogleLogin(int resultCode) {
				CLog.e("", resultCode + "");
			}
		};
	}

	private void setFacebookController() {
		fController = new FacebookController(mContext) {

			@Override
			public void onSuccessFacebookLogin(int type, String facebookToken) {
				requestFacebookLoginSuccess(facebookToken);
			}

			@Override
			public void onFailFacebookLogin(int type, String message) {
				// A failed Facebook login opens the Facebook my-info view, which does nothing
				// unless an access token is stored.
				CLog.e(TAG, "onFailFacebookLogin : " + type + " " + message);
				showMyInfoFacebook();
			}

			@Override
			public void onSuccessFriendList(String friendList) {
				ssoListener.onSuccessFriendList(friendList);
			}

			@Override
			public void onSuccessFriendInvite(Bundle values, FacebookException error) {
				ssoListener.onSuccessFriendInvite(values, error);
			}

			@Override
			public void onFailSocial() {
				requestSocialFailPopup();
			}

			@Override
			public void onSuccessPost(Bundle values, FacebookException error) {
				ssoListener.onSuccessPost(values, error);
			}

		};
	}

	public void showLoginView() {
		Intent intent = new Intent(mContext, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", orientationType);
		intent.putExtra("request_type", REQUEST_TYPE_LOGIN);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		mContext.startActivity(intent);
		startCheckActivity();
	}

	public void requestGuestLogin() {
		Intent intent = new Intent(mContext, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", orientationType);
		intent.putExtra("request_type", REQUEST_TYPE_GUEST_LOGIN);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		mContext.startActivity(intent);
		startCheckActivity();
	}

	public void showMyInfoView() {
		String acToken = getAccessToken();

		// Without a stored access token nothing is launched and the caller gets no callback. The
		// token travels in the "html" extra, and no completion poll is started.
		if (acToken.length() > 0) {
			Intent intent = new Intent(mContext, GaltevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("service_code", serviceCode);
			// My-info, convert and social-login screens always open with ORIENTATION_AUTO (10),
			// whatever orientationType is set to.
			intent.putExtra("orientation_type", ORIENTATION_AUTO);
			intent.putExtra("request_type", REQUEST_TYPE_MYINFO_WEBVIEW);
			intent.putExtra("error_msg", "");
			intent.putExtra("html", acToken);
			mContext.startActivityForResult(intent, 1);
		}
	}

	public void showMyInfoFacebook() {
		String acToken = getAccessToken();

		if (acToken.length() > 0) {
			Intent intent = new Intent(mContext, GaltevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("service_code", serviceCode);
			intent.putExtra("orientation_type", ORIENTATION_AUTO);
			intent.putExtra("request_type", REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW);
			intent.putExtra("error_msg", "");
			intent.putExtra("html", acToken);
			mContext.startActivityForResult(intent, 1);
		}
	}

	public void showConvertJoinView() {
		String acToken = getAccessToken();

		if (acToken.length() > 0) {
			Intent intent = new Intent(mContext, GaltevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("service_code", serviceCode);
			intent.putExtra("orientation_type", ORIENTATION_AUTO);
			intent.putExtra("request_type", REQUEST_TYPE_CONVERTJOIN_WEBVIEW);
			intent.putExtra("error_msg", "");
			intent.putExtra("html", acToken);
			mContext.startActivityForResult(intent, 1);
		}
	}

	public void setBWId(String id) {
		Common.setBwId(mContext, id);
	}

	/**
	 * Facebook login
	 */
	public void requestFacebookLogin() {
		facebookSDKLogin(REQUEST_TYPE_LOGIN_BY_FACEBOOK);
	}

	/**
	 * Convert by using an interface of Facebook
	 */
	public void requestFacebookConvert() {
		facebookSDKLogin(REQUEST_TYPE_CONVERT_BY_FACEBOOK);
	}

	/**
	 * API performing interface of the Google Login
	 */
	public void requestGoogleLogin() {
		mGoogleController.requestGoogleLogin(1);
	}

	/**
	 * Retrieve the Google friend list
	 */
	public void requestGoogleFrienList() {
		mGoogleController.requestFriendList();
	}

	/**
	 * The state is stored before the login starts because the success callback reads it to choose
	 * the request type, login or convert.
	 */
	private void facebookSDKLogin(int state) {
		mFacebookState = state;
		fController.requestFacebookLogin(state);
	}

	/**
	 * Get the user's Facebook friend list
	 */
	public void reqeustFacebookFriendList() {
		fController.requestFriendList();
	}

	/**
	 * Facebook API providing interface users to invite friends
	 * 
	 * @param friendId
	 *            Invite friend Id
	 * @param title
	 *            Notification messages key Title
	 * @param message
	 *            Notification messages content
	 */
	public void reqeustFacebookFriendInvite(String friendId, String title, String message) {
		fController.requestFriendInvite(friendId, title, message);
	}

	/**
	 * Facebook API providing interface to the user's Wall Post
	 * 
	 * @param bundle
	 *            Post contents, a bundle including images to share
	 */
	public void reqeustFacebookPost(Bundle bundle) {
		fController.requestPost(bundle);
	}

	/** Activity onStart Interface */
	public static void onStartForFacebook() {
		// Needs an GaltevelSSO to have been constructed first: mGoogleController is dereferenced
		// unconditionally, and fController whenever a Facebook session is active.
		Session session = Session.getActiveSession();
		if (session != null)
			session.addCallback(fController.statusCallback);

		mGoogleController.connect();
	}

	/** Google Activity onStart Interface */
	public static void onStartForGoogle() {
		mGoogleController.connect();
	}

	/** Activity onStop Interface */
	public static void onStopForFacebook() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(fController.statusCallback);

		mGoogleController.disconnect();
	}

	/**  Google Activity onStop Interface */
	public static void onStopForGoogle() {
		mGoogleController.disconnect();
	}

	/**
	 * Interface to Facebook, Event called when a status recording
	 * 
	 * @param outState
	 *            Status emitting bundles
	 */
	public static void onSaveInstanceStateForFacebook(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Facebook and Google Activity result Interface
	 * 
	 * @param cont
	 *            Current active activity
	 * @param requestCode
	 *            Request code
	 * @param resultCode
	 *            Return code
	 * @param data
	 *            Intent data
	 */
	public static void onActivityResultForFacebook(Activity cont, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(cont, requestCode, resultCode, data);
		}
		mGoogleController.onActivityResult(requestCode, resultCode);
	}

	/**
	 * Facebook Login Success
	 * 
	 * @param facebookAccessToken
	 *            Facebook tokens
	 */
	private void requestFacebookLoginSuccess(String facebookAccessToken) {
		Utils.getInstance().saveFacebookToken(mContext, facebookAccessToken);
		Intent intent = new Intent(mContext, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		// Carries whichever Facebook request ran last, login (9) or convert (10).
		intent.putExtra("request_type", mFacebookState);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		mContext.startActivityForResult(intent, 1);
		startCheckActivity();
	}

	/**
	 * Google Login Success
	 * 
	 * @param googleAccessToken
	 *            Google tokens
	 */
	private void requestGoogleLoginSuccess(String googleAccessToken) {
		Utils.getInstance().saveFacebookToken(mContext, googleAccessToken);
		Intent intent = new Intent(mContext, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		intent.putExtra("request_type", REQUEST_TYPE_LOGIN_BY_GOOGLE_PLUS);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		mContext.startActivity(intent);
		startCheckActivity();
	}

	private void requestSocialFailPopup() {
		Intent intent = new Intent(mContext, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", orientationType);
		intent.putExtra("request_type", REQUEST_TYPE_SOCIAL_FAIL);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		mContext.startActivity(intent);
		startCheckActivity();
	}

	/**
	 * Logout galtevelSdk
	 */
	public void logout() {
		bridge.logout();
	}

	/**
	 * Retrieve the user's data
	 * 
	 * @return UserInfo object
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * User Type Return galtevelSDK
	 * 
	 * @return Integer User Type : Guest [2 USERTYPE_GUEST], FACEBOOK [3 USERTYPE_FACEBOOK], GOOGLEPLUS [4 USERTYPE_GOOGLE]
	 */
	public int getIntUserType() {
		// Returns -1 when the stored user type does not parse as an integer, which matches none of
		// the USERTYPE_* constants.
		int ut = -1;
		try {
			ut = Integer.parseInt(Common.getUserType(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ut;
	}

	/**
	 * This method is used User Type returns galtevelSDK
	 * 
	 * @return String User Type : Regular user [1 USERTYPE_REGULAR]
	 * @deprecated Use getIntUserType()
	 */
	@Deprecated
	public String getStringUserType() {
		// Returns "" if reading utype throws.
		String ut = "";
		try {
			ut = userInfo.utype;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ut;
	}

	/**
	 * This method is used to retrieve the login status at the time of inquiry
	 * 
	 * @return Boolean Return login status[true : login success, false : login fail]
	 */
	public boolean getIsLogined() {
		return userInfo.isLogined;
	}

	/**
	 * Certification Token checks the validity of a return activity SDK
	 */
	public void checkCertification() {
		bridge.checkCertification();
	}

	/**
	 * This method is used to return an Partner Access token
	 * 
	 * @return String
	 */
	public String getAccessToken() {
		return Utils.getInstance().loadAccessToken(mContext);
	}

	/**
	 * This method is used to return an Partner Session token
	 * 
	 * @return String Session Token
	 */
	public String getSessionToken() {
		return Utils.getInstance().loadSessionToken(mContext);
	}

	/**
	 * This method is used to return the ext Partner token
	 * 
	 * @return String ext Token
	 */
	public String getExtToken() {
		return Utils.getInstance().loadExtToken(mContext);
	}

	/**
	 * Check the completion of the authentication galtevelSDK callback
	 */
	GaltevelBridgeListener bridgeListener = new GaltevelBridgeListener() {

		@Override
		public void onWithoutLoginInfo(int resultCode, String msg) {
			CLog.e("", "");
			ssoListener.onWithoutLoginInfo(resultCode, msg);
		}

		@Override
		public void onLogoutSuccess() {
			// Local user data is reset and both social tokens cleared before the game is notified.
			userInfo.resetUserInfo();
			showLogoutToast();

			fController.clearToken();
			mGoogleController.clearToken();

			ssoListener.onLogoutSuccess();
		}

		@Override
		public void onLoginSuccess(UserInfo uInfo) {
			// userInfo is replaced before the toast, but the toast picks its name from the stored
			// user type, not from uInfo.
			userInfo = uInfo;
			CLog.e(TAG, "onLoginSuccess showLoginToast");
			showLoginToast();

			// Both tokens are read from storage after the bridge reports success, not taken from
			// uInfo.
			String st = getSessionToken();
			String et = getExtToken();
			ssoListener.onLoginSuccess(st, et, uInfo.utype);
		}

		@Override
		public void onError(int errCode, String title, String msg) {
			ssoListener.onError(errCode, msg);
		}

		@Override
		public void onGaltevelInspection(String title, String msg, String sdate, String edate, int result) {
			CLog.e("", "");
			Intent intent = new Intent(mContext, GaltevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("service_code", serviceCode);
			intent.putExtra("orientation_type", orientationType);
			intent.putExtra("request_type", REQUEST_TYPE_POPUP_INSPECTION);
			intent.putExtra("error_msg", msg);
			intent.putExtra("inspect_title", title);
			intent.putExtra("html", "");
			mContext.startActivity(intent);
			startCheckActivity();

			// Besides showing the inspection popup, the game listener is told as well; the
			// user-block handler below only shows the popup.
			ssoListener.onGaltevelInspection(title, msg, sdate, edate, result);
		}

		@Override
		public void onGaltevelUserBlock(String title, String contents) {
			Intent intent = new Intent(mContext, GaltevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("service_code", serviceCode);
			intent.putExtra("orientation_type", orientationType);
			intent.putExtra("request_type", REQUEST_TYPE_POPUP_USERBLOCK);
			intent.putExtra("error_msg", contents);
			intent.putExtra("html", "");
			mContext.startActivity(intent);
			startCheckActivity();
		}

		@Override
		public void onRebootByFacebook(UserInfo uInfo) {
			userInfo = uInfo;
			CLog.e(TAG, "onRebootByFacebook showLoginToast");
			showLoginToast();

			String st = getSessionToken();
			String et = getExtToken();
			ssoListener.onReboot(st, et);
		}

		@Override
		public void onLoginSuccessByAuto(UserInfo userInfo) {
			// Only replaces userInfo; no toast is shown and the game listener is not called.
			GaltevelSSO.userInfo = userInfo;
		}

		@Override
		public void onChangedFacebookInfo(UserInfo userInfo) {
			CLog.e("", "");
		}

		@Override
		public void onFailFacebookAuth() {
			// The message is chosen from the string table by the current language index.
			Toast.makeText(mContext, Text.str46[Text.getLN(mContext)], Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFailGooglePlusAuth() {
			CLog.e("", "");

			// The stored Google token is cleared before telling the user that Google
			// authentication failed.
			mGoogleController.clearToken();
			Toast.makeText(mContext, Text.str48[Text.getLN(mContext)], Toast.LENGTH_LONG).show();
		}
	};

	/** LoginToast */
	private void showLoginToast() {
		String str;
		// The name shown depends on the stored user type: the Facebook name for type 3, the Google
		// name for type 4, otherwise the user id. For example, a stored type "3" shows the
		// Facebook name.
		if (getIntUserType() == USERTYPE_FACEBOOK)
			str = AuthCommon.getFacebookName(mContext);
		else if (getIntUserType() == USERTYPE_GOOGLE) {
			str = AuthCommon.getGooglePlusName(mContext);
		} else {
			str = Common.getUserId(mContext);
		}
		LoginToastView toast = new LoginToastView(mContext, str);
		// Every call adds a new view to mLayout, so mLayout must be non-null whenever a login or
		// logout is reported.
		mLayout.addView(toast);
		toast.showToast();
	}

	/** LogoutToast */
	private void showLogoutToast() {
		LoginToastView toast = new LoginToastView(mContext, "");
		mLayout.addView(toast);
		toast.showToastLogout();
	}

	/** 로그인이후 종료된 엑티비티 값 체크 */
	private void startCheckActivity() {
		// Writes state 1 with commit() before scheduling the first check, so the check one second
		// later reads 1 and keeps polling.
		SharedPreferences pref = mContext.getSharedPreferences("activity_check", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ePref = pref.edit();
		ePref.putInt("activity_state", 0x01);
		ePref.commit();
		activityHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/** 로그인이후 종료된 엑티비티 값 체크 */
	private void checkActivity() {
		// Runs on the handler's thread one second after each schedule; every state-1 read
		// schedules one more check.
		SharedPreferences pref = mContext.getSharedPreferences("activity_check", Activity.MODE_PRIVATE);
		int activityState = pref.getInt("activity_state", 0);
		switch (activityState) {
		case 1:
			activityHandler.sendEmptyMessageDelayed(0, 1000);
			// State 1 means the launched activity is still running, so poll again in one second;
			// the loop ends once the state changes.
			break;
		// State 2 means userinfo_* values are waiting in "activity_check". They are copied into
		// the shared userInfo, then all keys are reset so a later poll cannot deliver the same
		// login twice.
		case 2:
			userInfo.id = pref.getString("userinfo_id", "");
			userInfo.no = pref.getInt("userinfo_no", 0);
			userInfo.age = pref.getInt("userinfo_age", 0);
			userInfo.sex = pref.getString("userinfo_sex", "");
			userInfo.utype = pref.getString("userinfo_utype", "");
			userInfo.isLogined = pref.getBoolean("userinfo_islogined", false);
			SharedPreferences.Editor ePref = pref.edit();
			ePref.putInt("activity_state", 0);
			ePref.putString("userinfo_id", "");
			ePref.putInt("userinfo_no", 0);
			ePref.putInt("userinfo_age", 0);
			ePref.putString("userinfo_sex", "");
			ePref.putString("userinfo_utype", "");
			ePref.putBoolean("userinfo_islogined", false);
			ePref.commit();

			CLog.w(TAG, "checkActivity showLoginToast");
			showLoginToast();
			String st = getSessionToken();
			String et = getExtToken();
			ssoListener.onLoginSuccess(st, et, userInfo.utype);
			break;
		// State 0 or any other value stops polling without touching userInfo.
		default:
			break;
		}
	}
}
