package com.nhn.webkit;

/**
 * A download listener for com.nhn.webkit.WebView; the web view hands it to the platform engine.
 */
public interface DownloadListener extends android.webkit.DownloadListener {
}
