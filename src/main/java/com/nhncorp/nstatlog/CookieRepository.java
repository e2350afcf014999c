package com.nhncorp.nstatlog;

/**
 * AceClient가 요청에 실어 보낼 쿠키를 읽고 쓰는 저장소.
 */
public interface CookieRepository {

    /**
     * @return 쿠키 호스트의 쿠키 문자열("k1=v1; k2=v2"), 없으면 null
     */
    String getCookie();

    /**
     * @param cookies 저장할 쿠키 문자열
     */
    void setCookie(String cookies);
}
