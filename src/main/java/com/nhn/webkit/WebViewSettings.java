/*
 * Builds the app's user-agent token from an app name, the fixed service code 310 and the installed
 * package's version name. A higgs form adds an engine version, and a null engine version becomes
 * an empty field, so "search" with version name 1.2 gives "NAVER(inapp; search; 310; 1.2)".
 */
package com.nhn.webkit;

import android.content.Context;
import android.content.pm.PackageManager;

public class WebViewSettings {

	public static String APPNAME = "search";
	public static final int BROWSER_SERVICE_CODE = 310;

	/**
	 * Only returns the inapp token for APPNAME; it stores nothing.
	 */
	public static String setNaverUserAgentKey(Context context) {
		return getNaverUserAgentKey(context, APPNAME, false, null);
	}

	public static String getNaverUserAgentKey(Context context, String appName,
			boolean isHiggs, String engineVersion) {
		String UA = "";
		try {

			if (isHiggs) {
				UA = String.format("NAVER(higgs; %s; %d; %s; %s)", appName,
						BROWSER_SERVICE_CODE,
						context.getPackageManager().getPackageInfo(context
								.getPackageName(), 0).versionName,
						engineVersion == null ? "" : engineVersion);
			} else {
				UA = String.format("NAVER(inapp; %s; %d; %s)", appName,
						BROWSER_SERVICE_CODE,
						context.getPackageManager().getPackageInfo(context
								.getPackageName(), 0).versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the empty string is returned.
			e.printStackTrace();
		}
		return UA;

	}
}
