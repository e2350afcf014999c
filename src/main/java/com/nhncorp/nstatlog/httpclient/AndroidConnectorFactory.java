package com.nhncorp.nstatlog.httpclient;

import java.io.IOException;
import java.io.InputStream;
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
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    if (headers != null) {
                        for (Map.Entry<String, Object> header : headers.entrySet()) {
                            if (header.getValue() != null) {
                                conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                            }
                        }
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        byte[] buffer = new byte[1024];
                        while (in.read(buffer) != -1) {
                            // 응답 본문은 쓰지 않고 연결을 재사용할 수 있도록 끝까지 읽는다.
                        }
                        in.close();
                    }
                    return code;
                } finally {
                    conn.disconnect();
                }
            }
        };
    }
}
