package com.nhn.webkit;

/**
 * The settings of a com.nhn.webkit.WebView, kept by the platform engine's WebSettings.
 */
public class WebSettings {
	final android.webkit.WebSettings mSettings;

	public WebSettings(android.webkit.WebSettings settings) {
		mSettings = settings;
	}

	public String getUserAgentString() {
		return mSettings.getUserAgentString();
	}
}
