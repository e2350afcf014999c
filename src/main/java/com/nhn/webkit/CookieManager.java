package com.nhn.webkit;

/**
 * The cookie store of the web engine, backed by the platform CookieManager.
 */
public class CookieManager {
	static CookieManager mInstance = null;

	public static synchronized CookieManager getInstance() {
		if (mInstance == null) {
			mInstance = new CookieManager();
		}
		return mInstance;
	}

	public void removeAllCookie() {
		android.webkit.CookieManager.getInstance().removeAllCookies(null);
	}

	public void setCookie(String url, String value) {
		android.webkit.CookieManager.getInstance().setCookie(url, value);
	}
}
