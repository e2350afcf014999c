package com.nhn.webkit;

/**
 * The history of a com.nhn.webkit.WebView, as the Ex methods return it; no caller reads from it.
 */
public class WebBackForwardList {
}
