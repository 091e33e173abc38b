/*
 * A RelativeLayout that shows a gray toolbar with back and close buttons above a WebView, and
 * loads the membership pages (join, find ID, my info, Facebook link, convert join, join success)
 * under a language-specific base path. Navigation goes through WebViewClientClass: custom schemes
 * such as closeweb, autologin, facebookweb and googleplusweb become OnWebviewListener calls, and
 * every other URL is loaded in the same WebView. For my-info and convert-join, a JSON payload is
 * encrypted and URL-encoded, WebViewTask waits about one second off the UI thread, and the payload
 * is then POSTed as field i. The fields requestType, isFirstStep and convertGetValue are shared
 * between the load methods and onPageFinished. setOnWebviewListener must be called before any page
 * loads, because several callbacks use the listener without a null check.
 */
package com.galtevel.sso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.sso.common.DelayOnClickListenerWithMask;
import com.galtevel.sso.network.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class JoinWebview extends RelativeLayout {
	private final static String TAG = "JoinWebview";
	
	/**
	 * Site root with a trailing slash; initUrl appends the language segment to it.
	 */
	private static final String WEB_URL = CoreConstants.BaseURL.AUTH_WEB_URL+"/";
	/**
	 * These are static, so each new instance rebuilds them for every instance. For a language name
	 * L, joinUrl becomes WEB_URL + L + "/MembershipManager/Join".
	 */
	private static String baseUrl, joinUrl, findUrl, myinfoUrl, convertJoinUrl, myinfoFacebookUrl, joinSuccessUrl;
	private Context mContext;
	private WebView web;
	private LinearLayout layout;
	
	/**
	 * Query string of device data built by loadConvertJoinWebPost and reused by loadSavedConvert
	 * as a POST body.
	 */
	private String convertGetValue = "";
	
	/**
	 * Values stored in RequestResult.result by AsyncWebPost; onPostExecute treats only
	 * RESULT_SUCCESS as success.
	 */
	private final int RESULT_SUCCESS = 0;
    private final int RESULT_SocketTimeoutException = 9000;
	
	/**
	 * When true, the next onPageFinished clears it and loads a follow-up page chosen by
	 * requestType, instead of revealing the layout.
	 */
	private boolean isFirstStep = false;
	/**
	 * Selects the follow-up page in onPageFinished and the HTML loader in AsyncWebPost; the
	 * initial 0 matches neither case, so nothing follows.
	 */
	private int requestType = 0;
	private final int REQUEST_MYINFO = 1;
	private final int REQUEST_CONVERTJOIN = 2;
	
	/** 서비스 코드 **/
	private String serviceCode = "";
	private OnWebviewListener onWebviewListener;
	
	/**
	 * Builds the URLs before the view tree. No listener is set yet, so call setOnWebviewListener
	 * before loading a page.
	 */
	public JoinWebview(Context context, String serviceCode) {
		super(context);
		mContext = context;
		this.serviceCode = serviceCode;
		initUrl(context);
		init();
	}
	
	private void initUrl(Context context) {
		baseUrl = WEB_URL+Common.getLanguageName(context)+"/MembershipManager/";
		joinUrl = baseUrl + "Join";
		findUrl = baseUrl + "FindID";
		myinfoUrl = baseUrl + "MyInfo";
		convertJoinUrl = baseUrl + "ConvertJoin";
		myinfoFacebookUrl = baseUrl + "ChangeFacebook";
		
		// The success page sits under Result/Success rather than under MembershipManager.
		joinSuccessUrl = WEB_URL+Common.getLanguageName(context)+"/Result/Success";
	}
	
	private void init() {
		layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Starts hidden; the load methods, reloadWeb, or the first finished page make it visible.
		layout.setVisibility(View.INVISIBLE);
		
		RelativeLayout toolbarLayout = new RelativeLayout(mContext);
		toolbarLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(mContext, 48)));
		toolbarLayout.setGravity(Gravity.CENTER);
		toolbarLayout.setBackgroundColor(Color.parseColor("#d4d4d4"));
		toolbarLayout.setVisibility(View.VISIBLE);
		
		Bitmap bm_back = null;
		Bitmap bm_close = null;
		// If either asset fails to open, the exception is only printed. A bitmap not yet decoded
		// stays null, and its ImageView shows nothing but stays clickable.
		try {
			bm_back = BitmapFactory.decodeStream(mContext.getAssets().open("sso_back.png"));
			bm_close = BitmapFactory.decodeStream(mContext.getAssets().open("sso_close.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ImageView img_back = new ImageView(mContext);
		RelativeLayout.LayoutParams back_param = new RelativeLayout.LayoutParams(
				Utils.getInstance().PixelFromDP(mContext, 36), // width
				Utils.getInstance().PixelFromDP(mContext, 36)); // height
		back_param.setMargins(Utils.getInstance().PixelFromDP(mContext, 6), 0, 0, 0);
		back_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		img_back.setLayoutParams(back_param);
		img_back.setImageBitmap(bm_back);
		
		ImageView img_close = new ImageView(mContext);
		RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(
				Utils.getInstance().PixelFromDP(mContext, 36), // width
				Utils.getInstance().PixelFromDP(mContext, 36)); // height
		close_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close_param.setMargins(0, 0, Utils.getInstance().PixelFromDP(mContext, 6), 0);
		img_close.setLayoutParams(close_param);
		img_close.setImageBitmap(bm_close);
		
		// Back first steps through the WebView history and closes through the listener only when
		// no history is left.
		img_back.setOnClickListener(new DelayOnClickListenerWithMask() {
			@Override
			public void delayOnClick(View v) {
				if (web.canGoBack())
					web.goBack();
				else
					onWebviewListener.onCloseClick();
			}
		});
		
		img_close.setOnClickListener(new DelayOnClickListenerWithMask() {
			@Override
			public void delayOnClick(View v) {
				onWebviewListener.onCloseClick();
			}
		});
		
		web = new WebView(mContext);
		web.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		web.setWebViewClient(new WebViewClientClass());
		web.setBackgroundColor(Color.WHITE);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// chromeClient is a field initializer, so it is assigned before the constructor body runs
		// init.
		web.setWebChromeClient(chromeClient);
		web.getSettings().setJavaScriptEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		toolbarLayout.addView(img_back);
		toolbarLayout.addView(img_close);
		
		layout.addView(toolbarLayout);
		layout.addView(web);
		
		addView(layout);
	}
	
	WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Calls the listener without a null check, so it must be set before the first page
            // load.
            onWebviewListener.onProgressChanged(newProgress);
        }
    };
	
	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CLog.d("WebViewClient", "shouldOverrideUrlLoading("+url+")");
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.getCookie(url);
			
			// Only these two spellings of the close scheme match, because this check is
			// case-sensitive. The later checks lowercase the URL first.
			if (url != null && (url.startsWith("closeweb://") || url.startsWith("CloseWeb://")))
				onWebviewListener.onCloseClick();
			else if (url != null && (url.toLowerCase().contains("membershipmanager/autologin") || url.toLowerCase().startsWith("autologin://"))) {		// 가입완료-바로로그인
				String iData = "";
				// If the i parameter is missing, the listener receives an empty string.
				String params = Uri.parse(url).getQueryParameter("i");
				if (params != null) {
					iData = params.replaceAll(" ", "+"); // urlparsing 과정에서 '+' 가 공백으로 치환 되여서 다시 치환
				}
				CLog.d("WebViewClient", "autologin("+url+")");
				onWebviewListener.onAutoLogin(iData);
			}
			else if (url != null && url.toLowerCase().startsWith("facebookweb://")) {
				// A missing or non-numeric t parameter makes parseInt throw NumberFormatException.
				int type = Integer.parseInt(Uri.parse(url).getQueryParameter("t"));
				if (type == 4) { // 페이스북 연동해제 타입인 경우 4
					Utils.getInstance().removeExtToken(mContext); // 저장되어 있던 fat 제거
					Utils.getInstance().removeFacebookToken(mContext); // 페이스북 토큰 제거
					
					onWebviewListener.onFacebookAction(6); // 6(FacebookLogout) 타입으로 전달
				}
				else {
					onWebviewListener.onFacebookAction(type);
				}
			}
			else if (url != null && url.toLowerCase().startsWith("googleplusweb://")) {
				int type = Integer.parseInt(Uri.parse(url).getQueryParameter("t"));
				onWebviewListener.onGooglePlusAction(type);
			}
			else
				view.loadUrl(url);
			
			return true;
		}
		
        @Override
        public void onPageFinished(WebView view, String url) {
        	CLog.d("WebViewClient", "onPageFinished("+url+") isFirstStep : "+(isFirstStep?"true" : "false"));
        	if (isFirstStep) {
        		CLog.w(TAG, "isFirstStep true");
        		isFirstStep = false;
        		switch (requestType) {
				case REQUEST_MYINFO:
					web.loadUrl(myinfoUrl);
					break;
				case REQUEST_CONVERTJOIN:
					loadSavedConvert();
					break;
				}
        	}
        	else if (layout.getVisibility() != View.VISIBLE)
        		layout.setVisibility(View.VISIBLE);
        	
        	// Reaching about:blank ends the flow: go back if there is history, otherwise close.
        	if ("about:blank".equalsIgnoreCase(url)) {
        		CLog.w(TAG, "about:blank");
        		if (web.canGoBack())
        			web.goBack();
        		else
        			onWebviewListener.onCloseClick();
        	}
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This is the only listener callback here that checks for null.
            if (onWebviewListener != null)
                onWebviewListener.onReceivedError();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			CLog.d("WebViewClient", "onFormResubmission()");
			// Resends the form. The default WebViewClient sends dontResend instead, so reloading a
			// POSTed page would otherwise not repost it.
			resend.sendToTarget();
		}
        
        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
        	// Only logs; the listener's onPageStarted is not invoked here.
        	CLog.d("WebViewClient", "onPageStarted()");
        }
	}
	
    /** 뒤로 가기 가능 여부 */
    public boolean canGoBack() {
        return web.canGoBack();
    }
    
	/** 뒤로 가기 */
	public void goBack() {
		CLog.d(TAG, "goBack()");
		web.goBack();
	}
	
	/** 회원가입 WEB 시작 */
	public void loadJoinWeb() {
		layout.setVisibility(View.VISIBLE);
		Crypto crypto = new Crypto();
		StatusUtils utils = new StatusUtils(mContext);
		
		String phoneNumber = utils.getPhoneNumber();
		String deviceId = utils.getDeviceID();
		String model = utils.getModel();
		String mcnc = utils.getCarrierCode();
		
		String pAes = crypto.encryptWebAESToString(phoneNumber);
		String dAes = crypto.encryptWebAESToString(deviceId);
	    
	    String url = joinUrl;
	    try {
	    	url = joinUrl+"?p="+URLEncoder.encode(pAes, "UTF-8")+"&d="+URLEncoder.encode(dAes, "UTF-8")+"&m="+URLEncoder.encode(model, "UTF-8")+"&mcnc="+URLEncoder.encode(mcnc, "UTF-8");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    web.loadUrl(url);
	}
	
	/** 아이디 찾기 WEB 시작 */
	public void loadFindWeb() {
		layout.setVisibility(View.VISIBLE);
		web.loadUrl(findUrl);
	}
	
	/** 가입완료 WEB 시작 */
	public void loadJoinSuccessWeb() {
		layout.setVisibility(View.VISIBLE);
		web.loadUrl(joinSuccessUrl);
	}
	
	/** MyInfo 데이터 요청 */
	public void loadMyInfoFromAccessToken(String accessToken, String fat) {
		// Logs an empty message under the tag "fat".
		CLog.i("fat", "");
		layout.setVisibility(View.VISIBLE);
		requestType = REQUEST_MYINFO;
		isFirstStep = false;
		
		try {
			Crypto crypto = new Crypto();
			// Seconds since the epoch; for example 12345678 ms gives ct "12345".
			long time = System.currentTimeMillis() / 1000;
			
			// i에 넣을 전체 내용
			String iJson = "{\"at\":\""+accessToken+"\",\"ct\":\""+Long.toString(time)+"\",\"fat\":\""+fat+"\",\"gid\":"+serviceCode+"}";
			String iAes = crypto.encryptWebAESToString(iJson);
			// The encrypted payload is URL-encoded here, because WebViewTask places it directly
			// after "i=" in the POST body.
			new WebViewTask(myinfoUrl, URLEncoder.encode(iAes, "UTF-8")).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Facebook Myinfo 연동 */
	public void loadMyInfoFacebookFromAccessToken(String accessToken, String fat) {
		CLog.i("fat", "");
		layout.setVisibility(View.VISIBLE);
		requestType = REQUEST_MYINFO;
		isFirstStep = false;
		
		try {
			Crypto crypto = new Crypto();
			long time = System.currentTimeMillis() / 1000;
			
			// i에 넣을 전체 내용
			String iJson = "{\"at\":\""+accessToken+"\",\"ct\":\""+Long.toString(time)+"\",\"fat\":\""+fat+"\",\"gid\":"+serviceCode+"}";
			String iAes = crypto.encryptWebAESToString(iJson);
			new WebViewTask(myinfoFacebookUrl, URLEncoder.encode(iAes, "UTF-8")).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadMyInfoWeb(String html) {
		layout.setVisibility(View.VISIBLE);
		// Using baseUrl as the base lets relative links in the HTML resolve under
		// MembershipManager.
		web.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}
	
	/** MyInfo 전환 요청 */
	public void loadConvertJoinWebPost(String accessToken) {
		layout.setVisibility(View.VISIBLE);
		CLog.d(TAG, "loadConvertJoinWebPost()");
		requestType = REQUEST_CONVERTJOIN;
		isFirstStep = false;
		
		try {
			Crypto crypto = new Crypto();
			StatusUtils utils = new StatusUtils(mContext);
			long time = System.currentTimeMillis() / 1000;
			// i에 넣을 전체 내용
			String iJson = "{\"at\":\""+accessToken+"\",\"ct\":\""+Long.toString(time)+"\",\"gid\":"+serviceCode+"}";
			CLog.d("i", "i:");
			
			String phoneNumber = utils.getPhoneNumber();
			String deviceId = utils.getDeviceID();
			String model = utils.getModel();
			String mcnc = utils.getCarrierCode();
			
			String iAes = crypto.encryptWebAESToString(iJson);
			String pAes = crypto.encryptWebAESToString(phoneNumber);
			String dAes = crypto.encryptWebAESToString(deviceId);
			
			convertGetValue = "p="+URLEncoder.encode(pAes, "UTF-8")+"&d="+URLEncoder.encode(dAes, "UTF-8")+"&m="+URLEncoder.encode(model, "UTF-8")+"&mcnc="+URLEncoder.encode(mcnc, "UTF-8");
			String url = convertJoinUrl+"?"+convertGetValue;
			
			new WebViewTask(url, URLEncoder.encode(iAes, "UTF-8")).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadSavedConvert() {
		CLog.d(TAG, "loadSavedConvert()");
		try {
			// Posts the stored query string as the body to convertJoinUrl, which itself has no
			// query part.
			web.postUrl(convertJoinUrl, EncodingUtils.getBytes(convertGetValue, "BASE64"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadConvertJoinWeb(String html) {
		layout.setVisibility(View.VISIBLE);
		web.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}
	
	public void reloadWeb() {
		layout.setVisibility(View.VISIBLE);
		// Shows the layout first, because reload may run before any page has made it visible.
		web.reload();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread. The background step only waits one second and returns false; onPostExecute then
	 * POSTs the payload whatever the result.
	 */
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
    	
        String mUrl;
        String mI;
        
        CookieManager cookieManager;
        String sessionCookie;
        
        WebViewTask(String url, String i) {
            mUrl = url;
            mI = i;
        }
        
        @Override
        protected void onPreExecute() {
            // createInstance must run before CookieSyncManager.getInstance is used in
            // onPostExecute.
            CookieSyncManager.createInstance(mContext);
            cookieManager = CookieManager.getInstance();
            // The cookie steps here and in onPostExecute run only when sessionCookie is non-null.
            if (sessionCookie != null)
            	cookieManager.removeSessionCookie();
            
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            SystemClock.sleep(1000);
            
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	if (sessionCookie != null) {
	            cookieManager.setCookie(baseUrl, sessionCookie);
	            CookieSyncManager.getInstance().sync();
        	}
            
            CLog.e("", "");
            // mI is already URL-encoded, so the body is a form-encoded single field i.
            web.postUrl(mUrl, EncodingUtils.getBytes("i="+mI, "BASE64"));
        }
    }
	
	/**
	 * Expects two JSONObjects: index 0 holds "i" and index 1 holds "url". With fewer arguments, or
	 * on any exception, the catch keeps only the message and leaves result.result as RequestResult
	 * initialises it.
	 */
	class AsyncWebPost extends AsyncTask<JSONObject, Void, RequestResult> {
		CookieManager cookieManager;
	    @Override 
	    protected void onPreExecute() {
	        cookieManager = CookieManager.getInstance();
		    // Clears all WebView cookies, so after the post the WebView holds only the cookies
		    // copied from the HTTP client.
		    cookieManager.removeAllCookie();
	        super.onPreExecute();
	    }
	    @Override
	    protected RequestResult doInBackground(JSONObject... jsonObj) {
	    	RequestResult result = new RequestResult();
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	            // jsonObj[1] 에는 url이, jsonObj[0]에는 i가 들어옴
	        	String strUrl = jsonObj[1].getString("url");
	            HttpPost httppost = new HttpPost(strUrl);
	            // create a list to store HTTP variables and their values
	            List nameValuePairs = new ArrayList();
	            // add an HTTP variable and value pair
	            String iValue = jsonObj[0].optString("i");
				nameValuePairs.add(new BasicNameValuePair("i", iValue));
	            // send the variable list to the server
	            httppost.setEntity(new
	            UrlEncodedFormEntity(nameValuePairs));
	            HttpResponse response = httpclient.execute(httppost);
	            
	            // Copies each cookie as name=value only, scoped to baseUrl; other cookie
	            // attributes are dropped.
	            List<Cookie> cookies = ((DefaultHttpClient) httpclient).getCookieStore().getCookies();
	            if(!cookies.isEmpty()){
	            	for (int j = 0; j < cookies.size(); j++) {
		            	String cookieString = cookies.get(j).getName()+"="+cookies.get(j).getValue();
		            	cookieManager.setCookie(baseUrl, cookieString);
		            	CLog.d("cookie", "setCookie :\n"+cookieString);
					}
	            }
	            CookieSyncManager.getInstance().sync();
	            
	            // extract the response to a String
	            InputStream inputStream = response.getEntity().getContent();
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            int nLength;
	            byte[] byteBuffer = new byte[1024];
	            // Reads the response body in 1 KB chunks until end of stream.
	            while ((nLength = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1){
	            	baos.write(byteBuffer, 0, nLength);
	            }
	            byte[] byteData = baos.toByteArray();
	            
	            result.result = RESULT_SUCCESS;
	            // Decodes the bytes with the platform default charset.
	            result.msg = new String(byteData);
	        } catch (SocketTimeoutException e) {
				e.printStackTrace();
				result.result = RESULT_SocketTimeoutException;
				result.msg = e.toString();
			} catch (Exception e) {
				e.printStackTrace();
				result.msg = e.toString();
			}
	        
	        return result;
	    }
	    @Override
	    protected void onPostExecute(RequestResult result) {
	    	// On success, requestType chooses the HTML loader, and any other value does nothing.
	    	// Every non-success result shows a "Failed" toast.
	    	if (result.result == RESULT_SUCCESS) {
	    		switch (requestType) {
				case REQUEST_MYINFO:
					loadMyInfoWeb(result.msg);
					break;
				case REQUEST_CONVERTJOIN:
					loadConvertJoinWeb(result.msg);
					break;
				}
			} else {
				Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
			}
	    }
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	    }
	}
	
	/**
	 * Must be called before any page load or button tap, since most callbacks use the listener
	 * unchecked.
	 */
	public void setOnWebviewListener(OnWebviewListener onWebviewListener) {
	    this.onWebviewListener = onWebviewListener;
	}
	
	/**
	 * Of these methods, this class invokes onProgressChanged, onReceivedError, onCloseClick,
	 * onAutoLogin, onFacebookAction and onGooglePlusAction.
	 */
	public interface OnWebviewListener {
		void onProgressChanged(int progress);
		void onPageStarted();
		void onPageFinished();
		void onReceivedError();
        void onCloseClick();
        void onAutoLogin(String iValue);
        void onFacebookAction(int type);
        void onGooglePlusAction(int type);
        
        void onProgressStart();
        void onProgressStop();
	}
	
}
