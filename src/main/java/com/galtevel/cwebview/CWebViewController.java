package com.galtevel.cwebview;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.cwebview.option.WebViewType;

/**
 * Opens the web screen (CWebViewActivity) on a page: a web page, the news notice or event board,
 * or a coupon page posted with the user's data.
 */
public class CWebViewController {
	private static CWebViewController instance;

	public static synchronized CWebViewController getInstance() {
		if (instance == null) {
			instance = new CWebViewController();
		}
		return instance;
	}

	private CWebViewController() {
	}

	public void showWebPageWebView(Context context, String url) {
		show(context, url, null);
	}

	/** A news page that a banner links to. */
	public void showNewsWebViewWithBanner(Context context, String url) {
		show(context, url, null);
	}

	public void showNewsWebViewWithNotice(Context context) {
		show(context, WebViewType.NEWS_URL + WebViewType.NEWS_NOTICE_URL, null);
	}

	public void showNewsWebViewWithEvent(Context context) {
		show(context, WebViewType.NEWS_URL + WebViewType.NEWS_EVENT_URL, null);
	}

	/**
	 * The coupon page, posted with the user's key, platform, market and game; extraData (form
	 * fields "a=b&c=d", may be empty) is posted with them.
	 */
	public void showCouponWebViewForBanner(Context context, int platformId, String userKey, String extraData, String url, int marketId) {
		String postData = "UK=" + userKey + "&PFID=" + platformId + "&MID=" + marketId + "&GID=" + CoreConstants.GAME_ID;
		if (extraData != null && extraData.length() > 0) {
			postData += "&" + extraData;
		}
		show(context, url, postData);
	}

	private void show(Context context, String url, String postData) {
		Intent intent = new Intent(context, CWebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(WebViewType.BUNDLE_EXTRA_NAME_URL, url);
		if (postData != null) {
			intent.putExtra(WebViewType.BUNDLE_EXTRA_NAME_POST_DATA, postData);
		}
		context.startActivity(intent);
	}
}
