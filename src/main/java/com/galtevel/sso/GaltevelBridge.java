/*
 * Sends login, account-linking, logout and certification requests to AuthClientUtils, passing the
 * single authListener and the bridge's service code with each. Results come back through
 * authListener, which forwards failures as they are and sends every success through saveUserInfo
 * before it notifies GaltevelBridgeListener, so the stored tokens and the shared UserInfo already
 * match the result when the listener runs. Certification is a chain. A stored access token is
 * tried first, and if it is rejected the token is deleted and the device UUID is tried. With
 * neither, onWithoutLoginInfo is reported.
 */
package com.galtevel.sso;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.facebook.FacebookController;
import com.galtevel.sso.common.AuthCommon;
import com.galtevel.sso.listener.GaltevelBridgeListener;
import com.galtevel.sso.listener.AuthSyncListener;
import com.galtevel.sso.network.AuthClientUtils;
import com.galtevel.sso.network.AuthResult;
import com.galtevel.sso.network.RequestResult;
import com.facebook.FacebookException;

/**
 * Wraps AuthClientUtils requests for one service code and turns their AuthSyncListener callbacks
 * into GaltevelBridgeListener calls. Tokens and user fields are stored from each successful result.
 */
public class GaltevelBridge {
    /**
     * Used for every request and every token read or write. onErrorFacebookAuth casts it to
     * Activity, so that path needs an Activity context.
     */
    private Context mContext = null;
    /**
     * One UserInfo object is kept for the bridge's whole life. saveUserInfo overwrites its fields
     * in place, and this same object is handed to every listener callback.
     */
    private UserInfo userInfo = null;
    private String serviceCode = "";

    private GaltevelBridgeListener bridgeListener = null;

    /**
     * code is stored as serviceCode and sent with every request except checkDeviceJoin.
     */
    public GaltevelBridge(Context context, GaltevelBridgeListener listener, String code) {
        mContext = context;
        bridgeListener = listener;
        serviceCode = code;

        // Field initializers run before this body, so userInfo is still null here and each bridge
        // gets its own new UserInfo.
        if(userInfo == null) {
            userInfo = new UserInfo();
        }
    }

    /**
     * Returns the shared object, so a caller holding it sees later results as they are saved.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The password goes only to the request; the log line prints the id alone.
     */
    public void login(String id, String pw) {
        CLog.d("GaltevelBridge", "login(" + id + ", pw )");
        AuthClientUtils.getInstance().requestLogin(mContext, authListener, id, pw, serviceCode);
    }

    public void loginByFacebook(String fat) {
        CLog.d("GaltevelBridge", "loginByFacebook( fat )");
        AuthClientUtils.getInstance().requestLoginByFacebook(mContext, authListener, fat, serviceCode);
    }

    /**
     * Sends the Facebook token together with the access token at, and the outcome returns through
     * authListener like every other request.
     */
    public void convertByFacebook(String fat, String at) {
        CLog.d("GaltevelBridge", "convertByFacebook( fat )");
        AuthClientUtils.getInstance().requestConvertByFacebook(mContext, authListener, fat, at, serviceCode);
    }

    /**
     * Each Ignore variant takes the same arguments as its plain counterpart but calls the
     * WithIgnore request method.
     */
    public void convertByFacebookIgnore(String fat, String at) {
        CLog.d("GaltevelBridge", "convertByFacebookIgnore( fat )");
        AuthClientUtils.getInstance().requestConvertByFacebookWithIgnore(mContext, authListener, fat, at, serviceCode);
    }

    public void connectByFacebook(String fat, String at) {
        CLog.d("GaltevelBridge", "connectByFacebook( fat )");
        AuthClientUtils.getInstance().requestConnectByFacebook(mContext, authListener, fat, at, serviceCode);
    }

