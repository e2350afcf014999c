package com.nhn.webkit;

/**
 * The web-view client a host gets from WebViewFactory: bound to the host's plugin with init, it
 * hands URLs the engine cannot load to the host, and page events to the web view's page-loading
 * listener.
 */
public interface WebViewClient {

	void init(WebServicePlugin.IWebServicePlugin plugin);
}
