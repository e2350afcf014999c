package com.nhn.android.inappwebview.ui;

/**
 * The dialog manager InAppWebChromeClient and WebServicePlugin hold; they call nothing on it.
 */
public class DialogManager {
}
