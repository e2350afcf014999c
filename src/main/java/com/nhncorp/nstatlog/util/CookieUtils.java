package com.nhncorp.nstatlog.util;

/**
 * 쿠키 문자열 도구.
 */
public class CookieUtils {

    /**
     * "k1=v1; k2=v2" 형식의 쿠키 문자열에서 key의 값을 찾는다.
     *
     * @return 값, 쿠키 문자열이 null이거나 key가 없으면 null
     */
    public static String findCookieVaule(String cookies, String key) {
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            int eq = cookie.indexOf('=');
            if (eq < 0) {
                continue;
            }
            if (cookie.substring(0, eq).trim().equals(key)) {
                return cookie.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
