package com.nhn.webkit;

/**
 * Answers an SSL error through the platform engine's handler.
 */
public class SslErrorHandler {
	final android.webkit.SslErrorHandler mHandler;

	public SslErrorHandler(android.webkit.SslErrorHandler handler) {
		mHandler = handler;
	}

	public void cancel() {
		mHandler.cancel();
	}
}
