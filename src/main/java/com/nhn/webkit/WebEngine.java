package com.nhn.webkit;

import com.nhn.android.system.SystemInfo;

/**
 * Which engine renders: 0 is the platform WebView, 1 the NAVER web engine. The value indexes
 * WebEngineDataManager.LSTORAGE_PATH.
 */
public class WebEngine {
	public static final int ENGINE_PLATFORM = 0;
	public static final int ENGINE_NAVER = 1;

	public static int getEngineType() {
		return SystemInfo.isNaverWebView() ? ENGINE_NAVER : ENGINE_PLATFORM;
	}
}
