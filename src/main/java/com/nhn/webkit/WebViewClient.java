package com.nhn.webkit;

/**
 * The web-view client a host gets from WebViewFactory: bound to the host's plugin with init, it
 * hands URLs to the registered WebServicePlugins and the host, and page events to the web view's
 * page-loading listener.
 */
public interface WebViewClient {

	void init(WebServicePlugin.IWebServicePlugin plugin);

	void addPlugIn(WebServicePlugin plugin);

	boolean fireActivityResult(WebView webView, int requestCode, int resultCode, android.content.Intent data);
}