    public void connectByFacebookIgnore(String fat, String at) {
        CLog.d("GaltevelBridge", "connectByFacebook( fat )");
        AuthClientUtils.getInstance().requestConnectByFacebookWithIgnore(mContext, authListener, fat, at, serviceCode);
    }

    public void reconnectByFacebook(String fat, String at) {
        CLog.d("GaltevelBridge", "reconnectByFacebook( fat )");
        AuthClientUtils.getInstance().requestReconnectByFacebook(mContext, authListener, fat, at, serviceCode);
    }

    public void reconnectByFacebookIgnore(String fat, String at) {
        CLog.d("GaltevelBridge", "reconnectByFacebook( fat )");
        AuthClientUtils.getInstance().requestReconnectByFacebookWithIgnore(mContext, authListener, fat, at, serviceCode);
    }
    
    public void loginByGooglePlus(String gat) {
    	CLog.d("GaltevelBridge", "googleToken( gat )");
    	AuthClientUtils.getInstance().requestLoginByGoogle(mContext, authListener, gat, serviceCode);
    }

    public void convertByGooglePlus(String gat, String at)
    {
        CLog.d("GaltevelBridge", "convertByGooglePlus( gat )");
        AuthClientUtils.getInstance().requestConvertByGooglePlus(mContext, authListener, gat, at, serviceCode);
    }

    public void convertByGooglePlusIgnore(String gat, String at) {
        CLog.d("GaltevelBridge", "convertByFacebookIgnore( gat )");
        AuthClientUtils.getInstance().requestConvertByFacebookWithIgnore(mContext, authListener, gat, at, serviceCode);
    }

    public void loginByAuto(String id, String pw) {
        CLog.d("GaltevelBridge", "loginByAuto(" + id + ", pw )");
        AuthClientUtils.getInstance().requestLoginByAuto(mContext, authListener, id, pw, serviceCode);
    }

    /**
     * Takes no credentials. It sends whatever access token is stored, as loaded from storage at
     * call time.
     */
    public void loginByAuto2() {
        CLog.d("GaltevelBridge", "loginByAuto2()");
        String at = Utils.getInstance().loadAccessToken(mContext);
        AuthClientUtils.getInstance().requestTokenByAuto(mContext, authListener, at, serviceCode);
    }

    /**
     * On success, onSuccessLogout deletes the stored tokens and user fields; on failure,
     * onFailedLogout forwards the error.
     */
    public void logout() {
        AuthClientUtils.getInstance().requestLogout(mContext, authListener, serviceCode);
    }

    public void requestGuestLogin() {
        AuthClientUtils.getInstance().requestLoginGuest(mContext, authListener, serviceCode);
    }

    /**
     * Is the only request here sent without serviceCode.
     */
    public void checkDeviceJoin() {
        AuthClientUtils.getInstance().requestDeviceAccount(mContext, authListener);
    }

    /**
     * Picks one of three paths. A non-empty stored token is verified with the server. Otherwise,
     * an existing UUID starts device authorization. Otherwise, no request is sent and
     * onWithoutLoginInfo(0, "") is called at once. For example, an empty token and no UUID reach
     * the listener before this method returns.
     */
    public void checkCertification() {
        CLog.d("GaltevelBridge", "checkCertification()");
    	String at = Utils.getInstance().loadAccessToken(mContext);
        if (at.length() > 0) {
        	AuthClientUtils.getInstance().requestToken(mContext, authListener, at, serviceCode);
        } else {
        	boolean isExistUUID = Utils.getInstance().checkUUID();
        	if(isExistUUID) {
        		AuthClientUtils.getInstance().requestDevice(mContext, authListener, serviceCode);
        	} else {
        		bridgeListener.onWithoutLoginInfo(0,"");
        	}
        }
    }


