/*
 * Holds the connect and read timeouts, which are set through chained with-calls. A timeout that is
 * never set stays 0, which HttpURLConnection treats as no limit.
 */
package com.nhncorp.nstatlog.httpclient;

/**
 * HttpConnector의 연결/읽기 제한 시간(ms).
 */
public class ConnectionOptions {

    private int connectTimeout;

    private int readTimeout;

    public ConnectionOptions withConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public ConnectionOptions withReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
