/*
 * Builds the in-app web view and its page and chrome clients as concrete in-app types, handed back
 * under the generic webkit types so callers depend only on those.
 */
package com.nhn.android.inappwebview.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;
import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.webkit.WebChromeClient;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WebViewClient;

public class WebViewFactory {
	public static WebView create(Context context) {
		return new InAppBaseWebView(context);
	}

	public static WebViewClient createWebViewClient(WebView webView, WebServicePlugin.IWebServicePlugin scheme) {
		// The client is built without a constructor argument and then bound to the service-scheme
		// plugin through init, so init must follow construction before the client is used.
		InAppBaseWebViewClient client = new InAppBaseWebViewClient(null);
		client.init(scheme);
		return client;
	}

	public static WebChromeClient createWebChromeClient(Context context, WebView webView, Fragment fragment) {
		return new InAppWebChromeClient(context);
	}
}