    /**
     * A single instance serves all requests, and onFailedAuthorizeAccessToken passes it again to
     * requestDevice so that the fallback result comes back to the same handlers.
     */
    AuthSyncListener authListener = new AuthSyncListener() {

        // Login, guest login, UUID authorization and access-token authorization successes all go
        // through loginSuccess, which chooses the callback by result code.
        @Override
        public void onSuccessLogin(AuthResult result) {
            loginSuccess(result);
        }

        @Override
        public void onSuccessGuestLogin(AuthResult result) {
            loginSuccess(result);
        }

        @Override
        public void onSuccessAuthorizeUUID(AuthResult result) {
            loginSuccess(result);
        }

        @Override
        public void onSuccessAuthorizeAccessToken(AuthResult result) {
            loginSuccess(result);
        }

        @Override
        public void onSuccessLogout() {
            CLog.e("", "");
            // Tokens are deleted first, then user id, Facebook name and user type are set to
            // empty. If any step throws, the stack trace is printed and onLogoutSuccess is not
            // called.
            try {
                Utils.getInstance().removeAccessToken(mContext);
                Utils.getInstance().removeSessionToken(mContext);
                Utils.getInstance().removeExtToken(mContext);
                Utils.getInstance().removeFacebookToken(mContext);
                Common.setUserId(mContext, "");
		        AuthCommon.setFacebookName(mContext, "");
                Common.setUserType(mContext, "");

                bridgeListener.onLogoutSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorGooglePlusAuth(RequestResult result) {
            bridgeListener.onFailGooglePlusAuth();
        }

        // The rejected access token is dropped and the device UUID is tried next. Without a UUID,
        // onWithoutLoginInfo is called with 0 and an empty message, as checkCertification does.
        @Override
        public void onFailedAuthorizeAccessToken(RequestResult result) {
            try {
                Utils.getInstance().removeAccessToken(mContext);

                boolean isExistUUID = Utils.getInstance().checkUUID();
                if (isExistUUID) {
                    AuthClientUtils.getInstance().requestDevice(mContext, authListener, serviceCode);
                } else {
                    bridgeListener.onWithoutLoginInfo(0, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // onWithoutLoginInfo is always called first. A block or inspection result code then adds a
        // second callback with the server's title and message, and inspection gets empty start and
        // end strings and 0.
        @Override
        public void onFailedAuthorizeUUID(RequestResult result) {
            CLog.e("", "");
            bridgeListener.onWithoutLoginInfo(0, "");

            if (result.result == AuthClientUtils.RESULT_UserBlock || result.result == AuthClientUtils.RESULT_Success_UserBlock) {
                bridgeListener.onGaltevelUserBlock(result.title, result.msg);
            }

            if (result.result == AuthClientUtils.RESULT_INSPECT || result.result == AuthClientUtils.RESULT_SUCCESS_INSPECT) {
                bridgeListener.onGaltevelInspection(result.title, result.msg, "",
                        "", 0);
            }
        }

        // Login, guest-login, logout, join-check, Facebook dialog and generic request failures are
        // all forwarded unchanged as code, title and message to onError.
        @Override
        public void onFailedLogin(RequestResult result) {
            bridgeListener.onError(result.result, result.title, result.msg);
        }

        @Override
        public void onFailedGuestLogin(RequestResult result) {
            bridgeListener.onError(result.result, result.title, result.msg);
        }

        @Override
        public void onFailedLogout(RequestResult result) {
            bridgeListener.onError(result.result, result.title, result.msg);
        }

        // Builds a FacebookController with empty callbacks only so that clearToken can be called
        // on it, then tells the listener. A context that is not an Activity makes the cast throw
        // before either happens.
        @Override
        public void onErrorFacebookAuth(RequestResult result) {
            FacebookController fController = new FacebookController(
                    (Activity) mContext) {
                @Override
                public void onSuccessFriendList(String result) {
                }

                @Override
                public void onSuccessFacebookLogin(int code, String fat) {
                }

                @Override
                public void onFailFacebookLogin(int code, String msg) {
                }

                @Override
                public void onFailSocial() {
                }

                @Override
                public void onSuccessFriendInvite(Bundle values,
                        FacebookException error) {
                }

                @Override
                public void onSuccessPost(Bundle values, FacebookException error) {
                }
            };

            fController.clearToken();


            bridgeListener.onFailFacebookAuth();
        }

        @Override
        public void onCheckPossibleJoin(boolean check) {

        }

        @Override
        public void onFailedCheckPossibleJoin(RequestResult result) {
            bridgeListener.onError(result.result, result.title, result.msg);
        }

        @Override
        public void onShowDialogForFacebook(RequestResult result) {
            bridgeListener.onError(result.result, result.title, result.msg);
        }

        @Override
        public void onRequestFailed(RequestResult result) {
            bridgeListener.onError(result.result, result.title, result.msg);
        }

        // Saves like any login but reports through onRebootByFacebook instead of onLoginSuccess.
        @Override
        public void onSuccessConvertFacebook(AuthResult result) {
            loginSuccessWithReboot(result);
        }

        // Skips the result-code switch in loginSuccess, so onLoginSuccessByAuto gets userInfo
        // whatever result.result holds.
        @Override
        public void onSuccessLoginByAuto(AuthResult result) {
            saveUserInfo(result);
            bridgeListener.onLoginSuccessByAuto(userInfo);
        }
        
        @Override
		public void onChangedFacebookInfo(AuthResult result) {
        	saveUserInfo(result);
			bridgeListener.onChangedFacebookInfo(userInfo);
		}
    };


    /**
     * saveUserInfo runs before the switch, so tokens and user fields are stored even for
     * inspection and block results. A result code outside the listed cases stores data but calls
     * no listener method. Inspection or block results whose detail object is null also call
     * nothing.
     */
    private void loginSuccess(AuthResult result) {
        saveUserInfo(result);
        switch (result.result) {
        case AuthClientUtils.RESULT_SUCCESS:
            bridgeListener.onLoginSuccess(userInfo);
            break;
        case AuthClientUtils.RESULT_INSPECT:
            if (result.insp != null) {
                String title = result.insp.title;
                String content = result.insp.content;
                String start = result.insp.start;
                String end = result.insp.end;
                CLog.e("", "");
                bridgeListener.onGaltevelInspection(title, content, start, end, result.result);
            }
            break;
        case AuthClientUtils.RESULT_SUCCESS_INSPECT:
            if (result.insp != null) {
                String title = result.insp.title;
                String content = result.insp.content;
                String start = result.insp.start;
                String end = result.insp.end;
                CLog.e("", "");
                bridgeListener.onGaltevelInspection(title, content, start, end, result.result);
            }
            break;
        case AuthClientUtils.RESULT_UserBlock:
            if (result.ub != null) {
                String start = result.ub.start;
                String end = result.ub.end;
                String reason = result.ub.reason;
                String email = result.ub.email;
                String phone = result.ub.phone;
                String blockDays = result.ub.days;
                int type = result.ub.type;

                // The text is built from entries indexed by Text.getLN(mContext). When type is not
                // 1, "###" becomes reason and "@@@" becomes blockDays in str19. When type is 1,
                // str53 gets only the reason. Both are followed by a newline, str20, a newline and
                // the email.
                if (type != 1) // 일부 차단(주소 차단)
                {
                    bridgeListener.onGaltevelUserBlock(Text.str18[Text.getLN(mContext)],
                            (Text.str19[Text.getLN(mContext)]).replace("###", reason)
                                    .replace("@@@", blockDays)
                                    + "\n"
                                    + Text.str20[Text.getLN(mContext)]
                                    + "\n"
                                    + email);
                } else {
                    bridgeListener.onGaltevelUserBlock(Text.str18[Text.getLN(mContext)],
                            (Text.str53[Text.getLN(mContext)]).replace("###", reason)
                                    + "\n"
                                    + Text.str20[Text.getLN(mContext)]
                                    + "\n"
                                    + email);
                }
            }
            break;
        // Builds the same message as RESULT_UserBlock. The two codes differ only in the value they
        // match.
        case AuthClientUtils.RESULT_Success_UserBlock:
            if (result.ub != null) {
                String start = result.ub.start;
                String end = result.ub.end;
                String reason = result.ub.reason;
                String email = result.ub.email;
                String phone = result.ub.phone;
                String blockDays = result.ub.days;
                int type = result.ub.type;

                if (type != 1) // 일부 차단(주소 차단)
                {
                    bridgeListener.onGaltevelUserBlock(Text.str18[Text.getLN(mContext)],
                            (Text.str19[Text.getLN(mContext)]).replace("###", reason)
                                    .replace("@@@", blockDays)
                                    + "\n"
                                    + Text.str20[Text.getLN(mContext)]
                                    + "\n"
                                    + email);
                } else {
                    bridgeListener.onGaltevelUserBlock(Text.str18[Text.getLN(mContext)],
                            (Text.str53[Text.getLN(mContext)]).replace("###", reason)
                                    + "\n"
                                    + Text.str20[Text.getLN(mContext)]
                                    + "\n"
                                    + email);
                }
            }
            break;
        }
    }

    /**
     * Storage is made to mirror this result. Session, extension, Facebook and Google tokens are
     * each saved when present and removed when absent. The access token is the exception: an empty
     * at keeps the previously stored one. result.at must be non-null, since its length is read
     * without a check.
     */
    private void saveUserInfo(AuthResult result) {
        if (result.at.length() > 0) {
            Utils.getInstance().saveAccessToken(mContext, result.at);
        }

        if (result.st != null && result.st.length() > 0) {
            Utils.getInstance().saveSessionToken(mContext, result.st);
        } else {
            Utils.getInstance().removeSessionToken(mContext);
        }

        // A missing et or an empty etJson removes the extension, Facebook and Google tokens
        // together. When etJson is present, fat and gat are each saved or removed on their own.
        if (result.et != null && result.et.etJson.length() > 0) {
            Utils.getInstance().saveExtToken(mContext, result.et.etJson);

            if (result.et.fat.length() > 0) {
                Utils.getInstance().saveFacebookToken(mContext, result.et.fat);
            } else {
                Utils.getInstance().removeFacebookToken(mContext);
            }
            
            if (result.et.gat.length() > 0) {
                AuthCommon.saveGoogleToken(mContext, result.et.gat);
            } else {
            	AuthCommon.removeGoogleToken(mContext);
            }
        } else {
            Utils.getInstance().removeExtToken(mContext);
            Utils.getInstance().removeFacebookToken(mContext);
            AuthCommon.removeGoogleToken(mContext);
        }

        CLog.e("", "1");
        // When sinfo is null, both userInfo and the stored user id, names and type keep their
        // earlier values. isLogined is set to true only in this branch.
        if (result.sinfo != null) {
            CLog.e("", "2");
            userInfo.isLogined = true;
            userInfo.id = result.sinfo.userId;
            userInfo.no = result.sinfo.no;
            userInfo.utype = result.sinfo.utype;
            userInfo.fName = result.sinfo.fName;
            userInfo.gName = result.sinfo.gName;

            Common.setUserId(mContext, result.sinfo.userId);
            AuthCommon.setFacebookName(mContext, result.sinfo.fName);
            AuthCommon.setGooglePlusName(mContext, result.sinfo.gName);
            Common.setUserType(mContext, result.sinfo.utype);
        }
    }

    /**
     * Conversion success goes through the same save step before onRebootByFacebook receives the
     * updated userInfo.
     */
    private void loginSuccessWithReboot(AuthResult result) {
        saveUserInfo(result);
        bridgeListener.onRebootByFacebook(userInfo);
    }
}
