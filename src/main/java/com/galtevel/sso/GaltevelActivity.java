/*
 * Runs the sign-in flow's screens inside one transparent, dimmed, full-screen activity, and the
 * request_type intent extra chooses which screen appears. onCreate reads the extras, loads
 * localized dialog texts, sets the orientation and builds a RelativeLayout.
 * showViewFromRequestType then either opens a GaltevelView popup backed by a GaltevelBridge or
 * loads a JoinWebview page. Bridge results return through bridgeListener, which stores user data
 * in the activity_check preferences, reports to GaltevelSSO.ssoListener and opens result or error
 * popups. The Facebook and Google+ controllers turn social-login results into the bridge's
 * convert, connect and reconnect calls. The request methods start further instances of this
 * activity for the web screens.
 */
package com.galtevel.sso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.facebook.FacebookController;
import com.galtevel.googleplus.GooglePlusController;
import com.galtevel.sso.common.AuthCommon;
import com.galtevel.sso.common.DelayOnClickListenerWithMask;
import com.galtevel.sso.listener.GaltevelBridgeListener;
import com.galtevel.sso.network.AuthClientUtils;
import com.facebook.FacebookException;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelActivity extends Activity {
	private static final String TAG = "GaltevelActivity";
	
	/**
	 * Created on demand by each popup screen, social helper or auto-login callback that needs
	 * server calls, and it reports back through bridgeListener. On the web screens it stays null
	 * until one of those actions creates it.
	 */
	private GaltevelBridge galtevelBridge = null;
	/**
	 * Comes from the service_code extra, so it is null when the extra is missing. Every bridge and
	 * web view built here receives it, and each request method forwards it to the activity it
	 * starts.
	 */
	private String serviceCode = "";
	/**
	 * Set once in onCreate. onBackPressed and onChangedFacebookInfo test it again later to choose
	 * between page history, reloading and closing.
	 */
	private int requestType = 0; // 어떤 화면을 띄워야 하는지 명시해준다.
	/**
	 * Holds the html extra. The my-info and convert-join screens load their page with it as the
	 * access token, and requestMyInfoView forwards it unchanged.
	 */
	private String html = "";
	/**
	 * Popup view laid over rlayout. Several bridgeListener callbacks call it without a null check,
	 * so a view must exist before the bridge reports to them.
	 */
	private GaltevelView aView = null;
	/**
	 * Assigned only for the web-view request types. onBackPressed and the my-info branch of
	 * onChangedFacebookInfo use it only for those types.
	 */
	private JoinWebview webView = null;
	/**
	 * Built in onCreate before the first screen loads, so every web listener can show or dismiss
	 * it. onDestroy dismisses it as well.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Full-screen container for the popup view and the web view. Each view this activity creates
	 * is added to it, and later views are stacked on top of earlier ones.
	 */
	private RelativeLayout rlayout = null;
	// Common--------------------------------------------------
	private final int ORIENTATION_PORTRAIT = 1;
	/**
	 * Values of the orientation_type extra that onCreate maps to requested orientations. Each
	 * request method in this class sends ORIENTATION_AUTO.
	 */
	private final int ORIENTATION_LANDSCAPE = 2;
	private final int ORIENTATION_AUTO = 10;
	// Login---------------------------------------------------
	private final int REQUEST_TYPE_LOGIN = 0;
	/**
	 * Values of the request_type extra that showViewFromRequestType switches on. They are not in
	 * declaration order: 11 sits between 7 and 8, and Google+ login is 21.
	 */
	private final int REQUEST_TYPE_GUEST_LOGIN = 1;
	private final int REQUEST_TYPE_POPUP = 2;
	private final int REQUEST_TYPE_POPUP_NETWORK_ERROR = 4;
	private final int REQUEST_TYPE_JOIN_WEBVIEW = 5;
	private final int REQUEST_TYPE_FIND_WEBVIEW = 6;
	private final int REQUEST_TYPE_MYINFO_WEBVIEW = 7;
	private final int REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW = 11;
	private final int REQUEST_TYPE_CONVERTJOIN_WEBVIEW = 8;
	private final int REQUEST_TYPE_LOGIN_BY_FACEBOOK = 9;
	private final int REQUEST_TYPE_CONVERT_BY_FACEBOOK = 10;
	private final int REQUEST_TYPE_LOGIN_BY_GOOGLE_PLUS = 21;
	// FacebookConnect-----------------------------------------
	private final int REQUEST_TYPE_SOCIAL_FAIL = 99;
	// InspectionPopup------------------------------------------
	private final int REQUEST_TYPE_POPUP_USERBLOCK = 101;
	/**
	 * Intent-driven versions of the inspection and block popups. The matching bridgeListener
	 * callbacks open their popups on the current view instead of starting a new screen.
	 */
	private final int REQUEST_TYPE_POPUP_INSPECTION = 102;
	
	// Dialog Text
	private String TITLE1_GUEST_LOGIN = "통합멤버십";
	/**
	 * These literals are only defaults: initText overwrites them in onCreate with Text entries
	 * picked by Text.getLN, before any screen reads them.
	 */
	private String TITLE2_GUEST_LOGIN = " Guest 로그인";
	private String CONTENT_GUEST_LOGIN = "Guest Play시 결제, 친구 맺기 등 일부 기능에 제약이 있을 수 있으며 어플 삭제나 기기 변동시 데이터가 사라질 수 있습니다.";
	private String TITLE1_ERROR = "통합멤버십";
	private String TITLE2_ERROR = " 에러";
	private String TITLE1_NETWORK_ERROR = "통합멤버십";
	private String TITLE2_NETWORK_ERROR = " 네트워크 장애";
	private String TITLE1_FACEBOOK_HEADER = "페이스북";
	private String TITLE2_FACEBOOK_CONNECT = " 연결 오류";
	private String CONTENT_FACEBOOK_CONNECT = "다른 계정에 연결 된 페이스북 ID입니다. 기존 계정과의 연결을 해제하고 신규 회원으로  가입하시겠습니까?";
	/**
	 * The ### marker is replaced by the stored user ID in the RESULT_FACEBOOK_ID_EXIST_FOR_CONNECT
	 * popup. The localized text that initText puts here needs the same marker for that
	 * substitution to show the ID.
	 */
	private String CONTENT_FACEBOOK_RECONNECT = "다른 계정에 연결된 페이스북 ID입니다 기존 계정과의 연결을 해제하고 ### 계정으로 연결시키겠습니까?";
	private String CONTENT_FACEBOOK_RECONNECT_NEWID = "기존 연결한 계정과 다른 페이스북 계정입니다. 해당 계정으로 연결하시겠습니까?";
	/**
	 * Receives the Facebook login results for requests made by branchFacebookRequest, and turns a
	 * successful login into a bridge call that uses the token saved for that login.
	 */
	private FacebookController fController = new FacebookController(this) {
		
		@Override
		public void onSuccessPost(Bundle values, FacebookException error) {
			
		}
		
		@Override
		public void onSuccessFriendInvite(Bundle values, FacebookException error) {
			
		}
		
		@Override
		public void onSuccessFriendList(String result) {
			
		}
		
		@Override
		public void onSuccessFacebookLogin(int pReqType, String lpToken) {
			// Maps the type passed to requestFacebookLogin onto a bridge call: 1 converts the
			// account, 2 and 5 connect it, and 3 reconnects it. Any other type does nothing. Type
			// 6 never gets here, because branchFacebookRequest handles it without a login.
			switch (pReqType) {
			case 1:
				convertByFacebook();
				break;
			case 2:
			case 5:
				connectByFacebook();
				break;
			case 3:
				reconnectByFacebook();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onFailFacebookLogin(int errorCode, String errorStr) {
			// A failed Facebook login is only logged. No popup opens and the current screen stays
			// as it is.
			CLog.e(TAG, "onFailFacebookLogin : " + errorCode + " " + errorStr);
			// 페이스북 로그인 실패
		}
		
		
		@Override
		public void onFailSocial() {
		}
	};
	
	/**
	 * Built by setGoogleController in onCreate, before any screen can forward a Google+ action to
	 * it. It is a separate object from GaltevelSSO.mGoogleController.
	 */
	private GooglePlusController mGoogleController;
	/**
	 * Parses the stored user type string. It returns -1 when parsing or the lookup throws, for
	 * example on null or non-numeric text, because the exception is caught and only printed.
	 */
	public int getIntUserType() {
		int result = -1;
		try {
			result = Integer.parseInt(Common.getUserType(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * BridgeListener를 통해 사용자 정보에 대한 변동성을 받게 된다.
	 */
	GaltevelBridgeListener bridgeListener = new GaltevelBridgeListener() {
		// A result without login info is only logged. Whatever popup is showing stays open.
		@Override
		public void onWithoutLoginInfo(int resultCode, String msg) {
			CLog.d(TAG, "onWithoutLoginInfo("+resultCode+","+msg+")");
		}
		
		@Override
		public void onLogoutSuccess() {
			// Logout success is only logged here. Nothing is closed and the caller's listener is
			// not told.
			CLog.d(TAG, "onLogoutSuccess()");
		}
		
		@Override
		public void onLoginSuccess(UserInfo pUi) {
			CLog.d(TAG, "onLoginSuccess()");
			
			// activity_state 2 marks a finished login; the back, close and auto-login paths write
			// 0 instead. commit writes synchronously, so the user fields are on disk before the
			// caller is told and the activity closes.
			SharedPreferences pref = getApplicationContext().getSharedPreferences("activity_check", MODE_PRIVATE);
			SharedPreferences.Editor ePref = pref.edit();
			ePref.putInt("activity_state", 2);
			ePref.putString("userinfo_id", pUi.id);
			ePref.putInt("userinfo_no", pUi.no);
			ePref.putInt("userinfo_age", pUi.age);
			ePref.putString("userinfo_sex", pUi.sex);
			ePref.putString("userinfo_utype", pUi.utype);
			ePref.putBoolean("userinfo_islogined", pUi.isLogined);
			ePref.commit();
			
			// The caller receives the session and ext tokens as Utils holds them now, plus the
			// user type. finish is called directly instead of through galtevelActivityFinish, so
			// activity_state keeps the 2 written above.
			GaltevelSSO.ssoListener.onLoginSuccess(Utils.getInstance().loadSessionToken(getApplicationContext()), 
										        Utils.getInstance().loadExtToken(getApplicationContext()), 
										        pUi.utype);
			finish();
		}
		
		@Override
		public void onError(int errCode, String title, String msg) {
			CLog.d(TAG, "onError("+errCode+","+msg+")");
			// Each server result code selects a popup. The server's title and message are shown as
			// given only for the inspection and block codes, and the logout failure shows only the
			// server message under a localized title.
			switch (errCode) {
			case AuthClientUtils.RESULT_AUTH_FAIL:
				// This case ignores the server title and message and shows fixed localized text.
				// The token, UUID and crypto errors below show nothing at all.
				aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], Text.str12[Text.getLN(getApplicationContext())], 0);
				break;
			case AuthClientUtils.RESULT_AUTH_TOKEN_NOT_EXISTS:
			case AuthClientUtils.RESULT_TOKEN_EXPIRED:
			case AuthClientUtils.RESULT_TOKEN_FAIL:
			case AuthClientUtils.RESULT_SUSPEND_TOKEN:
			case AuthClientUtils.RESULT_WRONG_UUID:
			case AuthClientUtils.RESULT_CRYPTO_EXCEPTION:
				break;
			// Inspection during login and inspection after a successful login show the same popup
			// with flag 0, which GaltevelView receives.
			case AuthClientUtils.RESULT_INSPECT:
				aView.openAlertPopup("", title, msg, 0);
				break;
			case AuthClientUtils.RESULT_SUCCESS_INSPECT:
				aView.openAlertPopup("", title, msg, 0);
				break;
			case AuthClientUtils.RESULT_LOGOUT_FAIL:
				aView.openAlertPopup("", Text.str16[Text.getLN(getApplicationContext())], msg, 0);
				break;
			case AuthClientUtils.RESULT_JsonReaderException:
				CLog.d("Error", "요청 데이터의 Json 파싱 오류(잘못된 요청 Json 형식)");
				break;
			case AuthClientUtils.RESULT_DeviceAccountOver:
				CLog.d("Error", "회원가입 Device별 가입가능 계정 없음");
				aView.openAlertPopup("", Text.str27[Text.getLN(getApplicationContext())], Text.str28[Text.getLN(getApplicationContext())], 0);
				break;
			case AuthClientUtils.RESULT_UserBlock:
				// Block popups pass 1 as the last argument where most other popups pass 0.
				// GaltevelView decides what that value changes.
				aView.openAlertPopup("", title, msg, 1);
				break;
			case AuthClientUtils.RESULT_Success_UserBlock:
				// The server title goes into the first title slot here and the second slot is
				// empty, the reverse of RESULT_UserBlock.
				aView.openAlertPopup(title, "", msg, 1);
				break;				
			case AuthClientUtils.RESULT_FACEBOOK_ID_EXIST_FOR_CONNECT:
				// Asks whether to move this Facebook ID from another account to the stored user
				// ID. Confirming repeats the connect with connectByFacebookIgnore, using the saved
				// Facebook and access tokens. Either button closes the popup.
				aView.openAlertPopupForFacebook(TITLE1_FACEBOOK_HEADER, 
				                                TITLE2_FACEBOOK_CONNECT, 
				                                CONTENT_FACEBOOK_RECONNECT.replaceAll("###", Common.getUserId(getApplicationContext())),
				                                new DelayOnClickListenerWithMask() {
					
					@Override
					public void delayOnClick(View v) {
						galtevelBridge.connectByFacebookIgnore(Utils.getInstance().loadFacebookToken(getApplicationContext()), Utils.getInstance().loadAccessToken(getApplicationContext()));
						aView.closePopup();
					}
				}, 
				new DelayOnClickListenerWithMask() {
					
					@Override
					public void delayOnClick(View v) {
						
						aView.closePopup();
					}
				});
				break;
			case AuthClientUtils.RESULT_NEW_FACEBOOK_ID_FOR_RECONNECT:
				// Confirming repeats the reconnect through reconnectByFacebookIgnore with the
				// saved tokens. Declining only closes the popup, and the Facebook token is kept
				// for a later attempt.
				aView.openAlertPopupForFacebook(TITLE1_FACEBOOK_HEADER, 
						                TITLE2_FACEBOOK_CONNECT, 
						                CONTENT_FACEBOOK_RECONNECT_NEWID,
				                new DelayOnClickListenerWithMask() {
					
					@Override
					public void delayOnClick(View v) {
						galtevelBridge.reconnectByFacebookIgnore(Utils.getInstance().loadFacebookToken(getApplicationContext()), Utils.getInstance().loadAccessToken(getApplicationContext()));
						aView.closePopup();
					}
				}, 
				new DelayOnClickListenerWithMask() {
					
					@Override
					public void delayOnClick(View v) {
						aView.closePopup();
					}
				});
				break;
			case AuthClientUtils.RESULT_FACEBOOK_ID_EXIST_FOR_RECONNECT:
				// Handled exactly like RESULT_NEW_FACEBOOK_ID_FOR_RECONNECT: same text, and the
				// same confirm and cancel actions.
				aView.openAlertPopupForFacebook(TITLE1_FACEBOOK_HEADER, 
						                TITLE2_FACEBOOK_CONNECT, 
						                CONTENT_FACEBOOK_RECONNECT_NEWID,
				                new DelayOnClickListenerWithMask() {
					
					@Override
					public void delayOnClick(View v) {
						galtevelBridge.reconnectByFacebookIgnore(Utils.getInstance().loadFacebookToken(getApplicationContext()), Utils.getInstance().loadAccessToken(getApplicationContext()));
						aView.closePopup();
					}
				}, 
				new DelayOnClickListenerWithMask() {
					
					@Override
					public void delayOnClick(View v) {
						aView.closePopup();
					}
				});
				break;
			case AuthClientUtils.RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT:
				// Calls clearToken on the Facebook controller before telling the user. The Text
				// lookup sits in a try so that if it throws, for example when the language index
				// is beyond that array, the same popup opens with fixed English text.
				if(fController != null) {
					fController.clearToken();
				}
				
				try {
					aView.openAlertPopup("", Text.str21[Text.getLN(getApplicationContext())], Text.str24[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", Text.str21[Text.getLN(getApplicationContext())], "Your facebook account is already registered.", 0);
				}
				break;
			case AuthClientUtils.RESULT_FACEBOOK_ID_IS_TEMPORARY_ID:
				if(fController != null) {
					fController.clearToken();
				}
				
				try {
				aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], Text.str41[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], "Your facebook account needs email verification. Please check and try again", 0);
				}
				break;
			case AuthClientUtils.RESULT_FACEBOOK_ID_IS_DIFFERENT:
				// 이전 저장한 페북 계정과 다름.
				if(fController != null) {
					fController.clearToken();
				}
				
				try {
					aView.openAlertPopup("", Text.str21[Text.getLN(getApplicationContext())], Text.str42[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", Text.str21[Text.getLN(getApplicationContext())], "The Facebook account you entered is different from the account you connected to previously. Please check and try again.", 0);
				}
				break;
			case AuthClientUtils.RESULT_FACEBOOK_NAME_IS_EMPTY:
				if(fController != null) {
					fController.clearToken();
				}
				try {
					aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], Text.str54[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], "This facebook account can not be use. Check your account status.", 0);
				}
				break;
				
				
				/* ---------------------------- google+ message  */
				
			case AuthClientUtils.RESULT_GOOGLEPLUS_EMAIL_IS_EMPTY:
				// Google errors clear only this activity's controller token. onFailGooglePlusAuth
				// and auto-login also clear the one held by GaltevelSSO.
				if(mGoogleController != null) {
					mGoogleController.clearToken();
				}
				
				try {
					aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], Text.str49[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", Text.str11[Text.getLN(getApplicationContext())], "Your Google account needs email verification. Please check and try again.", 0);
				}
				break;
			case AuthClientUtils.RESULT_GOOGLEPLUS_ID_EXIST_FOR_CONVERT:
				if(mGoogleController != null) {
					mGoogleController.clearToken();
				}
				try {
					aView.openAlertPopup("", Text.str47[Text.getLN(getApplicationContext())], Text.str50[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", "Failed to connect google+", "Your Google account is already registered.", 0);
				}
				break;
			case AuthClientUtils.RESULT_GOOGLEPLUS_ID_EXIST_FOR_RECONNECT:
				// Unlike the other Google+ results, no token is cleared here, and both buttons
				// only close the popup.
				aView.openAlertPopupForFacebook("", Text.str47[Text.getLN(getApplicationContext())], Text.str52[Text.getLN(getApplicationContext())], 
				                     new DelayOnClickListenerWithMask() {
					@Override
					public void delayOnClick(View v) {
						aView.closePopup(); 
					}
				}, new DelayOnClickListenerWithMask() {
					@Override
					public void delayOnClick(View v) {
						aView.closePopup();
					}
				}); 
				
				break;
			case AuthClientUtils.RESULT_GOOGLEPLUS_ID_IS_DIFFERENT:
				if(mGoogleController != null) {
					mGoogleController.clearToken();
				}
				
				try {
					aView.openAlertPopup("", Text.str47[Text.getLN(getApplicationContext())], Text.str51[Text.getLN(getApplicationContext())], 0);
				} catch (Exception e) {
					aView.openAlertPopup("", "Failed to connect google+", "This Google account is a different account with the previous account you have used. Please check and try again.", 0);
				}
				
				break;
				
			// Any code without its own case gets one generic localized popup, so a new result code
			// shows at least this.
			default:
				aView.openAlertPopup("", Text.str33[Text.getLN(getApplicationContext())], 
						             Text.str34[Text.getLN(getApplicationContext())], 0);
				break;
			}
		}
		
		@Override
		public void onGaltevelInspection(String title, String content, String start, String end, int result) {
			CLog.e("","");
			// start, end and result are not used. Only the title and content reach the popup, with
			// flag 0.
			aView.openAlertPopup("", title, content, 0);
		}
		
		// 계정블럭
		@Override
		public void onGaltevelUserBlock(String pTitle, String pContent) {
			// Uses the same flag 1 as the RESULT_UserBlock popup in onError.
			aView.openAlertPopup("", pTitle, pContent, 1);
		}
		
		@Override
		public void onChangedFacebookInfo(UserInfo ui) {
			CLog.e("","");
			// The ui argument is never read here, so branchFacebookRequest can pass null. On the
			// my-info screens the page is reloaded with the current tokens instead of closing. The
			// join screen also closes the activity stored by requestJoinView and clears that
			// reference.
			if(requestType == REQUEST_TYPE_MYINFO_WEBVIEW || requestType == REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW) {
				// The page reloads with the access token from Utils and the Facebook token saved
				// by fController, so an unlinked account shows without the old Facebook token.
				webView.loadMyInfoFacebookFromAccessToken(Utils.getInstance().loadAccessToken(getApplicationContext()), fController.getSavedAccessToken());
			} else if(requestType == REQUEST_TYPE_JOIN_WEBVIEW) {
				if(aView != null) {
					aView.closePopup();
				}
				if (SingleTon.sharingActivityContext != null) {
					((Activity) SingleTon.sharingActivityContext).finish();
					SingleTon.sharingActivityContext = null;
				}
				galtevelActivityFinish();
			} else {
				galtevelActivityFinish();
			}

			// finish only schedules the close, so this line still runs on every branch, and the
			// caller hears about changed info even when the screen reloads instead of closing.
			GaltevelSSO.ssoListener.onChangedUserInfo(Utils.getInstance().loadSessionToken(getApplicationContext()),	
					                               Utils.getInstance().loadExtToken(getApplicationContext()));
		}
		
		// 자동로그인
		@Override
		public void onLoginSuccessByAuto(UserInfo pUi) {
			// Mirrors the user data into both the preferences and the shared GaltevelSSO.userInfo.
			// Any Google token is then dropped from both controllers.
			SharedPreferences pref = getApplicationContext().getSharedPreferences("activity_check", MODE_PRIVATE);
			SharedPreferences.Editor ePref = pref.edit();
			// Writes 0 rather than the 2 of onLoginSuccess. The activity also stays open to show
			// the join-complete popup instead of finishing.
			ePref.putInt("activity_state", 0);
			ePref.putString("userinfo_id", pUi.id);
			ePref.putInt("userinfo_no", pUi.no);
			ePref.putInt("userinfo_age", pUi.age);
			ePref.putString("userinfo_sex", pUi.sex);
			ePref.putString("userinfo_utype", pUi.utype);
			ePref.putBoolean("userinfo_islogined", pUi.isLogined);
			ePref.commit();
			
			// GaltevelSSO.userInfo must already exist. Its fields are overwritten one by one with
			// the same values just written to the preferences.
			GaltevelSSO.userInfo.id = pUi.id;
			GaltevelSSO.userInfo.no = pUi.no;
			GaltevelSSO.userInfo.age = pUi.age;
			GaltevelSSO.userInfo.sex = pUi.sex;
			GaltevelSSO.userInfo.utype = pUi.utype;
			GaltevelSSO.userInfo.isLogined = pUi.isLogined;
			
			// Both Google controllers are cleared, so neither the shared one nor this activity's
			// keeps the token after an auto-login.
			if(GaltevelSSO.mGoogleController != null) {
				GaltevelSSO.mGoogleController.clearToken();
			}
			
			if(mGoogleController != null) {
				mGoogleController.clearToken();
			}
			
			// The web screens create the popup view before their auto-login request; should it be
			// missing, it is created and laid over the web view so the join-complete popup can be
			// shown.
			if(aView != null) {
				CLog.w(TAG, "aView != null");
				aView.openJoinCompletePopup();
			} else {
				aView = new GaltevelView(GaltevelActivity.this, galtevelBridge, GaltevelActivity.this);
				rlayout.addView(aView);
				aView.openJoinCompletePopup();
			}
		}
		
		@Override
		public void onRebootByFacebook(UserInfo pUi) {
			// pUi is not read. The caller is asked to reboot with the stored tokens, and finish is
			// called directly, so activity_state is not written.
			GaltevelSSO.ssoListener.onReboot(Utils.getInstance().loadSessionToken(getApplicationContext()), Utils.getInstance().loadExtToken(getApplicationContext()));
			finish();
		}
		
		@Override
		public void onFailFacebookAuth() {
			// Shows the same localized title and text that REQUEST_TYPE_SOCIAL_FAIL uses for a
			// non-guest user.
			aView.openAlertPopup("", 
			                     Text.str45[Text.getLN(getApplicationContext())], 
			                     Text.str46[Text.getLN(getApplicationContext())], 0);
		}
		
		@Override
		public void onFailGooglePlusAuth() {
			CLog.e("","");
			// Google Plus계정권한 해제
			if(GaltevelSSO.mGoogleController != null) {
				GaltevelSSO.mGoogleController.clearToken();
			}
			
			if(mGoogleController != null) {
				mGoogleController.clearToken();
			}
			// This popup uses fixed English text instead of a Text entry, so it is not localized.
			aView.openAlertPopup("", "Google+ Error", "Google access has been terminated. Please check and try again.", 0);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs first so the dialog text fields hold localized strings before
		// showViewFromRequestType passes them to popups.
		initText();
		
		// Window features must be requested before any content is added, so this comes before
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 0.80 darkens the screen behind this transparent activity to 80 percent, so the popup
		// stands out over the calling app.
		getWindow().getAttributes().dimAmount = 0.80f;
		
		Intent intent = getIntent();
		serviceCode = intent.getStringExtra("service_code");
		// A missing orientation extra defaults to portrait. Values other than the three
		// orientations leave the orientation unchanged.
		int orientationType = intent.getIntExtra("orientation_type", ORIENTATION_PORTRAIT);
		// A missing request type defaults to the login popup.
		requestType = intent.getIntExtra("request_type", REQUEST_TYPE_LOGIN);
		// null when the extra is missing; the popup types pass it on as given.
		String errorMsg = intent.getStringExtra("error_msg");
		html = intent.getStringExtra("html");
		// Must run before showViewFromRequestType, because the convert-join screen can forward a
		// Google+ action to this controller at once.
		setGoogleController();
		switch (orientationType) {
		// Example: orientation_type 2 asks for sensor landscape, which allows both landscape
		// directions, and 10 follows the sensor in every direction.
		case ORIENTATION_PORTRAIT: CLog.d("", "ORIENTATION_PORTRAIT");setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);break;
		case ORIENTATION_LANDSCAPE: CLog.d("", "ORIENTATION_LANDSCAPE");setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);break;
		case ORIENTATION_AUTO: CLog.d("", "ORIENTATION_AUTO"); setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
		default:		
			break;
		}
		// Built on the application context and kept transparent, so only the dimmed window shows
		// around the views added to it.
		rlayout = new RelativeLayout(getApplicationContext());
		addContentView(rlayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rlayout.setBackgroundColor(Color.TRANSPARENT);
		
		// A dialog needs an activity window, so it is built on this activity and not on the
		// application context. Being cancelable, the back key can dismiss it while a page loads.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		
		showViewFromRequestType(requestType, errorMsg);
	        
	}
	
	/**
	 * Only reqType 1 leads to a bridge call, converting the account through Google+. A failed
	 * Google login does nothing in this activity.
	 */
	private void setGoogleController() {
		mGoogleController = new GooglePlusController(this) {
			
			@Override
			public void onSuccessGoogleLogin(int reqType, String lpToken) {
				
				switch (reqType) {
					case 1:
						convertByGooglePlus();
						break;
				default:
					break;
				}
			}
			
			@Override
			public void onFailGoogleLogin(int errorCode) {
				
			}
		};
	}
	
	/**
	 * Each Text array is indexed by the language number from Text.getLN. The first-title fields
	 * are emptied, so only the second title of each popup carries text.
	 */
	private void initText() {
		Context context = getApplicationContext();
		TITLE1_GUEST_LOGIN = "";
		TITLE2_GUEST_LOGIN = Text.str38[Text.getLN(context)];
		CONTENT_GUEST_LOGIN = Text.str8[Text.getLN(context)];
		
		TITLE1_ERROR = "";
		TITLE2_ERROR = Text.str7[Text.getLN(context)];
		TITLE1_NETWORK_ERROR = "";
		TITLE2_NETWORK_ERROR = Text.str16[Text.getLN(context)];
		
		TITLE1_FACEBOOK_HEADER = "";
		TITLE2_FACEBOOK_CONNECT = Text.str21[Text.getLN(context)];
		CONTENT_FACEBOOK_CONNECT = Text.str24[Text.getLN(context)];
		CONTENT_FACEBOOK_RECONNECT = Text.str22[Text.getLN(context)];
		CONTENT_FACEBOOK_RECONNECT_NEWID = Text.str26[Text.getLN(context)];
	}
	
	@Override  
	protected void onResume() {
		super.onResume();   
	}
	
	@Override  
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The loading dialog still showing when a web screen closes goes with it.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onBackPressed() {
		// Web screens use page history and close on the first page. The other screens close an
		// open popup first, and leave only when none can be closed.
		if(requestType == REQUEST_TYPE_JOIN_WEBVIEW
				 || requestType == REQUEST_TYPE_FIND_WEBVIEW
				 || requestType == REQUEST_TYPE_MYINFO_WEBVIEW
				 || requestType == REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW
				 || requestType == REQUEST_TYPE_CONVERTJOIN_WEBVIEW) {
			// The if has no braces, so it guards the whole history check. While a popup is open
			// and mIsCancelable is false, back does nothing. finish is called without the helper
			// here, so activity_state is not written.
			if(aView == null || aView.mIsCancelable)
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			if(aView != null) {
				// When canGoBack reports a popup that can be closed, back only closes it.
				// Otherwise activity_state is reset to 0 before the default back closes the
				// activity.
				if (aView.canGoBack()) {
					aView.closePopup();
				} else {
					SharedPreferences pref = getApplicationContext().getSharedPreferences("activity_check", MODE_PRIVATE);
					SharedPreferences.Editor ePref = pref.edit();
					ePref.putInt("activity_state", 0);
					ePref.commit();
					super.onBackPressed();
				}
			} else {
				// With no popup view at all, back resets activity_state to 0 and closes the
				// activity.
				SharedPreferences pref = getApplicationContext().getSharedPreferences("activity_check", MODE_PRIVATE);
				SharedPreferences.Editor ePref = pref.edit();
				ePref.putInt("activity_state", 0);
				ePref.commit();
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Builds the screen for the given type. The popup types share one bridge and view, creating
	 * them when absent. Types 2, 4, 101 and 102 always build a new view. The web types build only
	 * a JoinWebview and attach their own listener.
	 */
	private void showViewFromRequestType(int requestType, String errorMsg) {
		switch (requestType) {
		case REQUEST_TYPE_LOGIN: // 0
			// This runs only from onCreate, so the bridge and view are still null here, and
			// addView below adds the view once.
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			if(aView == null) {
				aView = new GaltevelView(this, galtevelBridge, this);
			}
			rlayout.addView(aView);
			// The login popup's close listener finishes through galtevelActivityFinish, so closing
			// resets activity_state to 0.
			aView.openLoginPopup(new DelayOnClickListenerWithMask() {
				
				@Override
				public void delayOnClick(View v) {
					galtevelActivityFinish();
				}
			});
			break;
		case REQUEST_TYPE_GUEST_LOGIN: // 1
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			if(aView == null) {
				aView = new GaltevelView(this, galtevelBridge, this);
			}
			rlayout.addView(aView);
			// Confirming sends the guest login request, whose result comes back through
			// bridgeListener. Cancelling finishes with activity_state 0.
			aView.openGuestLoginPopup(TITLE1_GUEST_LOGIN, TITLE2_GUEST_LOGIN, CONTENT_GUEST_LOGIN, // dialog text put
			                          new DelayOnClickListenerWithMask() {
				
				@Override
				public void delayOnClick(View v) {
					galtevelBridge.requestGuestLogin();
				}
			}, 
			new DelayOnClickListenerWithMask() {
				
				@Override
				public void delayOnClick(View v) {
					galtevelActivityFinish();
				}
			});
			break;
			
		case REQUEST_TYPE_POPUP: // 2
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
			// errorMsg comes straight from the intent and may be null; the title is the localized
			// error title set by initText.
			aView.openAlertPopup(TITLE1_ERROR, TITLE2_ERROR, errorMsg, 0);
			break;
		case REQUEST_TYPE_POPUP_NETWORK_ERROR: // 4
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
			aView.openAlertPopup(TITLE1_NETWORK_ERROR, TITLE2_NETWORK_ERROR, errorMsg, 0);
			break;
		
		case REQUEST_TYPE_JOIN_WEBVIEW: // 5
			// The join page starts loading at once, and the dialog is shown before any listener
			// exists, so the first start callback is not needed to display it.
			webView = new JoinWebview(getBaseContext(), serviceCode);
			rlayout.addView(webView);
			webView.loadJoinWeb();
			if(progressDialog != null && !isFinishing()) {
				progressDialog.show();
			}
			webView.setOnWebviewListener(new JoinWebview.OnWebviewListener() {
				@Override
				public void onProgressStart() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onProgressStop() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onPageStarted() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				// Unlike the other web screens, a finished page does not dismiss the dialog here.
				// It closes on onProgressStop, onReceivedError or progressChanged reaching 100.
				@Override
				public void onPageFinished() {
					
				}
				
				@Override
				public void onCloseClick() {
					finish();
				}
				
				@Override
				public void onReceivedError() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onFacebookAction(int type) {
					branchFacebookRequest(type);
				}

				@Override
				public void onAutoLogin(String iAes) {
					if(galtevelBridge == null) {
						galtevelBridge = new GaltevelBridge(GaltevelActivity.this, bridgeListener, serviceCode);
					}
					// The popup view that the login's result and error popups open on.
					if(aView == null) {
						aView = new GaltevelView(GaltevelActivity.this, galtevelBridge, GaltevelActivity.this);
						rlayout.addView(aView);
					}
					// The page sends an encrypted JSON string. After decryption it must hold id
					// and pwd; otherwise the JSONException is printed and no login request is
					// sent.
					Crypto crypto = new Crypto();
					iAes = crypto.decryptWebAESToString(iAes);
					
					try {
						JSONObject jsonObj = new JSONObject(iAes);
						galtevelBridge.loginByAuto(jsonObj.getString("id"), jsonObj.getString("pwd"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onProgressChanged(int newProgress) {
					progressChanged(newProgress);
				}

				@Override
				public void onGooglePlusAction(int type) {
				}
			});
			break;
		case REQUEST_TYPE_FIND_WEBVIEW: // 6
			webView = new JoinWebview(getBaseContext(), serviceCode);
			rlayout.addView(webView);
			webView.loadFindWeb();
			if(progressDialog != null && !isFinishing()) {
				progressDialog.show();
			}
			// The find screen ignores Facebook, Google+ and auto-login actions, so only the
			// progress and close events do anything.
			webView.setOnWebviewListener(new JoinWebview.OnWebviewListener() {
				@Override
				public void onProgressStart() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onProgressStop() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onPageStarted() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onPageFinished() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onCloseClick() {
					finish();
				}

				@Override
				public void onReceivedError() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onFacebookAction(int type) {
				}

				@Override
				public void onAutoLogin(String iAes) {
				}

				@Override
				public void onProgressChanged(int newProgress) {
					progressChanged(newProgress);
				}

				@Override
				public void onGooglePlusAction(int type) {
				}
			});
			break;
		case REQUEST_TYPE_MYINFO_WEBVIEW: // 7
			webView = new JoinWebview(getBaseContext(), serviceCode);
			rlayout.addView(webView);
			String token = html;
			// The access token comes from the html extra and the Facebook token from fController.
			// No dialog is shown before loading here, unlike the join and find screens.
			webView.loadMyInfoFromAccessToken(token, fController.getSavedAccessToken());
			webView.setOnWebviewListener(new JoinWebview.OnWebviewListener() {
				@Override
				public void onProgressStart() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onProgressStop() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onPageStarted() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onPageFinished() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onCloseClick() {
					finish();
				}

				@Override
				public void onReceivedError() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onFacebookAction(int type) {
					branchFacebookRequest(type);
				}

				@Override
				public void onAutoLogin(String iAes) {
				}

				@Override
				public void onProgressChanged(int newProgress) {
					progressChanged(newProgress);
				}

				@Override
				public void onGooglePlusAction(int type) {
				}
			});
			break;
		case REQUEST_TYPE_CONVERTJOIN_WEBVIEW: // 8
			// The only web screen built on the activity itself rather than the base context, and
			// the only one that forwards Google+ actions.
			webView = new JoinWebview(this, serviceCode);
			rlayout.addView(webView);
			String accessToken = html;
			webView.loadConvertJoinWebPost(accessToken);
			webView.setOnWebviewListener(new JoinWebview.OnWebviewListener() {
				@Override
				public void onProgressStart() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onProgressStop() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onPageStarted() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onPageFinished() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}

				@Override
				public void onCloseClick() {
					finish();
				}

				@Override
				public void onReceivedError() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onFacebookAction(int type) {
					CLog.e(TAG, "onFacebookAction : " + type);
					branchFacebookRequest(type);
				}

				@Override
				public void onAutoLogin(String iAes) {
					if(galtevelBridge == null) {
						galtevelBridge = new GaltevelBridge(GaltevelActivity.this, bridgeListener, serviceCode);
					}
					if(aView == null) {
						aView = new GaltevelView(GaltevelActivity.this, galtevelBridge, GaltevelActivity.this);
						rlayout.addView(aView);
					}
					// Unlike the join screen, the page passes nothing to decrypt here, and
					// loginByAuto2 is called without arguments.
					galtevelBridge.loginByAuto2();
					
				}

				@Override
				public void onProgressChanged(int newProgress) {
					progressChanged(newProgress);
				}

				@Override
				public void onGooglePlusAction(int type) {
					branchGooglePlusRequest(type);
				}
			});
			break;
		case REQUEST_TYPE_LOGIN_BY_FACEBOOK: // 9
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			if(aView == null) {
				aView = new GaltevelView(this, galtevelBridge, this);
			}
			rlayout.addView(aView);
			// Logs in with the Facebook token already stored by Utils. Results and errors come
			// back through bridgeListener onto the view just added.
			galtevelBridge.loginByFacebook(Utils.getInstance().loadFacebookToken(getApplicationContext()));
			break;
		case REQUEST_TYPE_CONVERT_BY_FACEBOOK: // 10
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			if(aView == null) {
				aView = new GaltevelView(this, galtevelBridge, this);
			}
			rlayout.addView(aView);
			// Converts the current account with the stored Facebook and access tokens. A Facebook
			// ID already in use returns as RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT.
			galtevelBridge.convertByFacebook(Utils.getInstance().loadFacebookToken(getApplicationContext()), Utils.getInstance().loadAccessToken(getApplicationContext()));
			break;
		case REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW: // 11
			webView = new JoinWebview(getBaseContext(), serviceCode);
			rlayout.addView(webView);
			String myInfoToken = html;
			webView.loadMyInfoFacebookFromAccessToken(myInfoToken, fController.getSavedAccessToken());
			webView.setOnWebviewListener(new JoinWebview.OnWebviewListener() {
				@Override
				public void onProgressStart() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onProgressStop() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onPageStarted() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.show();
					}
				}
				
				@Override
				public void onPageFinished() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onCloseClick() {
					finish();
				}

				@Override
				public void onReceivedError() {
					if(progressDialog != null && !isFinishing()) {
						progressDialog.dismiss();
					}
				}
				
				@Override
				public void onFacebookAction(int type) {
					branchFacebookRequest(type);
				}

				@Override
				public void onAutoLogin(String iAes) {
				}

				@Override
				public void onProgressChanged(int newProgress) {
					progressChanged(newProgress);
				}

				@Override
				public void onGooglePlusAction(int type) {
				}
			});
			break;
		case REQUEST_TYPE_LOGIN_BY_GOOGLE_PLUS: // 21 -- 기본 Google+ 로그인
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			if(aView == null) {
				aView = new GaltevelView(this, galtevelBridge, this);
			}
			rlayout.addView(aView);
			galtevelBridge.loginByGooglePlus(Utils.getInstance().loadFacebookToken(getApplicationContext()));
			break;
		case REQUEST_TYPE_SOCIAL_FAIL:
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			if(aView == null) {
				aView = new GaltevelView(this, galtevelBridge, this);
			}
			rlayout.addView(aView);
			String title = "";
			String content = "";
			// A guest is offered the convert-join screen. Every other type, including the -1
			// parse failure, is offered the Facebook my-info screen. The same test is repeated
			// when the button is pressed.
			if(getIntUserType() != GaltevelSSO.USERTYPE_GUEST) {
				title = Text.str45[Text.getLN(getApplicationContext())];
				content = Text.str46[Text.getLN(getApplicationContext())];
			} else {
				title = Text.str43[Text.getLN(getApplicationContext())];
				content = Text.str44[Text.getLN(getApplicationContext())];
			}
			// Confirming closes the popup and starts the screen chosen by the same user-type test.
			// Cancelling closes the popup and finishes with activity_state 0.
			aView.openAlertPopupForFacebook("",
			                     title, 
			                     content, 
			                     new DelayOnClickListenerWithMask() {
					@Override
					public void delayOnClick(View v) {
						aView.closePopup();
						if(getIntUserType() != GaltevelSSO.USERTYPE_GUEST) {
							requestMyInfoFacebookView();
						} else {
							showConvertJoinView();
						}
					}
				}, new DelayOnClickListenerWithMask() {
					@Override
					public void delayOnClick(View v) {
						aView.closePopup();
						galtevelActivityFinish();
					}
				}
			);
			break;
		case REQUEST_TYPE_POPUP_INSPECTION:
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
			// The title comes from the inspect_title extra and is null when that extra is missing.
			aView.openAlertPopup(TITLE1_ERROR, getIntent().getStringExtra("inspect_title") , errorMsg, 0);
			break;
		case REQUEST_TYPE_POPUP_USERBLOCK:
			if(galtevelBridge == null) {
				galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
			}
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
			// The block popup here passes flag 0, unlike the block popups opened by
			// bridgeListener, which pass 1.
			aView.openAlertPopup(TITLE1_ERROR, Text.str18[Text.getLN(getApplicationContext())], errorMsg, 0);
			break;
		default:
			break;
		}
		
		// Attached once, after the switch, so each view made here finishes with activity_state 0
		// on a data click. Views created later by callbacks or social helpers do not get this
		// listener.
		if(aView != null) {
			aView.setOnClickDataListener(new GaltevelView.OnClickDataListener() {
				
				@Override
				public void onClick() {
					galtevelActivityFinish();
				}
			});
		}
	}
	
	private void progressChanged(int newProgress) {
		// Example: 40 shows the dialog unless it is already showing, and 100 dismisses it. The
		// isShowing test prevents a repeated show on each progress step below 100.
		if(newProgress < 100) {
			if(!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
		} else {
			if(!isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Save the current Session object
	 */
	public void onSaveInstanceStateForFacebook(Bundle outState) {
		// Not the lifecycle onSaveInstanceState, so the active Facebook session is saved only when
		// this is called explicitly.
		Session session = Session.getActiveSession();
	    Session.saveSession(session, outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null)
		Log.e(TAG, "onActivityResult :" + data.toString());
		// Every result goes to the active Facebook Session and to this activity's Google
		// controller, whatever the request code. The braceless if above covers only the log line.
		Session session = Session.getActiveSession();
	    if (session != null) {
	        session.onActivityResult(this, requestCode, resultCode, data);
	    }
	    
	    if(mGoogleController != null) {
	    	mGoogleController.onActivityResult(requestCode, resultCode);
	    }
	}
	
	private void branchFacebookRequest(int type) {
		CLog.e(TAG, "branchFacebookRequest : " + type);
		// Type 6 unlinks locally: the Facebook token is cleared and onChangedFacebookInfo runs
		// with null, which it does not read. Other types start a Facebook login whose success
		// arrives in onSuccessFacebookLogin.
		if (6 == type) {
			fController.clearToken();
			bridgeListener.onChangedFacebookInfo(null);
		} else {
			fController.requestFacebookLogin(type);
		}
	}
	
	private void branchGooglePlusRequest(int type) {
		CLog.e(TAG, "branchGooglePlusRequest : " + type);
		// The result arrives in the listener built by setGoogleController, where only type 1
		// triggers a bridge call.
		mGoogleController.requestGoogleLogin(type);
	}
	
	/**
	 * The social helpers share this pattern: create the bridge and popup view on demand, add the
	 * view to the layout only when it is new, then send the saved tokens, so errors have a view to
	 * open on.
	 */
	private void convertByFacebook() {
		if(galtevelBridge == null) {
			galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
		}
		if(aView == null) {
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
		}
		galtevelBridge.convertByFacebook(Utils.getInstance().loadFacebookToken(getApplicationContext()), Utils.getInstance().loadAccessToken(getApplicationContext()));
	}
	
	private void convertByGooglePlus() {
		if(galtevelBridge == null) {
			galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
		}
		if(aView == null) {
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
		}
		
		// The Google token is read from AuthCommon, while the access token still comes from Utils.
		galtevelBridge.convertByGooglePlus(AuthCommon.loadGoogleToken(getApplicationContext()), Utils.getInstance().loadAccessToken(getApplicationContext()));
	}
	
	private void connectByFacebook() {
		if(galtevelBridge == null) {
			galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
		}
		if(aView == null) {
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
		}
		galtevelBridge.connectByFacebook(Utils.getInstance().loadFacebookToken(getApplicationContext()), 
				                      Utils.getInstance().loadAccessToken(getApplicationContext()));
	}
	
	private void reconnectByFacebook() {
		if(galtevelBridge == null) {
			galtevelBridge = new GaltevelBridge(this, bridgeListener, serviceCode);
		}
		if(aView == null) {
			aView = new GaltevelView(this, galtevelBridge, this);
			rlayout.addView(aView);
		}
		galtevelBridge.reconnectByFacebook(Utils.getInstance().loadFacebookToken(getApplicationContext()), 
									  Utils.getInstance().loadAccessToken(getApplicationContext()));
	}
	
	/*
	 * Common
	 */
	public void requestJoinView() {
		// Lets the join screen, which runs in a separate GaltevelActivity instance, finish this one
		// once the Facebook info changes. onChangedFacebookInfo resets the reference to null.
		SingleTon.sharingActivityContext = this;
		// Intent 생성.
		Intent intent = new Intent(this, GaltevelActivity.class);
		// Each of these requests opens another GaltevelActivity with auto orientation. The request
		// code is always 1.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		intent.putExtra("request_type", REQUEST_TYPE_JOIN_WEBVIEW);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		startActivityForResult(intent, 1); // RequestCode
	}
	
	/**
	 * Unlike requestJoinView, this does not store this activity in SingleTon, so the find screen
	 * cannot close the activity that opened it.
	 */
	public void requestFindView() {
		// Intent 생성.
		Intent intent = new Intent(this, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		intent.putExtra("request_type", REQUEST_TYPE_FIND_WEBVIEW);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", "");
		startActivityForResult(intent, 1); // RequestCode
	}
	
	public void requestMyInfoView() {
		// Intent 생성.
		Intent intent = new Intent(this, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		intent.putExtra("request_type", REQUEST_TYPE_MYINFO_WEBVIEW);
		intent.putExtra("error_msg", "");
		// Passes this activity's own html extra unchanged, and the new screen uses it as its
		// access token.
		intent.putExtra("html", html);
		startActivityForResult(intent, 1); // RequestCode
	}
	
	public void requestMyInfoFacebookView() {
		// Intent 생성.
		Intent intent = new Intent(this, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		intent.putExtra("request_type", REQUEST_TYPE_MYINFO_FACEBOOK_WEBVIEW);
		intent.putExtra("error_msg", "");
		// Unlike requestMyInfoView, the access token is read fresh from Utils rather than from the
		// html extra.
		intent.putExtra("html", Utils.getInstance().loadAccessToken(getApplicationContext()));
		startActivityForResult(intent, 1); // RequestCode
	}
	
	public void showConvertJoinView() {
		// Intent 생성.
		Intent intent = new Intent(this, GaltevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("service_code", serviceCode);
		intent.putExtra("orientation_type", ORIENTATION_AUTO);
		intent.putExtra("request_type", REQUEST_TYPE_CONVERTJOIN_WEBVIEW);
		intent.putExtra("error_msg", "");
		intent.putExtra("html", Utils.getInstance().loadAccessToken(getApplicationContext()));
		startActivityForResult(intent, 1); // RequestCode
	}
	
	/**
	 * Resets activity_state to 0 before finishing, the same value the back key writes.
	 * onLoginSuccess and onRebootByFacebook call finish without this helper.
	 */
	private void galtevelActivityFinish() {
		CLog.e("","");
		// Actoz팝업창 종료시.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("activity_check", MODE_PRIVATE);
		SharedPreferences.Editor ePref = pref.edit();
		ePref.putInt("activity_state", 0);
		ePref.commit();
		finish();
	}
}
