/*
 * Opens the link behind a banner according to a numeric link type. goLink switches on the type and
 * then does nothing, logs, starts an ACTION_VIEW intent, hands the link to the shared
 * CWebViewController, or calls startMarketActivity. startMarketActivity picks a store-specific
 * intent by the link's prefix. The store and default paths fall back to startWebActivity, which
 * adds an http scheme when one is missing. Exceptions in goLink lead to one retry as a plain
 * ACTION_VIEW of the raw link. The class keeps no state beyond its lazily created single instance.
 */
package com.galtevel.banner.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.galtevel.core.common.CLog;
import com.galtevel.cwebview.CWebViewController;

public class LinkUtils {
	private static LinkUtils linkInstance;
	
	/**
	 * Synchronized on the class, so two threads racing on the first call still share one instance.
	 */
	public static synchronized LinkUtils getInstance(){
		if(linkInstance == null){
			linkInstance = new LinkUtils();
		}
		
		return linkInstance;
	}
	
	/**
	 * These are instance fields, but being final with constant initializers makes them constant
	 * variables, so they can serve as case labels in goLink. Any other type value goes to the
	 * default branch.
	 */
	public final int LINKTYPE_URL 				= 	1;	// http, https 프로토콜 서비스	
	public final int LINKTYPE_MARKET 			= 	2;	// 스토어 서비스
	public final int LINKTYPE_INGAME 			= 	3;	// In Game
	public final int LINKTYPE_PROMOTION 		= 	4;	// 프로모션
	public final int LINKTYPE_EMPTY_URL 		= 	5;	// 서비스 없음
	public final int LINKTYPE_NOTICE_WEBVIEW 	= 	6;	// 공지사항 (from CWebView)
	public final int LINKTYPE_WEBPAGE_WEBVIEW 	= 	7;	// 웹페이지 (from CWebView)
	public final int LINKTYPE_COUPON_WEBVIEW 	= 	8;	// CouponPush (from CWebView)
	public final int LINKTYPE_PERSONAL_WEBVIEW	=	9;	// 개인화 Banner(from CWebView)
	
