package com.nhn.android.inappwebview;

import android.webkit.WebChromeClient;

/**
 * Bridges between the platform engine's types and com.nhn.webkit's.
 */
public class InAppWebViewCompat {

	/**
	 * The engine's custom-view callback as a com.nhn.webkit one.
	 */
	public static class CustomViewCallbackEx implements com.nhn.webkit.WebChromeClient.CustomViewCallback {
		final WebChromeClient.CustomViewCallback mCallback;

		public CustomViewCallbackEx(WebChromeClient.CustomViewCallback callback) {
			mCallback = callback;
		}

		@Override
		public void onCustomViewHidden() {
			mCallback.onCustomViewHidden();
		}
	}
}
