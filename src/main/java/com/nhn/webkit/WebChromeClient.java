package com.nhn.webkit;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The chrome-client calls a host makes beyond the platform WebChromeClient: file choosing, the
 * deferred geolocation answer, activity results and child windows.
 */
public interface WebChromeClient {

	void invokeGeoCallBack(boolean isAllow);

	void initChooseListener(Fragment fragment);

	void activityResult(int requestCode, int resultCode, Intent data);

	void setEnableChildWindow(boolean isEnable);

	/**
	 * Called to leave the custom (full screen video) view.
	 */
	public interface CustomViewCallback {
		void onCustomViewHidden();
	}
}