	/**
	 * Every launch adds FLAG_ACTIVITY_NEW_TASK because the context may not be an Activity, and
	 * Android requires that flag to start an activity from a non-Activity context.
	 */
	public void goLink(Context context, int linkType, String promotionLink,  int promotionID, String userKey, int platformID, int marketId) {
		try {
			switch(linkType){
				// Type 5 opens nothing.
				case LINKTYPE_EMPTY_URL:
		            // 서비스 없음
					break;
					
				case LINKTYPE_URL:
		            // HTTP, HTTPS 링크 처리
	                Uri uri = Uri.parse(promotionLink);
	                Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(it);
					break;
					
				case LINKTYPE_MARKET:
					startMarketActivity(context, promotionLink);
					break;
					
				// The in-game type only logs the link; nothing is opened.
				case LINKTYPE_INGAME:
					CLog.d("LinkUtils", "PromotionLink : "+ promotionLink);
					break;
					
				case LINKTYPE_PROMOTION:
                    // The user key and platform ID are appended as query parameters: a link L with
                    // key k and platform 3 yields L?UK=k&PFID=3.
                    String url = promotionLink + "?UK=" + userKey + "&PFID=" + platformID;

                    Uri uri2 = Uri.parse(url);
                    Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
                    it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it2);
					break;
					
				case LINKTYPE_NOTICE_WEBVIEW:
					CWebViewController.getInstance().showNewsWebViewWithBanner(context, promotionLink);
					break;
					
				case LINKTYPE_WEBPAGE_WEBVIEW:
					CWebViewController.getInstance().showWebPageWebView(context, promotionLink);
					break;
					
				case LINKTYPE_COUPON_WEBVIEW:
					CWebViewController.getInstance().showCouponWebViewForBanner(context, platformID, userKey, "", promotionLink, marketId);
					break;
				case LINKTYPE_PERSONAL_WEBVIEW:
					// Uses the same query suffix as type 4, but shows the result in the web view
					// instead of an external app.
					CWebViewController.getInstance().showWebPageWebView(context, promotionLink+"?UK="+userKey+"&PFID="+platformID);
					break;
				default:
					// Unknown types are treated as web addresses.
					startWebActivity(context, promotionLink);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Uri uri = Uri.parse(promotionLink);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	// Build submit page url.
	private String getBannerPromotionUrl(String promotionUrl,
                                         String userKey, int platformID){
		String uk = userKey;
        String pfid = String.valueOf(platformID);
		// Builds a javascript: URL that, once loaded into a page, creates a hidden form and adds
		// uk and pfid inputs holding the user key and platform ID. The script then POSTs the form
		// to promotionUrl and removes it again.
		String url = "javascript:var to = '" + promotionUrl +
                "';var p = {uk:'" + uk + 
                "', pfid:'" + pfid + 
                "'};var sendForm = document.createElement('form');sendForm.method='post' ;" +
                "sendForm.action = to;for (var k in p)" +
                " {var inputElement = document.createElement('input') ;" +
                "inputElement.setAttribute('type', 'hidden');" +
                "inputElement.setAttribute('name', k) ;" +
                "inputElement.setAttribute('value', p[k]);" +
                "sendForm.appendChild(inputElement) ;" +
                "}document.body.appendChild(sendForm) ;" +
                "sendForm.submit() ;" +
                "document.body.removeChild(sendForm) ;";
		return url;
	}
	
	private void startWebActivity(Context context, String url)
	{
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		} catch (Exception e) {
			CLog.d("Exception", "Request URL : " + url);
			e.printStackTrace();
		}
	}
	
	/**
	 * 스토어 링크를 실행한다.
	 * 
	 * @param context
	 * @param promotionLink
	 */
	private void startMarketActivity(Context context, String promotionLink) {
		// Prefixes are tested top to bottom and the first match wins. Each store branch falls back
		// to startWebActivity when its intent cannot be started, and unmatched links go there
		// directly.
		Uri uri = Uri.parse(promotionLink);

		// A market: link is already in the form the store app handles, so it is viewed as is.
		if (promotionLink != null
				&& promotionLink.startsWith("market://")) {

			try {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				goToMarket.setData(uri);
				context.startActivity(goToMarket);

			} catch (Exception e) {
				e.printStackTrace();
				startWebActivity(context, promotionLink);
			}
		} else if (promotionLink != null
				&& promotionLink.startsWith("https://play.google.com")) {

			try {
				// The id query parameter is rebuilt into a market details link, so the store app
				// opens instead of the browser.
				String packageName = uri.getQueryParameter("id");

				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				goToMarket.setData(Uri.parse("market://details?id="
						+ packageName));
				context.startActivity(goToMarket);

			} catch (Exception e) {
				e.printStackTrace();
				startWebActivity(context, promotionLink);
			}

		} else if (promotionLink != null
				&& promotionLink.startsWith("http://m.tstore.co.kr")) {
			String insProdId;

			try {
				// The param query value becomes the product ID inside a PRODUCT_VIEW path, so
				// param 123 gives PRODUCT_VIEW/123/0. The path is passed as bytes to an explicitly
				// named component.
				insProdId = uri.getQueryParameter("param");

				Intent goMkt = new Intent();
				goMkt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				goMkt.setClassName("com.skt.skaf.A000Z00040",
						"com.skt.skaf.A000Z00040.A000Z00040");
				goMkt.setAction("COLLAB_ACTION");
				goMkt.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				final String uriStr = "PRODUCT_VIEW/" + insProdId + "/0";
				goMkt.putExtra("com.skt.skaf.COL.URI", uriStr.getBytes());

				context.startActivity(goMkt);

			} catch (Exception e) {
				e.printStackTrace();
				startWebActivity(context, promotionLink);
			}

		} else if (promotionLink != null
				&& promotionLink.startsWith("cstore://")) {

			try {
				// The four query parameters are copied unchanged into extras of an intent that is
				// addressed by MIME type rather than by data URI.
				String contenttype = uri.getQueryParameter("CONTENT_TYPE");
				String ptype = uri.getQueryParameter("P_TYPE");
				String pid = uri.getQueryParameter("P_ID");
				String nid = uri.getQueryParameter("N_ID");

				Intent ktIntent = new Intent(Intent.ACTION_VIEW);
				ktIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ktIntent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
				ktIntent.putExtra("CONTENT_TYPE", contenttype);
				ktIntent.putExtra("P_TYPE", ptype);
				ktIntent.putExtra("P_ID", pid);
				ktIntent.putExtra("N_ID", nid);
				ktIntent.putExtra("IS_UPDATE", false);

				context.startActivity(ktIntent);

			} catch (Exception e) {
				e.printStackTrace();

				// KT Intent 실패 시 - KT 웹 마켓 Link로 연결
				String ptype = uri.getQueryParameter("P_TYPE");
				// The web fallback needs only P_TYPE and P_ID. They are read again here because
				// the variables declared in the try are out of scope.
				String pid = uri.getQueryParameter("P_ID");

				promotionLink = "http://market.olleh.com/appDetail?ptype="
						+ ptype + "&pid=" + pid;

				startWebActivity(context, promotionLink);
			}

		} else if (promotionLink != null
				&& promotionLink.startsWith("ozstore://")) {

			// the product id is the part after the last '='
			String pid = "";
			try {
				// Splitting on = and keeping the last piece turns a link ending in PID=42 into 42.
				// split drops trailing empty strings, so a link ending in = yields the piece
				// before it. The length check leaves pid empty if nothing remains.
				String delims = "=";
				String[] list = promotionLink.split(delims);

				if (list.length > 0)
					pid = list[list.length - 1];

				// API 12 (HONEYCOMB_MR1) and later get an action-based intent with a PID data URI.
				// Older versions address a fixed component and pass the same ID as a payload
				// extra.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					Intent intent = new Intent("ozstore.external.linked");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setData(Uri.parse("ozstore://STORE/PID=" + pid));
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClassName("android.lgt.appstore",
							"android.lgt.appstore.Store");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.putExtra("payload", "PID=" + pid);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// The fallback recomputes pid the same way and opens a web page for that ID.
				String delims = "=";
				String[] list = promotionLink.split(delims);

				if (list.length > 0)
					pid = list[list.length - 1];

				// LGT Intent 실패 시 - Link로 연결
				promotionLink = "http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid="
						+ pid;

				startWebActivity(context, promotionLink);

			}

		} else if (promotionLink != null
				&& promotionLink.startsWith("http://nstore.naver.com")) {
			String productNo;

			try {
				// productNo from the query is moved into a different URI scheme with fixed version
				// and action parameters.
				productNo = uri.getQueryParameter("productNo");

				Intent goMkt = new Intent(Intent.ACTION_VIEW);
				goMkt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				goMkt.setData(Uri.parse("appstore://?productNo=" + productNo
						+ "&version=2&action=view"));

				context.startActivity(goMkt);

			} catch (Exception e) {
				e.printStackTrace();
				startWebActivity(context, promotionLink);
			}

		} else {

			// Links matching no known prefix open as web pages.
			startWebActivity(context, promotionLink);
		}
	}
}
