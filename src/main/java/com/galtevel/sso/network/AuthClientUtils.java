/*
 * Sends account and session requests to an authentication server and reports each outcome to an
 * AuthSyncListener. Each public request method stores its request type and listener in the shared
 * singleton. It then builds a JSON body and starts an AsyncJson task with that body and a URL. The
 * body usually holds an RSA-encrypted "s" part (service plus random key), an AES-encrypted "b"
 * part (device base info) and request-specific fields. The task posts the body, marks an HTTP 200
 * or 400 reply, and reads the server's "result" code on the UI thread before choosing a callback
 * by request type. Because requestType, authListener, isLoading and mContext are single fields, a
 * request started before the previous one finishes overwrites them, and the earlier reply is then
 * routed by the later request's settings.
 */
package com.galtevel.sso.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.sso.listener.AuthSyncListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; all request state lives in instance fields
 * of that one object.
 */
public class AuthClientUtils {
	
	private static final String TAG = "AuthClientUtils";
	
	/**
	 * Codes 0 to 34 are values the server puts in the response body's "result" field;
	 * onPostExecute copies them into RequestResult.result, so listeners compare against these
	 * constants, not HTTP statuses.
	 */
	public static final int	RESULT_SUCCESS = 0;
	public static final int RESULT_AUTH_TOKEN_NOT_EXISTS = 1;
	public static final int RESULT_AUTH_FAIL = 2;
	public static final int RESULT_TOKEN_EXPIRED = 3;
	public static final int RESULT_TOKEN_FAIL = 4;
	public static final int RESULT_SUSPEND_TOKEN = 5;
	public static final int RESULT_WRONG_UUID = 6;
	public static final int RESULT_CRYPTO_EXCEPTION = 7;
	public static final int RESULT_INSPECT = 8;
	public static final int RESULT_SUCCESS_INSPECT = 9; //정상 로그인인증(정회원) + 점검중 인경우
	public static final int RESULT_LOGOUT_FAIL = 10;
	public static final int RESULT_JsonReaderException = 11;
	public static final int RESULT_DeviceAccountOver = 12;
	public static final int RESULT_UserBlock = 13;
	public static final int RESULT_Success_UserBlock = 14; //정상 로그인인증(정회원) + 제재 회원 인경우
	public static final int RESULT_ERROR_FACEBOOK_AUTH = 15; //페이스북 인증 오류
	public static final int RESULT_FACEBOOK_ID_EXIST_FOR_CONNECT = 16; //facebook이 이미 연결된 계정
	public static final int RESULT_NEW_FACEBOOK_ID_FOR_RECONNECT = 17;
	public static final int RESULT_FACEBOOK_ID_EXIST_FOR_RECONNECT = 18;
	
	public static final int RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT = 19; //facebook이 이미 연결된 계정
	public static final int RESULT_FACEBOOK_ID_IS_TEMPORARY_ID = 20; //facebook ID가 임시회원임
	public static final int RESULT_FACEBOOK_ID_IS_DIFFERENT = 21; // Facebook Id 가 다름
	public static final int RESULT_FACEBOOK_NAME_IS_EMPTY = 22; // Facebook name 이 없음
	
	public static final int RESULT_ERROR_GOOGLEPLUS_AUTH = 30; //google 인증 오류
	public static final int RESULT_GOOGLEPLUS_EMAIL_IS_EMPTY = 31; //googleplus email 이 없음
	public static final int RESULT_GOOGLEPLUS_ID_EXIST_FOR_CONVERT = 32; //googleplus이 이미 연결된 계정
	public static final int RESULT_GOOGLEPLUS_ID_EXIST_FOR_RECONNECT = 33;
	public static final int RESULT_GOOGLEPLUS_ID_IS_DIFFERENT = 34; // googleplus Id 가 다름
	
	//***** 아래부터 서버쪽 문제로 응답 오류
	public static final int RESULT_BAD_REQUEST = 400;   //잘못된 요청
	public static final int RESULT_NOT_FOUND = 404;		//잘못된 URL 요청
	public static final int RESULT_INTERNAL_SERVER_ERROR = 500; //기타 시스템 오류
	
	//request type set
	public static final int REQUEST_DEVICE = 101;
	/**
	 * The REQUEST_ values are written to requestType by the request methods and read only in
	 * onPostExecute to pick the success or failure callback.
	 */
	public static final int REQUEST_LOGIN = 102;
	public static final int REQUEST_LOGIN_GUEST = 103;
	public static final int REQUEST_TOKEN = 104;
	public static final int REQUEST_LOGOUT = 105;
	public static final int REQUEST_DEVICE_ACCOUNT = 106;
	public static final int REQUEST_FACEBOOK_CONVERT = 107; //facebook으로 전환
	public static final int REQUEST_FACEBOOK_CONNECT = 108; //facebook이용해서 연결 기존 정보 변화
	public static final int REQUEST_FACEBOOK_RECONNECT = 109; // facebook 재연결
	public static final int REQUEST_LOGIN_AUTO = 110; // 자동 로그인
	public static final int REQUEST_GOOGLE_CONVERT = 120; //google로 전환
	
	private static final int RESULT_SocketTimeoutException = 9000;
	/**
	 * Both timeouts are in seconds; doInBackground multiplies them by 1000, so 10 becomes 10,000
	 * ms for connecting and 10,000 ms for each socket read.
	 */
	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;
	
	/**
	 * Written by every AsyncJson constructor, so it holds the context of the most recently started
	 * task. It is read for the progress dialog and for the language index in
	 * getErrorResultFromStrResponse.
	 */
	Context mContext;
	/**
	 * Created lazily by getInstance and never replaced, so every caller shares the same request
	 * state.
	 */
	private static AuthClientUtils pInstance;
	/**
	 * Computed once at class load; every endpoint is this prefix plus a path, e.g. "/login" yields
	 * AUTH_URL + "/auth/login".
	 */
	private static String baseUrl = CoreConstants.BaseURL.AUTH_URL + "/auth";
	/**
	 * Set by the login, guest and social methods before they launch a task, so repeated taps are
	 * dropped. It is cleared when building the body fails, in onPostExecute and in onCancelled.
	 */
	private boolean isLoading = false;
	/**
	 * Stays -1 until the first request. A value that matches no case in onPostExecute's switches
	 * produces no typed callback.
	 */
	private int requestType = -1;

