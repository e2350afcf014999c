package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Asked when the page goes to the NAVER login page. Return true when the host logs in itself
 * and the page must not load.
 */
public interface OnNaverLoginRequestHandler {
	boolean onRequestLogin(WebView view, String url);
}
