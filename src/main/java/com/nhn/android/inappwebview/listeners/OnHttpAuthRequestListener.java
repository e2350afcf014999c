package com.nhn.android.inappwebview.listeners;

import android.webkit.HttpAuthHandler;

import com.nhn.webkit.WebView;

/**
 * Asked for HTTP authentication. Return true when the listener answers the handler.
 */
public interface OnHttpAuthRequestListener {
	boolean onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
}
