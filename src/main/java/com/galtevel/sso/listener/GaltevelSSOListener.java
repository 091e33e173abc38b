package com.galtevel.sso.listener;

import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Callbacks the SSO layer raises for login, logout, errors, Facebook posts, friend invites and
 * friend lists, user-info changes, onGaltevelInspection, onWithoutLoginInfo and onReboot. An
 * implementation must provide every method, including the boolean result of onGaltevelInspection.
 */
public interface GaltevelSSOListener {
	/**
	 * onLoginSuccess
	 * @param sessionToken: session token
	 * @param extToken: ext token
	 * @param userType: user type
	 */
	void onLoginSuccess(String sessionToken, String extToken, String userType);

	/**
	 * onError
	 * @param errorCode
	 * @param errorMessage
	 */
	void onError(int errorCode, String errorMessage);

	/**
	 * onChangedUserInfo after login
	 * @param sessionToken : session token
	 * @param extToken : ext token
	 */
	void onChangedUserInfo(String sessionToken, String extToken);

	/**
	 * onLogoutSuccess (after logout)
	 */
	void onLogoutSuccess();

	/**
	 * onSuccessPost 
	 * @param values: success<br />
	 * @param error: FacebookException<br />
	 */
	void onSuccessPost(Bundle values, FacebookException error);

	/**
	 * onSuccessFriendInvite
	 * @param values: success<br />
	 * @param error: FacebookException
	 */
	void onSuccessFriendInvite(Bundle values, FacebookException error);

	/**
	 * onSuccessFriendList
	 * @param friendsInfos: friend lists<br />
	 */
	void onSuccessFriendList(String friendsInfos);

	/**
	 * onGaltevelInspection
	 * @return method of listener must return boolean.
	 */
	boolean onGaltevelInspection(String title, String msg, String start, String end, int result);

	/**
	 * onWithoutLoginInfo
	 * @param type : type
	 * @param msg : msg
	 */
	void onWithoutLoginInfo(int type, String msg);

	/**
	 * onReboot
	 * @param sessionToken
	 * @param extToken
	 */
	void onReboot(String sessionToken, String extToken);
	
}
