/*
 * Unlike AuthSyncListener, these answers reach the screens in reduced form: a UserInfo on success,
 * and plain titles and messages for errors, maintenance and blocks.
 */
package com.galtevel.sso.listener;

import com.galtevel.sso.UserInfo;

/**
 * GaltevelBridge's answers to the screens that use it (GaltevelSSO, GaltevelActivity).
 */
public interface GaltevelBridgeListener {
	void onWithoutLoginInfo(int resultCode, String msg);
	void onLogoutSuccess();
	void onLoginSuccess(UserInfo userInfo);
	/**
	 * The error carries its code together with a title and a message.
	 */
	void onError(int errCode, String title, String msg);
	void onGaltevelInspection(String title, String msg, String sdate, String edate, int result);
	void onGaltevelUserBlock(String title, String contents);
	void onRebootByFacebook(UserInfo userInfo);
	void onLoginSuccessByAuto(UserInfo userInfo);
	void onChangedFacebookInfo(UserInfo userInfo);
	void onFailFacebookAuth();
	void onFailGooglePlusAuth();
}
