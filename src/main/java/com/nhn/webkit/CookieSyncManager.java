package com.nhn.webkit;

/**
 * Writes the cookie store to disk; the platform CookieManager does this with flush.
 */
public class CookieSyncManager {
	static CookieSyncManager mInstance = null;

	public static synchronized CookieSyncManager getInstance() {
		if (mInstance == null) {
			mInstance = new CookieSyncManager();
		}
		return mInstance;
	}

	public void sync() {
		android.webkit.CookieManager.getInstance().flush();
	}
}
