package com.nhn.webkit;

/**
 * The settings of a com.nhn.webkit.WebView, kept by the platform engine's WebSettings.
 */
public class WebSettings {
	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
	public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
	public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

	final android.webkit.WebSettings mSettings;

	public WebSettings(android.webkit.WebSettings settings) {
		mSettings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		mSettings.setJavaScriptEnabled(flag);
	}

	public boolean getJavaScriptEnabled() {
		return mSettings.getJavaScriptEnabled();
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public boolean getJavaScriptCanOpenWindowsAutomatically() {
		return mSettings.getJavaScriptCanOpenWindowsAutomatically();
	}

	public void setSupportMultipleWindows(boolean support) {
		mSettings.setSupportMultipleWindows(support);
	}

	public boolean supportMultipleWindows() {
		return mSettings.supportMultipleWindows();
	}

	public void setUserAgentString(String ua) {
		mSettings.setUserAgentString(ua);
	}

	public String getUserAgentString() {
		return mSettings.getUserAgentString();
	}

	public void setTextZoom(int textZoom) {
		mSettings.setTextZoom(textZoom);
	}

	public int getTextZoom() {
		return mSettings.getTextZoom();
	}

	public void setCacheMode(int mode) {
		mSettings.setCacheMode(mode);
	}

	public int getCacheMode() {
		return mSettings.getCacheMode();
	}

	public void setDomStorageEnabled(boolean flag) {
		mSettings.setDomStorageEnabled(flag);
	}

	public boolean getDomStorageEnabled() {
		return mSettings.getDomStorageEnabled();
	}

	public void setGeolocationEnabled(boolean flag) {
		mSettings.setGeolocationEnabled(flag);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		mSettings.setBuiltInZoomControls(enabled);
	}

	public boolean getBuiltInZoomControls() {
		return mSettings.getBuiltInZoomControls();
	}

	public void setUseWideViewPort(boolean use) {
		mSettings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		mSettings.setLoadWithOverviewMode(overview);
	}
}
