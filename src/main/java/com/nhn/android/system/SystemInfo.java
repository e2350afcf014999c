package com.nhn.android.system;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * Facts about the device and the web engine in use.
 */
public class SystemInfo {

	/**
	 * True when the engine keeps the screen on by itself while a video plays: the Chromium-based
	 * platform WebView (Android 4.4 on) holds the screen during media playback.
	 */
	public static boolean isScreenOnWhilePlaying() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * True when the WebView provider installed on the device is a NAVER build of the engine.
	 */
	public static boolean isNaverWebView() {
		PackageInfo info = WebView.getCurrentWebViewPackage();
		if (info == null) {
			return false;
		}
		String name = info.packageName.toLowerCase();
		return name.startsWith("com.nhn.") || name.contains("naver");
	}
}
