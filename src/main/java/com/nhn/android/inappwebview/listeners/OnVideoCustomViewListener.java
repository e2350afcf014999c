package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.nhn.webkit.WebChromeClient;

/**
 * Shows and hides the page's full-screen (video) view.
 */
public interface OnVideoCustomViewListener {
	boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

	boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation);

	boolean onHideCustomView();

	View getVideoLoadingProgressView();

	Bitmap getDefaultVideoPoster();
}
