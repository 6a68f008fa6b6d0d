/*
 * Prepares a WebView for web pages: it turns on JavaScript and DOM storage, fits the page to the
 * viewport, and sets a plain WebViewClient so links load inside the WebView instead of in an
 * external browser.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayWapLink {

	/**
	 * 网页设置：开启脚本与存储，链接在本页内打开
	 */
	public static void allWebview(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient());
	}
}
