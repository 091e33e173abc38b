package com.galtevel.cwebview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtevel.cwebview.option.WebViewType;

import java.nio.charset.StandardCharsets;

/**
 * The web screen CWebViewController opens: one WebView on the page the intent names, posted with
 * the intent's post data when it has some. Back closes it.
 */
public class CWebViewActivity extends Activity {
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		String url = getIntent().getStringExtra(WebViewType.BUNDLE_EXTRA_NAME_URL);
		String postData = getIntent().getStringExtra(WebViewType.BUNDLE_EXTRA_NAME_POST_DATA);
		if (postData != null) {
			webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
		} else {
			webView.loadUrl(url);
		}
	}
}
