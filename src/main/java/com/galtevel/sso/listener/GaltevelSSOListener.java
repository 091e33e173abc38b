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
	 * @param id: user id
	 * @param accessToken: access token
	 * @param socialId: social ID
	 */
	void onLoginSuccess(String id, String accessToken, String socialId);

	/**
	 * onError
	 * @param errorCode
	 * @param errorMessage
	 */
	void onError(int errorCode, String errorMessage);

	/**
	 * onChangedUserInfo after login
	 * @param logChecked : login state
	 * @param userId : user id
	 */
	void onChangedUserInfo(String logChecked, String userId);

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
	boolean onGaltevelInspection(String one, String two, String three, String four, int five);

	/**
	 * onWithoutLoginInfo
	 * @param type : type
	 * @param msg : msg
	 */
	void onWithoutLoginInfo(int type, String msg);

	/**
	 * onReboot
	 * @param redirect_url
	 * @param reboot_msg
	 */
	void onReboot(String redirect_url, String reboot_msg);
	
}
