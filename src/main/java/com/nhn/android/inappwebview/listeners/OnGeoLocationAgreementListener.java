package com.nhn.android.inappwebview.listeners;

/**
 * Asked when a page wants the location. Return true to answer later through
 * InAppWebChromeClient.invokeGeoCallBack, false to deny at once.
 */
public interface OnGeoLocationAgreementListener {
	boolean onRequestLocationAgreement(String origin);
}
