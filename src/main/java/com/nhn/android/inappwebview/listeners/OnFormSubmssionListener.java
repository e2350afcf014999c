package com.nhn.android.inappwebview.listeners;

import android.os.Message;

import com.nhn.webkit.WebView;

/**
 * Asked when a page would post its form again (back to a POST result). Return true when the
 * listener answers one of the messages itself.
 */
public interface OnFormSubmssionListener {
	boolean onFormResubmission(WebView view, Message dontResend, Message resend);
}
