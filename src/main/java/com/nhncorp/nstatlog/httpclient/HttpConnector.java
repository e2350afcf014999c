package com.nhncorp.nstatlog.httpclient;

import java.io.IOException;
import java.util.Map;

/**
 * 헤더를 실어 GET 요청을 보내고 응답 코드를 돌려준다.
 */
public interface HttpConnector {

    int get(String url, Map<String, Object> headers) throws IOException;
}