	/**
	 * Replaced by each request method; the callback for a reply goes to whichever listener was
	 * stored last, not necessarily the one that started that request.
	 */
	private AuthSyncListener authListener = null;
	
	/**
	 * Synchronized so two threads calling at once cannot each create an instance and split the
	 * shared state.
	 */
	public static synchronized AuthClientUtils getInstance() {
		if(pInstance == null) {
			pInstance = new AuthClientUtils();
		}
		return pInstance;
	}
	
	/**
	 * Registers the device, with no isLoading check. A 400 reply goes to onFailedAuthorizeUUID.
	 * Other transport failures produce no callback, because onPostExecute skips onRequestFailed
	 * for REQUEST_DEVICE.
	 */
	public void requestDevice(Context context, AuthSyncListener listener, String svc) {
		requestType = REQUEST_DEVICE;
		authListener = listener;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		
		try {
			// URL 설정
			String url = baseUrl + "/device";
			urlObj.put("url", url);
			
			Crypto crypto = new Crypto();
			// svc and the random key are spliced into the JSON text without escaping, so svc must
			// not contain a double quote or backslash for this string to stay valid JSON.
			String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
			String bJson = getBaseInfo(context);
			
			// Service data is RSA-encrypted, and the larger device description is AES-encrypted,
			// as "b".
			String sRsaEnc = crypto.encryptRSAToString(sJson);
			String bAesEnc = crypto.encryptAESToString(bJson);
			
			jsonObj.put("s", sRsaEnc);
			jsonObj.put("b", bAesEnc);
			
			// The body must be the first parameter and the URL holder the second, because
			// doInBackground reads the body from index 0 and "url" from index 1.
			new AsyncJson(context).execute(jsonObj,urlObj);
		} catch (Exception e) {
			// Anything thrown while building the body, such as from encryption or JSON puts, is
			// reported at once on the calling thread, and no task is started.
			e.printStackTrace();
			
			RequestResult result = new RequestResult();
			result.msg = e.toString();
			
			authListener.onFailedAuthorizeUUID(result);
		}
	}

