/*
 * Base class for navigation plugins. Each subclass reports a category (URL, scheme or MIME-type
 * filter) and a plugin code. Every match and process method here declines, so a subclass overrides
 * only what it handles. IWebServicePlugin is the host a plugin uses to get an Activity and start
 * activities for a result, and fireActivityResult is the route by which those results return.
 * mDialogManager is one static slot shared by every plugin.
 */
package com.nhn.webkit;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.inappwebview.ui.DialogManager;

public class WebServicePlugin {
	/**
	 * Category values returned by getPlugInType; the base class reports the URL filter category.
	 */
	public static final int CATEGORY_URL_FILTER = 0;
	public static final int CATEGORY_SCHEME_FILTER = 1;
	public static final int CATEGORY_MIME_TYPE_FILTER = 2;

	/**
	 * Code returned by the base getPlugInCode; subclasses return one of the 1001–1017 codes below.
	 */
	public static final int PLUGIN_NOT_MATCHED = -1;

	public static final int PLUGIN_ANDROID_MARKET = 1001;
	public static final int PLUGIN_CUSTOM_URI = 1002;
	public static final int PLUGIN_NAVER_CODE_CONTACT = 1003;
	public static final int PLUGIN_NAVER_CODE_MAP = 1004;
	public static final int PLUGIN_SEARCH_KEYWORD = 1005;
	public static final int PLUGIN_APP_DOWNLOADER = 1006;
	public static final int PLUGIN_IGNORE_CASE = 1007;
	public static final int PLUGIN_NAVER_HOME = 1008;
	public static final int PLUGIN_NAVER_REDIRECT = 1009; // NaverRedirect plugin
	public static final int PLUGIN_TOOLBAR_FIX = 1010;
	public static final int PLUGIN_NAVER_ME = 1011;
	public static final int PLUGIN_SE_WINDOW = 1012;
	public static final int PLUGIN_LOGOUT_URL = 1013;
	public static final int PLUGIN_FAVORITE_SITE = 1014; // 웹페이지 즐겨찾기
	public static final int PLUGIN_PICK_CONTACT = 1015;
	public static final int PLUGIN_MOVIE_PLAY = 1016;
	public static final int PLUGIN_SETUP_URI = 1017;

	public class Filter {
		public String mURL;
	};
	/**
	 * Host the plugin calls back into; stays null unless a subclass or caller assigns it.
	 */
	protected IWebServicePlugin mParent = null;

	/**
	 * Protected, so only subclasses or classes in this package create instances.
	 */
	protected WebServicePlugin() {
	};

	public int getPlugInType() {
		return CATEGORY_URL_FILTER;
	}

	public int getPlugInCode() {
		return PLUGIN_NOT_MATCHED;
	}

	public boolean isMatchedURL(String url) {
		return false;
	}

	public boolean isMatchedScheme(String url) {
		return false;
	}

	public boolean isMatchedMIMEType(String mimeType) {
		return false;
	}

	/**
	 * Returning false means the URL was not handled.
	 */
	public boolean processURL(WebView webview, String url, Object param) {
		return false;
	}

	public void execute(WebView webview, String url, Object object) {
	}

	/**
	 * Returns false by default, meaning this plugin did not consume the result.
	 */
	public boolean fireActivityResult(WebView webview, int requestCode,
			int resultCode, Intent data) {
		return false;
	}
	
	public interface IWebServicePlugin {
		public Activity onGetActivity();

		public void startActivityForResultG(Intent intent, int requestCode);
	}
	
	public static DialogManager mDialogManager = null;

}
