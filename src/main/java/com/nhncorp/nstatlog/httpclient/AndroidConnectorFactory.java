/*
 * Builds an HttpConnector whose get opens an HttpURLConnection to the URL and applies the timeouts
 * from the given ConnectionOptions on each call. It copies every header as a request property and
 * returns only the response status code.
 */
package com.nhncorp.nstatlog.httpclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 안드로이드의 HttpURLConnection으로 요청하는 HttpConnector를 만든다.
 */
public class AndroidConnectorFactory {

    public static HttpConnector create(final ConnectionOptions options) {
        return new HttpConnector() {
            @Override
            public int get(String url, Map<String, Object> headers) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setConnectTimeout(options.getConnectTimeout());
                    conn.setReadTimeout(options.getReadTimeout());
                    for (Map.Entry<String, Object> header : headers.entrySet()) {
                        // String.valueOf turns non-string header values into text, and turns a
                        // null value into the text "null".
                        conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                    // getResponseCode sends the request and waits for the status; the body is not
                    // read here.
                    return conn.getResponseCode();
                } finally {
                    // Runs whether or not the request throws, so the connection is released on
                    // every path.
                    conn.disconnect();
                }
            }
        };
    }
}
