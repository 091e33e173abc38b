/*
 * Holds shared constants for opening the web view: the Bundle extra key names, the integer values
 * stored under the type key, and base URLs with path strings.
 */
package com.galtevel.cwebview.option;

import com.galtevel.core.common.CoreConstants;

public class WebViewType {
	
	public static final String BUNDLE_EXTRA_NAME_WEBVIEW_TYPE = "webViewType";
	public static final String BUNDLE_EXTRA_NAME_URL = "webViewUrl";
	public static final String BUNDLE_EXTRA_NAME_GAME_ID = "gameId";
	public static final String BUNDLE_EXTRA_NAME_POST_DATA = "postData";
	
	/**
	 * Values for BUNDLE_EXTRA_NAME_WEBVIEW_TYPE.
	 */
	public static final int WEBVIEW_TYPE_AGREEMENT = 0;
	public static final int WEBVIEW_TYPE_NOTICE = 1;
	public static final int WEBVIEW_TYPE_WEB_PAGE = 2;
	public static final int WEBVIEW_TYPE_COUPON = 3;
	
	public static final String AGREEMENT_URL = "http://agree.portal.example/";
	public static final String APPEND_URL = "/GameAgree/";
	
	/**
	 * The notice base URL is taken from CoreConstants; the two board paths below differ only in
	 * their boardId query value.
	 */
	public static final String NEWS_URL = CoreConstants.BaseURL.NOTICE_URL;
	public static final String NEWS_NOTICE_URL = "/Board/List?boardId=1";
    public static final String NEWS_EVENT_URL = "/Board/List?boardId=2";
	
}