	/**
	 * Sends ID and password to /login. A call made while isLoading is set is ignored without any
	 * callback. The reply goes to onSuccessLogin or onFailedLogin.
	 */
	public void requestLogin(Context context, AuthSyncListener listener, String id, String pw, String svc) {
		CLog.d(TAG, "requestLogin(" + id + "," + svc + ")");
		if(!isLoading) {
			// Set before any work so a second call arriving during body construction or the
			// network round trip is dropped.
			isLoading = true;
			
			requestType = REQUEST_LOGIN;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/login";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				// Credentials go through JSONObject, which escapes quotes in id and pw, unlike the
				// hand-built sJson. The result is then RSA-encrypted as "a".
				JSONObject aJsonObject = new JSONObject();
				aJsonObject.put("id", id);
				aJsonObject.put("pw", pw);
				String aJson = aJsonObject.toString();
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\"" + crypto.getRandomKey() + "\"}";
				String bAesEnc = crypto.encryptAESToString(bJson);
				String aRsaEnc = crypto.encryptRSAToString(aJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				
				jsonObj.put("a", aRsaEnc);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				// No task was started, so nothing else would clear the flag; resetting it here
				// lets the next login attempt run.
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}

	/**
	 * Same flow as requestLogin but without credentials, posting to /login/guest. Replies are
	 * routed to onSuccessGuestLogin or onFailedGuestLogin.
	 */
	public void requestLoginGuest(Context context, AuthSyncListener listener, String svc) {
		if(!isLoading) {
			isLoading = true;
			
			requestType = REQUEST_LOGIN_GUEST;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/login/guest";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\"" + crypto.getRandomKey() +"\"}";
				String bJson = getBaseInfo(context);
				
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				String bAesEnc = crypto.encryptAESToString(bJson);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedGuestLogin(result);
			}
		}
	}

	/**
	 * Revalidates an access token at /token. "at" is sent as given next to the encrypted parts,
	 * and there is no isLoading check, so it can overlap other requests.
	 */
	public void requestToken(Context context, AuthSyncListener listener, String at, String svc) {
		requestType = REQUEST_TOKEN;
		authListener = listener;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		
		try {
			// URL 설정
			String url = baseUrl + "/token";
			urlObj.put("url", url);
				
			Crypto crypto = new Crypto();
			String sJson = "{\"svc\":\"" + svc +"\",\"key\":\"" + crypto.getRandomKey() +"\"}";
			String bJson = getBaseInfo(context);
			
			String sRsaEnc = crypto.encryptRSAToString(sJson);
			String bAesEnc = crypto.encryptAESToString(bJson);
			
			// The token is placed in the body as-is; only "s" and "b" are encrypted.
			jsonObj.put("at", at);
			jsonObj.put("s", sRsaEnc);
			jsonObj.put("b", bAesEnc);
			
			new AsyncJson(context).execute(jsonObj,urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			
			RequestResult result = new RequestResult();
			result.msg = e.toString();
			
			authListener.onFailedAuthorizeAccessToken(result);
		}
	}
	
	/**
	 * Posts the same body to the same /token endpoint as requestToken. Only requestType differs,
	 * so success goes to onSuccessLoginByAuto and a 400 reply to onFailedLogin.
	 */
	public void requestTokenByAuto(Context context, AuthSyncListener listener, String at, String svc) {
		requestType = REQUEST_LOGIN_AUTO;
		authListener = listener;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		
		try {
			// URL 설정
			String url = baseUrl + "/token";
			urlObj.put("url", url);
				
			Crypto crypto = new Crypto();
			String sJson = "{\"svc\":\"" + svc +"\",\"key\":\"" + crypto.getRandomKey() +"\"}"; //Encryption Key
			String bJson = getBaseInfo(context);
			
			String sRsaEnc = crypto.encryptRSAToString(sJson);
			String bAesEnc = crypto.encryptAESToString(bJson);
			
			jsonObj.put("at", at);
			jsonObj.put("s", sRsaEnc);
			jsonObj.put("b", bAesEnc);
			
			new AsyncJson(context).execute(jsonObj,urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			
			RequestResult result = new RequestResult();
			result.msg = e.toString();
			
			authListener.onFailedAuthorizeAccessToken(result);
		}
	}

	/**
	 * Facebook Login
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param svc
	 */
	public void requestLoginByFacebook(Context context, AuthSyncListener listener, String facebookToken, String svc) {
		CLog.d(TAG, "requestLoginByFacebook(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Uses REQUEST_LOGIN, so a Facebook login is reported through
			// onSuccessLogin/onFailedLogin exactly like an ID login.
			requestType = REQUEST_LOGIN;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/login/facebook";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				JSONObject aJsonObject = new JSONObject();
				aJsonObject.put("fat", facebookToken);
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				// Here "a" is a nested JSON object holding the Facebook token unencrypted, whereas
				// requestLogin sends "a" as an RSA-encrypted string.
				jsonObj.put("a", aJsonObject);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();

				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	
	/**
	 * 정상 Login 회원이 facebook으로 전환
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param at
	 * @param svc
	 */
	public void requestConvertByFacebook(Context context, AuthSyncListener listener, String facebookToken, String at, String svc) {
		CLog.d(TAG, "requestConvertByFacebook(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// A successful convert is reported through onSuccessLoginByAuto. A plain 400 reply
			// goes to onErrorFacebookAuth after getErrorResultFromStrResponse formats it.
			requestType = REQUEST_FACEBOOK_CONVERT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/convert/facebook";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				// For convert, connect and reconnect, the Facebook token and access token sit at
				// the top level of the body, not inside "a".
				jsonObj.put("fat", facebookToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				// Body-building failures for this request are reported through onFailedLogin, not
				// onErrorFacebookAuth.
				authListener.onFailedLogin(result);
			}
		}
	}
	/**
	 * 정상 Login 회원이 facebook으로 전환 (ignore)
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param at
	 * @param svc
	 */
	public void requestConvertByFacebookWithIgnore(Context context, AuthSyncListener listener, String facebookToken, String at, String svc) {
		CLog.d(TAG, "requestConvertByFacebookWithIgnore(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Shares REQUEST_FACEBOOK_CONVERT with requestConvertByFacebook, so both are routed to
			// the same callbacks; only the endpoint differs.
			requestType = REQUEST_FACEBOOK_CONVERT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/convert/facebook/ignore";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				
				jsonObj.put("fat", facebookToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	

	/**
	 * facebook 계정 연결
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param at
	 * @param svc
	 */
	public void requestConnectByFacebook(Context context, AuthSyncListener listener, String facebookToken, String at, String svc) {
		CLog.d(TAG, "requestConnectByFacebook(fatsvc)");
		if(!isLoading) {
			isLoading = true;
			
			// Connect and reconnect both report success through onChangedFacebookInfo with the
			// parsed AuthResult.
			requestType = REQUEST_FACEBOOK_CONNECT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/myinfo/facebook/connection";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				jsonObj.put("fat", facebookToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	/**
	 * facebook 계정 연결 (ignore)
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param at
	 * @param svc
	 */
	public void requestConnectByFacebookWithIgnore(Context context, AuthSyncListener listener, String facebookToken, String at, String svc) {
		CLog.d(TAG, "requestConnectByFacebook(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Same request type and body as requestConnectByFacebook; only the endpoint differs.
			requestType = REQUEST_FACEBOOK_CONNECT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/myinfo/facebook/connection/ignore";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				jsonObj.put("fat", facebookToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	/**
	 * facebook 계정 재연결
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param at
	 * @param svc
	 */
	public void requestReconnectByFacebook(Context context, AuthSyncListener listener, String facebookToken, String at, String svc) {
		CLog.d(TAG, "requestReconnectByFacebook(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Routed identically to REQUEST_FACEBOOK_CONNECT in both onPostExecute switches.
			requestType = REQUEST_FACEBOOK_RECONNECT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/myinfo/facebook/reconnection";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				jsonObj.put("fat", facebookToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	/**
	 * facebook 계정 재연결 (ignore)
	 * @param context
	 * @param listener
	 * @param facebookToken
	 * @param at
	 * @param svc
	 */
	public void requestReconnectByFacebookWithIgnore(Context context, AuthSyncListener listener, String facebookToken, String at, String svc) {
		CLog.d(TAG, "requestReconnectByFacebookWithIgnore(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Same request type and body as requestReconnectByFacebook; only the endpoint differs.
			requestType = REQUEST_FACEBOOK_RECONNECT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/myinfo/facebook/reconnection/ignore";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				jsonObj.put("fat", facebookToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}

	/**
	 * Builds exactly the same /login body as requestLogin. REQUEST_LOGIN_AUTO sends success to
	 * onSuccessLoginByAuto, while failures still go to onFailedLogin.
	 */
	public void requestLoginByAuto(Context context, AuthSyncListener listener, String id, String pw, String svc) {
		CLog.d(TAG, "requestLoginByAuto(" + id + "," + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			requestType = REQUEST_LOGIN_AUTO;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/login";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				JSONObject aJsonObject = new JSONObject();
				aJsonObject.put("id", id);
				aJsonObject.put("pw", pw);
				String aJson = aJsonObject.toString();
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\"" + crypto.getRandomKey() + "\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String aRsaEnc = crypto.encryptRSAToString(aJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				
				jsonObj.put("a", aRsaEnc);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	
	/**
	 * Google Login
	 * @param context
	 * @param listener
	 * @param googleToken
	 * @param svc
	 */
	public void requestLoginByGoogle(Context context, AuthSyncListener listener, String googleToken, String svc) {
		CLog.d(TAG, "requestLoginByGoogle(" + svc + ")");

		if(!isLoading) {
			isLoading = true;
			
			// Uses REQUEST_LOGIN, so a Google login reports through the same callbacks as an ID
			// login.
			requestType = REQUEST_LOGIN;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/login/googleplus";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				JSONObject aJsonObject = new JSONObject();
				aJsonObject.put("gat", googleToken);
				
				CLog.e("b", bJson);
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				
				// The Google token travels unencrypted inside the nested "a" object, as in
				// requestLoginByFacebook.
				jsonObj.put("a", aJsonObject);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();

				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	
	/**
	 * 정상 Login 회원이 googlePlus으로 전환
	 * @param context
	 * @param listener
	 * @param googleToken
	 * @param at
	 * @param svc
	 */
	public void requestConvertByGooglePlus(Context context, AuthSyncListener listener, String googleToken, String at, String svc) {
		CLog.d(TAG, "requestConvertByFacebook(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Success goes to onSuccessLoginByAuto. A 400 reply without an intercepted code goes
			// to onErrorGooglePlusAuth.
			requestType = REQUEST_GOOGLE_CONVERT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/convert/googleplus";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				
				jsonObj.put("gat", googleToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	/**
	 * 정상 Login 회원이 googleplus으로 전환 (ignore)
	 * @param context
	 * @param listener
	 * @param googleToken
	 * @param at
	 * @param svc
	 */
	public void requestConvertByGooglePlusWithIgnore(Context context, AuthSyncListener listener, String googleToken, String at, String svc) {
		CLog.d(TAG, "requestConvertByGooglePlusWithIgnore(" + svc + ")");
		if(!isLoading) {
			isLoading = true;
			
			// Shares REQUEST_GOOGLE_CONVERT with requestConvertByGooglePlus, so replies are routed
			// identically; only the endpoint differs.
			requestType = REQUEST_GOOGLE_CONVERT;
			authListener = listener;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			
			try {
				// URL 설정
				String url = baseUrl + "/convert/facebook/googleplus";
				urlObj.put("url", url);
					
				Crypto crypto = new Crypto();
				
				String bJson = getBaseInfo(context);
				String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
				
				String bAesEnc = crypto.encryptAESToString(bJson);
				String sRsaEnc = crypto.encryptRSAToString(sJson);
				
				jsonObj.put("gat", googleToken);
				jsonObj.put("at", at);
				jsonObj.put("s", sRsaEnc);
				jsonObj.put("b", bAesEnc);
				
				new AsyncJson(context).execute(jsonObj,urlObj);
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
				
				RequestResult result = new RequestResult();
				result.msg = e.toString();
				
				authListener.onFailedLogin(result);
			}
		}
	}
	
	/**
	 * Ends the session using the access token loaded from storage through Utils, rather than
	 * taking it as an argument. Success calls onSuccessLogout with no payload.
	 */
	public void requestLogout(Context context, AuthSyncListener listener, String svc) {
		requestType = REQUEST_LOGOUT;
		authListener = listener;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		
		try {
			// URL 설정
			String url = baseUrl + "/logout";
			urlObj.put("url", url);
				
			Crypto crypto = new Crypto();
			String sJson = "{\"svc\":\"" + svc +"\",\"key\":\""+ crypto.getRandomKey() +"\"}";
			String bJson = getBaseInfo(context);
			
			String sRsaEnc = crypto.encryptRSAToString(sJson);
			String bAesEnc = crypto.encryptAESToString(bJson);
			
			jsonObj.put("at", Utils.getInstance().loadAccessToken(context));
			jsonObj.put("s", sRsaEnc);
			jsonObj.put("b", bAesEnc);
			
			new AsyncJson(context).execute(jsonObj,urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			
			RequestResult result = new RequestResult();
			result.msg = e.toString();
			
			authListener.onFailedLogout(result);
		}
	}

	/**
	 * Asks whether another account can be created on this device. The body carries only "d", the
	 * RSA-encrypted device id, with no "s" or "b" parts.
	 */
	public void requestDeviceAccount(Context context, AuthSyncListener listener) {
		requestType = REQUEST_DEVICE_ACCOUNT;
		authListener = listener;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		
		try {
			// URL 설정
			String url = baseUrl + "/device/account";
			urlObj.put("url", url);
				
			Crypto crypto = new Crypto();
			StatusUtils sUtils = new StatusUtils(context);
			// The device id is concatenated into JSON text without escaping.
			String dJson = "{\"device_id\":\"" + sUtils.getDeviceID() +"\"}";
			
			String dRsaEnc = crypto.encryptRSAToString(dJson);
			
			jsonObj.put("d", dRsaEnc);
			
			new AsyncJson(context).execute(jsonObj,urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			
			RequestResult result = new RequestResult();
			result.msg = e.toString();
			
			authListener.onFailedCheckPossibleJoin(result);
		}
	}

	/**
	 * Turns a 400 reply body into a RequestResult for the failure callbacks. Maintenance and
	 * user-block codes get a title and message built from the body; every other code gets the
	 * fixed text from getErrorMsgFromResult.
	 */
	private RequestResult getErrorResultFromStrResponse(String strResponse) {
		CLog.e("", requestType + "");
		RequestResult result = new RequestResult();

		try {
			JSONObject responseJSON = new JSONObject(strResponse);
			if(responseJSON.has("result")) {
				result.result = responseJSON.optInt("result", -1);
			}

			// The switch uses whatever result was read; if the body has no "result" key, the
			// RequestResult default is used.
			switch(result.result) {
				// Maintenance: the server's title and content become title and msg.
				case RESULT_INSPECT:
					String start="";
					String end="";
					String title="";
					String content="";
					if(responseJSON.has("start")) {
						start = responseJSON.optString("start", "");
					}
					if(responseJSON.has("end")) {
						end = responseJSON.optString("end", "");
					}
					if(responseJSON.has("title")) {
						title = responseJSON.optString("title", "");
					}
					if(responseJSON.has("content")) {
						content = responseJSON.optString("content", "");
					}
					result.title = title;
					result.msg = content;
					break;
				// Only title, reason, days, email and type affect the output below.
				case RESULT_UserBlock:
					String start2 = "";
					String end2 = "";
					String days = "";
					String hours = "";
					String reason = "";
					String email = "";
					String phone = "";
					int type = -1;
					if(responseJSON.has("start")) {
						start2 = responseJSON.optString("start", "");
					}
					if(responseJSON.has("end")) {
						end2 = responseJSON.optString("end", "");
					}
					if(responseJSON.has("days")) {
						days = responseJSON.optString("days", "");
					}
					if(responseJSON.has("hours")) {
						hours = responseJSON.optString("hours", "");
					}
					if(responseJSON.has("reason")) {
						reason = responseJSON.optString("reason", "");
					}
					if(responseJSON.has("email")) {
						email = responseJSON.optString("email", "");
					}
					if(responseJSON.has("phone")) {
						phone = responseJSON.optString("phone", "");
					}
					if(responseJSON.has("type")) {
						type = responseJSON.optInt("type", -1);
					}
					// The title and message templates are arrays indexed by the language that
					// Text.getLN derives from mContext, the context of the latest AsyncJson.
					result.title = Text.str18[Text.getLN(mContext)];

					// A missing "type" leaves -1, which takes the else branch. For example, type
					// 2, reason "spam" and days "7" fill str19 with spam and 7, then a newline,
					// str20, a newline and the email.
					if(type == 1) {
						// replace puts reason and days in as plain text, '$' and '\' included.
						result.msg = (Text.str53[Text.getLN(mContext)]
								.replace("###", reason))
								+"\n"+ Text.str20[Text.getLN(mContext)]+"\n"+ email;
					} else {
						result.msg = (Text.str19[Text.getLN(mContext)]
								.replace("###", reason)
								.replace("@@@", days))
								+"\n"+ Text.str20[Text.getLN(mContext)]+"\n"+ email;
					}

					break;
				default:
					// Codes without an entry in getErrorMsgFromResult, such as 22 or 30 to 34,
					// give an empty message.
					result.msg = getErrorMsgFromResult(result.result);
					break;
			}
		} catch (Exception e) {
			// A body that is not JSON ends here: msg becomes the exception text, and result keeps
			// the value set before the failure.
			result.msg = e.toString();
		}

		return result;
	}

	/**
	 * Parses a 200 reply body into AuthResult for the success callbacks. A missing "sinfo", "insp"
	 * or "ub", or one that is JSON null, sets that member to null; a missing "et" also sets it to
	 * null, so callers must null-check each block.
	 */
	public static AuthResult getAuthResultFromStrResponse(String strResponse) {
		AuthResult aResult = new AuthResult();
		try {
			JSONObject responseJSON = new JSONObject(strResponse);
			
			if(responseJSON.has("result")) {
				aResult.result = responseJSON.optInt("result", -1);
			}
			if(responseJSON.has("at")) {
				aResult.at = responseJSON.optString("at", "");
			}

			if(responseJSON.has("st")) {
				aResult.st = responseJSON.optString("st", "");
			}
			
			if(responseJSON.has("et")) {
				// If "et" is present but not an object, jsonEt is null and aResult.et keeps its
				// default contents.
				JSONObject jsonEt = responseJSON.optJSONObject("et");
				
				if(jsonEt != null) {
					// The whole et object is kept as text so callers can read keys beyond fat,
					// bwid and gat.
					aResult.et.etJson = jsonEt.toString();
				}
				
				if(jsonEt != null && jsonEt.has("fat")) {
					aResult.et.fat = jsonEt.optString("fat", "");
				}
				if(jsonEt != null && jsonEt.has("bwid")) {
					aResult.et.bwid = jsonEt.optString("bwid", "");
				}
				if(jsonEt != null && jsonEt.has("gat")) {
					aResult.et.gat = jsonEt.optString("gat", "");
				}
			} else {
				aResult.et = null;
			}
			
			if(responseJSON.has("sinfo") && !responseJSON.isNull("sinfo")) {
				JSONObject jsonSinfo = responseJSON.optJSONObject("sinfo");
				
				if(jsonSinfo.has("utype")) {
					aResult.sinfo.utype = jsonSinfo.optString("utype", "");
				}
				if(jsonSinfo.has("no")) {
					aResult.sinfo.no = jsonSinfo.optInt("no", -1);
				}
				if(jsonSinfo.has("id")) {
					// The server's "id" goes to userId, and "fname"/"gname" to fName/gName.
					aResult.sinfo.userId = jsonSinfo.optString("id", "");
				}
				if(jsonSinfo.has("fname")) {
					aResult.sinfo.fName = jsonSinfo.optString("fname", "");
				}
				if(jsonSinfo.has("gname")) {
					aResult.sinfo.gName = jsonSinfo.optString("gname", "");
				}
			} else {
				aResult.sinfo = null;
			}
			
			if(responseJSON.has("insp") && !responseJSON.isNull("insp")) {
				// isNull was checked, but a non-object value would still make jsonInsp null here
				// and throw in the next line, ending the parse in the catch below.
				JSONObject jsonInsp = responseJSON.optJSONObject("insp");
				
				if(jsonInsp.has("result")) {
					aResult.insp.result = jsonInsp.optInt("result", -1);
				}
				if(jsonInsp.has("start")) {
					aResult.insp.start = jsonInsp.optString("start", "");
				}
				if(jsonInsp.has("end")) {
					aResult.insp.end = jsonInsp.optString("end", "");
				}
				if(jsonInsp.has("title")) {
					aResult.insp.title = jsonInsp.optString("title", "");
				}
				if(jsonInsp.has("content")) {
					aResult.insp.content = jsonInsp.optString("content", "");
				}
			} else {
				aResult.insp = null;
			}
			if(responseJSON.has("ub") && !responseJSON.isNull("ub")) {
				JSONObject jsonUb = responseJSON.optJSONObject("ub");
				
				if(jsonUb.has("result")) {
					aResult.ub.result = jsonUb.optInt("result", -1);
				}
				if(jsonUb.has("start")) {
					aResult.ub.start = jsonUb.optString("start", "");
				}
				if(jsonUb.has("end")) {
					aResult.ub.end = jsonUb.optString("end", "");
				}
				if(jsonUb.has("days")) {
					aResult.ub.days = jsonUb.optString("days", "");
				}
				if(jsonUb.has("hours")) {
					aResult.ub.hours = jsonUb.optString("hours", "");
				}
				if(jsonUb.has("reason")) {
					aResult.ub.reason = jsonUb.optString("reason", "");
				}
				if(jsonUb.has("email")) {
					aResult.ub.email = jsonUb.optString("email", "");
				}
				if(jsonUb.has("phone")) {
					aResult.ub.phone = jsonUb.optString("phone", "");
				}
				if(jsonUb.has("type")) {
					aResult.ub.type = jsonUb.optInt("type", -1);
				}
			} else {
				aResult.ub = null;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * The returned text is placed into the base JSON without surrounding quotes, so it must
	 * already be a valid JSON value for "b" to parse.
	 */
	private String getExtSvc(Context context) {
		return Common.getBwId(context);
	}
	
	/**
	 * Returns a quoted literal so that "ext_sys" is a JSON string value, because getBaseInfo
	 * inserts it without adding quotes.
	 */
	private String getExtSys() {
		return "\"\"";
	}
	
	/**
	 * Builds {"uuid":…,"base":{phone, company, device_id, device_model, os_ver, firm_ver,
	 * mobile_network, language},"ext_svc":…,"ext_sys":…} by concatenation; the values are not
	 * escaped.
	 */
	private String getBaseInfo(Context context) {
		StatusUtils sUtils = new StatusUtils(context);
		
		String json = "{\"uuid\":\"" + Utils.getInstance().getUUID(context);
		// Each appended piece begins by closing the previous value's quote, so adding or removing
		// a field must keep that pattern or the JSON breaks.
		json += "\",\"base\":{\"phone\":\"" + sUtils.getPhoneNumber();
		json += "\",\"company\":\"" + sUtils.getManufacturer();
		json += "\",\"device_id\":\"" + sUtils.getDeviceID();
		json += "\",\"device_model\":\"" + sUtils.getModel();
		json += "\",\"os_ver\":\"" + sUtils.getOSVersion();
		json += "\",\"firm_ver\":\"" + sUtils.getFirmwareVersion();
		json += "\",\"mobile_network\":\"" + sUtils.getCarrierCode();
		json += "\",\"language\":\"" + sUtils.getLanguageName() + "\"},";
		json += "\"ext_svc\":" + getExtSvc(context) + ",";
		json += "\"ext_sys\":" + getExtSys()+ "}";
		
		return json;
	}
	
	/**
	 * Maps a result code to a fixed descriptive message; any code not listed returns an empty
	 * string.
	 */
	private String getErrorMsgFromResult(int resultCode) {
		String msg = "";

		switch(resultCode) {
		case RESULT_SUCCESS: msg = "정상 코드"; break; 
		case RESULT_AUTH_TOKEN_NOT_EXISTS: msg = "인증받은 Token 정보 없음"; break;
		case RESULT_AUTH_FAIL: msg = "DB인증 실패"; break;
		case RESULT_TOKEN_EXPIRED: msg = "access_token 유효기간 만료"; break;
		case RESULT_TOKEN_FAIL: msg = "인증서버에서 정상 발급된 token이 아닌 경우"; break;
		case RESULT_SUSPEND_TOKEN: msg = "사용 중지된 token 즉, 고객의 요청으로 인해 사용 중지된 경우"; break;
		case RESULT_WRONG_UUID: msg = "잘못된 UUID"; break;
		case RESULT_CRYPTO_EXCEPTION: msg = "암/복호화 오류"; break;
		case RESULT_INSPECT: msg = "점검중"; break;
		case RESULT_SUCCESS_INSPECT: msg = "정상 로그인인증(정회원) + 점검중 인경우"; break;
		case RESULT_LOGOUT_FAIL: msg = "로그아웃 실패"; break;
		case RESULT_JsonReaderException: msg = "요청 데이터의 Json 파싱 오류(잘못된 요청 Json 형식)"; break;
		case RESULT_DeviceAccountOver: msg = "회원가입 Device별 가입가능 계정 없음"; break;
		case RESULT_UserBlock: msg = "제재 회원"; break;
		case RESULT_Success_UserBlock: msg = "정상 로그인인증(정회원) + 제재 회원 인경우"; break;
		case RESULT_ERROR_FACEBOOK_AUTH: msg = "페이스북 인증 오류"; break;
		case RESULT_FACEBOOK_ID_EXIST_FOR_CONNECT: msg = "Facebook 회원이 이미 존재 (연결)"; break;
		case RESULT_NEW_FACEBOOK_ID_FOR_RECONNECT: msg = "Facebook 계정이 본인과 다름 (재연결)"; break;
		case RESULT_FACEBOOK_ID_EXIST_FOR_RECONNECT: msg = "Facebook 회원이 이미 존재 (재연결)"; break;

		case RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT: msg = "Facebook 회원으로 존재 (전환)"; break;
		case RESULT_FACEBOOK_ID_IS_TEMPORARY_ID: msg = "Facebook 임시회원임"; break;
		case RESULT_FACEBOOK_ID_IS_DIFFERENT: msg = "Facebook Id 가 다름"; break;

		case RESULT_BAD_REQUEST: msg = "잘못된 파라미터 요청"; break;
		case RESULT_NOT_FOUND: msg = "잘못된 URL 요청"; break;
		case RESULT_INTERNAL_SERVER_ERROR: msg = "기타 시스템 오류"; break;

		// The 9000 entry is reachable only if some caller passes 9000, since the server codes
		// above never include it.
		case RESULT_SocketTimeoutException: msg = "시간초과"; break;
		default: break;
		}

		return msg;
	}
	
	/**
	 * do async task
	 */
	class AsyncJson extends AsyncTask<JSONObject, Void, RequestResult> {
		/**
		 * The shared SingleTon owns the progress dialog that is shown before each request and
		 * dismissed when it finishes or is cancelled.
		 */
		SingleTon mSingleTon = SingleTon.getInstance();
		
		/**
		 * Writes the outer mContext, so constructing a task changes the context used for dialogs
		 * and for localized error text.
		 */
		public AsyncJson(Context context) {
			mContext = context;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog appears before the
			// network call starts.
			mSingleTon.showProgressDialog(mContext, "Loading...");
		}
	
		/**
		 * Dispatches the response to the listener according to the request type.
		 * @param result
		 */
		@Override
		protected void onPostExecute(RequestResult result) {
			mSingleTon.dismissProgressDialog();
			
			// Cleared for every outcome, including bodies that cannot be parsed, so the guarded
			// request methods accept the next call.
			isLoading = false;
			CLog.e("requestType", requestType + "");
			// On entry result.result is a transport marker set by doInBackground: RESULT_SUCCESS for HTTP 200,
			// RESULT_BAD_REQUEST for HTTP 400. The code read from the body then overwrites it, so
			// listeners see the server's code, not the HTTP status.
			if (result.result == RESULT_SUCCESS) {
				// Social-account codes are checked first and return early, so the request-type
				// switch never sees them. For example, a convert request answered 200 with result
				// 19 calls onShowDialogForFacebook, not onSuccessLoginByAuto.
				try {
					// If the body is not JSON, the exception is swallowed and control falls
					// through to the switch with result.result still RESULT_SUCCESS.
					JSONObject responseJSON = new JSONObject(result.msg);
					if (responseJSON.has("result")) {
						int resultCode = responseJSON.optInt("result", -1);

						CLog.e("", "200 : " +resultCode);
						result.result = resultCode;
						// FACEBOOK
						if (resultCode == RESULT_FACEBOOK_ID_EXIST_FOR_CONNECT
								|| resultCode == RESULT_NEW_FACEBOOK_ID_FOR_RECONNECT
								|| resultCode == RESULT_FACEBOOK_ID_EXIST_FOR_RECONNECT
								|| resultCode == RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT
								|| resultCode == RESULT_FACEBOOK_ID_IS_TEMPORARY_ID
								|| resultCode == RESULT_FACEBOOK_ID_IS_DIFFERENT) {
							authListener.onShowDialogForFacebook(result);
							return;
						} else if (resultCode == RESULT_ERROR_FACEBOOK_AUTH) {
							authListener.onErrorFacebookAuth(result);
							return;

						// GOOGLE PLUS
						} else if (resultCode == RESULT_ERROR_GOOGLEPLUS_AUTH) {
							authListener.onErrorGooglePlusAuth(result);
							return;
						} else if (resultCode == RESULT_GOOGLEPLUS_ID_EXIST_FOR_CONVERT
								|| resultCode == RESULT_GOOGLEPLUS_ID_EXIST_FOR_RECONNECT
								|| resultCode == RESULT_GOOGLEPLUS_ID_IS_DIFFERENT
								|| resultCode == RESULT_FACEBOOK_NAME_IS_EMPTY
								|| resultCode == RESULT_GOOGLEPLUS_EMAIL_IS_EMPTY) {
							// These Google codes and RESULT_FACEBOOK_NAME_IS_EMPTY are also routed
							// to onShowDialogForFacebook.
							authListener.onShowDialogForFacebook(result);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Any code not intercepted above, including failure codes that arrive in a 200
				// body, reaches the success callback; the parsed AuthResult carries that code for
				// the listener to inspect.
				switch(requestType) {
				case REQUEST_DEVICE:
					authListener.onSuccessAuthorizeUUID(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_LOGIN:
					authListener.onSuccessLogin(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_LOGIN_GUEST:
					authListener.onSuccessGuestLogin(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_LOGOUT:
					authListener.onSuccessLogout();
					break;
				case REQUEST_TOKEN:
					authListener.onSuccessAuthorizeAccessToken(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_DEVICE_ACCOUNT:
					// The answer is true for any 200 reply that is not intercepted above; the
					// body's result is not examined further.
					authListener.onCheckPossibleJoin(true);
					break;
				case REQUEST_GOOGLE_CONVERT:
					authListener.onSuccessLoginByAuto(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_FACEBOOK_CONVERT:
					authListener.onSuccessLoginByAuto(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_FACEBOOK_CONNECT:
				case REQUEST_FACEBOOK_RECONNECT:
					authListener.onChangedFacebookInfo(getAuthResultFromStrResponse(result.msg));
					break;
				case REQUEST_LOGIN_AUTO:
					authListener.onSuccessLoginByAuto(getAuthResultFromStrResponse(result.msg));
					break;
				}
			} else if (result.result == RESULT_BAD_REQUEST) {
				try {
					JSONObject responseJSON = new JSONObject(result.msg);
					if(responseJSON.has("result")) {
						int resultCode = responseJSON.optInt("result", -1);
						result.result = resultCode;
						CLog.e("", "400 : " +resultCode);
						// This 400 interception is narrower than the 200 one: codes 20 and 21 are
						// not caught here and fall through to the request-type failure callback.
						if(resultCode == RESULT_FACEBOOK_ID_EXIST_FOR_CONNECT || resultCode == RESULT_NEW_FACEBOOK_ID_FOR_RECONNECT ||
								resultCode == RESULT_FACEBOOK_ID_EXIST_FOR_RECONNECT || resultCode == RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT) {
							authListener.onShowDialogForFacebook(result);
							return;
						}else if(resultCode == RESULT_ERROR_FACEBOOK_AUTH) {
							authListener.onErrorFacebookAuth(result);
							return;
							
						} else if (resultCode == RESULT_ERROR_GOOGLEPLUS_AUTH) {
							authListener.onErrorGooglePlusAuth(result);
							return;
						} else if (resultCode == RESULT_GOOGLEPLUS_ID_EXIST_FOR_CONVERT
								|| resultCode == RESULT_GOOGLEPLUS_ID_EXIST_FOR_RECONNECT
								|| resultCode == RESULT_GOOGLEPLUS_ID_IS_DIFFERENT
								|| resultCode == RESULT_GOOGLEPLUS_EMAIL_IS_EMPTY
								|| resultCode == RESULT_FACEBOOK_NAME_IS_EMPTY) {
							authListener.onShowDialogForFacebook(result);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Each failure callback re-parses the body through getErrorResultFromStrResponse,
				// which supplies the title and message; the result set just above is not reused.
				switch(requestType) {
					case REQUEST_DEVICE:
						authListener.onFailedAuthorizeUUID(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_LOGIN:
						authListener.onFailedLogin(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_LOGIN_GUEST:
						authListener.onFailedGuestLogin(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_LOGOUT:
						authListener.onFailedLogout(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_TOKEN:
						authListener.onFailedAuthorizeAccessToken(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_DEVICE_ACCOUNT:
						authListener.onFailedCheckPossibleJoin(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_FACEBOOK_CONVERT:
						authListener.onErrorFacebookAuth(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_FACEBOOK_CONNECT:
						authListener.onErrorFacebookAuth(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_FACEBOOK_RECONNECT:
						authListener.onErrorFacebookAuth(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_GOOGLE_CONVERT:
						authListener.onErrorGooglePlusAuth(getErrorResultFromStrResponse(result.msg));
						break;
					case REQUEST_LOGIN_AUTO:
						authListener.onFailedLogin(getErrorResultFromStrResponse(result.msg));
						break;
				}
			} else if(requestType != REQUEST_DEVICE) {
				// callback method for all type 
				authListener.onRequestFailed(result);
			}
		}
	
		/**
		 * Runs off the UI thread with a new client for each task. It sets result.result to
		 * RESULT_SUCCESS or RESULT_BAD_REQUEST together with the raw body, or stores the exception
		 * text on error.
		 */
		@Override
		protected RequestResult doInBackground(JSONObject... jsonObj) {
			RequestResult result = new RequestResult();

			HttpClient client = new DefaultHttpClient();    
			HttpConnectionParams.setConnectionTimeout(client.getParams(), ConnTimeOut * 1000); //접속 지속시간 
			HttpConnectionParams.setSoTimeout(client.getParams(), ReadTimeOut * 1000); // 버퍼 읽기 지속시간
	
			try {
				// The URL comes from the second parameter and the body from the first, matching
				// how the request methods call execute.
				HttpPost post = new HttpPost(jsonObj[1].getString("url"));
				
				String requestStr = jsonObj[0].toString();
				CLog.w(TAG, requestStr);

				StringEntity se = new StringEntity(requestStr);

				// The server receives the body as JSON; without this header the entity would carry
				// the StringEntity default content type.
				se.setContentType(new BasicHeader("Content-Type","application/json"));

			    post.setEntity(se);
	
			    HttpResponse httpResponse = client.execute(post);
	
			    // Only 200 and 400 bodies are read; any other status returns a result whose fields
			    // doInBackground did not set.
			    int statusCode = httpResponse.getStatusLine().getStatusCode();
			    if(statusCode == HttpStatus.SC_OK) {
					if (httpResponse != null) {
						InputStream in = httpResponse.getEntity().getContent();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] byteBuffer = new byte[1024];
						byte[] byteData = null;
						int nLength = 0;
	
						// Reads in 1024-byte chunks until read returns -1. For example, a
						// 2500-byte body arrives as 1024, 1024 and 452 bytes.
						while ((nLength = in.read(byteBuffer, 0, byteBuffer.length))!= -1) {
							baos.write(byteBuffer, 0, nLength);
						}
						byteData = baos.toByteArray();
	
						// Decoded with the platform default charset, which is UTF-8 on Android.
						String response = new String(byteData);
		
						result.result = RESULT_SUCCESS;
						result.msg = response;
						CLog.d("response", response);
					}
			    } else if(statusCode == HttpStatus.SC_BAD_REQUEST) {
					if (httpResponse != null) {
						// Reads the body the same way as in the 200 branch.
						InputStream in = httpResponse.getEntity().getContent();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] byteBuffer = new byte[1024];
						byte[] byteData = null;
						int nLength = 0;
	
						while ((nLength = in.read(byteBuffer, 0, byteBuffer.length))!= -1) {
							baos.write(byteBuffer, 0, nLength);
						}
						byteData = baos.toByteArray();
	
						String response = new String(byteData);
						
						result.result = RESULT_BAD_REQUEST;
						result.msg = response;
						
						CLog.d("response-SC_BAD_REQUEST", response);
					}
			    }
			} catch (Exception e) {
				// Runs on the background thread. onPostExecute still runs afterwards and clears
				// isLoading on the UI thread.
				e.printStackTrace();
	
				// The exception text becomes msg, with result.result left unset, so onPostExecute
				// normally sends it to onRequestFailed.
				result.msg = e.toString();
	
				return result;
			}
			return result;
		}    
	
		@Override
		protected void onCancelled() {
	
			// A cancelled task never reaches onPostExecute, so the flag and dialog are released
			// here. No listener callback is made.
			isLoading = false;
			super.onCancelled();
			mSingleTon.dismissProgressDialog();
		}
	}
}
