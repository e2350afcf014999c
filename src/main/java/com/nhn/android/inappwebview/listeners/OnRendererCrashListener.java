package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Told when the page's renderer is gone. Return true when the host has dealt with the web view
 * (it must not be used again); false lets the app close.
 */
public interface OnRendererCrashListener {
	boolean onRendererCrash(WebView view, boolean didCrash);
}
