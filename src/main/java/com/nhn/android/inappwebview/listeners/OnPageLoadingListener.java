/*
 * Callbacks for the stages of a page load: start, finish, each resource, and network and SSL
 * errors. shouldOverrideUrlLoading lets the listener decide on navigation through its boolean
 * result.
 */
package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebView;

public interface OnPageLoadingListener {
	void onPageStarted(WebView view, String url, Bitmap favicon);
	
	void onPageFinished(WebView view, String url);
	
	boolean shouldOverrideUrlLoading(WebView view, String url);
	
	void onLoadResource(WebView view, String url);
	
	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	
	void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
