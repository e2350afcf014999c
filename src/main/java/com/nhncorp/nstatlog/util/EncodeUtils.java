/*
 * Form-encodes text as UTF-8 through URLEncoder, so a space becomes +.
 */
package com.nhncorp.nstatlog.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 인코딩 도구.
 */
public class EncodeUtils {

    /**
     * UTF-8로 URL 인코딩한다.
     */
    public static String encodeUtf8(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
