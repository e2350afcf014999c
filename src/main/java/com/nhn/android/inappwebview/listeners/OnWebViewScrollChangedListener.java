package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

public interface OnWebViewScrollChangedListener {
	void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);
}
