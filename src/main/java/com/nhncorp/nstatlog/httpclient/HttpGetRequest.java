/*
 * Runs one GET through the given HttpConnector and reports only through the log under its tag. A
 * status of 400 or above and any IOException are logged as warnings. Lower statuses are logged as
 * debug lines only when that level is enabled for the tag.
 */
package com.nhncorp.nstatlog.httpclient;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

/**
 * 스레드 풀에서 실행되는 GET 요청 하나.
 */
public class HttpGetRequest implements Runnable {

    private final String url;

    private final Map<String, Object> headers;

    private final HttpConnector connector;

    private final String tag;

    public HttpGetRequest(String url, Map<String, Object> headers, HttpConnector connector, String tag) {
        this.url = url;
        this.headers = headers;
        this.connector = connector;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            int code = connector.get(url, headers);
            if (code >= 400) {
                Log.w(tag, "HTTP " + code + " : " + url);
            } else if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, "HTTP " + code + " : " + url);
            }
        } catch (IOException e) {
            // The IOException is logged and not rethrown, so a failed request ends run quietly.
            Log.w(tag, "request failed : " + url, e);
        }
    }
}
