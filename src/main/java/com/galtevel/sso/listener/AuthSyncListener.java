/*
 * Receives the outcome of each auth request. The success callbacks carry the parsed AuthResult and
 * the failure callbacks a RequestResult with code, title and message; onCheckPossibleJoin carries
 * only a flag.
 */
package com.galtevel.sso.listener;

import com.galtevel.sso.network.AuthResult;
import com.galtevel.sso.network.RequestResult;

/**
 * AuthClientUtils' answers, one callback per request outcome.
 */
public interface AuthSyncListener {
	/**
	 * There are no default methods, so adding a callback here breaks every implementation until it
	 * adds that method.
	 */
	void onSuccessLogin(AuthResult result);
	void onSuccessGuestLogin(AuthResult result);
	void onSuccessAuthorizeUUID(AuthResult result);
	void onSuccessAuthorizeAccessToken(AuthResult result);
	void onSuccessLogout();
	void onErrorGooglePlusAuth(RequestResult result);
	void onFailedAuthorizeAccessToken(RequestResult result);
	void onFailedAuthorizeUUID(RequestResult result);
	void onFailedLogin(RequestResult result);
	void onFailedGuestLogin(RequestResult result);
	void onFailedLogout(RequestResult result);
	void onErrorFacebookAuth(RequestResult result);
	void onCheckPossibleJoin(boolean check);
	void onFailedCheckPossibleJoin(RequestResult result);
	void onShowDialogForFacebook(RequestResult result);
	void onRequestFailed(RequestResult result);
	void onSuccessConvertFacebook(AuthResult result);
	void onSuccessLoginByAuto(AuthResult result);
	void onChangedFacebookInfo(AuthResult result);
}
