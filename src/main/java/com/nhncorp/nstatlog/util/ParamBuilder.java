package com.nhncorp.nstatlog.util;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 요청 헤더/파라미터 맵을 만드는 도구.
 * <pre>
 * Map&lt;String, Object&gt; headers = ParamBuilder.newParams(ParamBuilder.pair("User-Agent", ua));
 * </pre>
 */
public class ParamBuilder {

    /**
     * 주어진 쌍들을 순서대로 담은 새(수정 가능한) 맵.
     */
    @SafeVarargs
    public static Map<String, Object> newParams(Map.Entry<String, Object>... pairs) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> pair : pairs) {
            params.put(pair.getKey(), pair.getValue());
        }
        return params;
    }

    public static Map.Entry<String, Object> pair(String key, Object value) {
        return new AbstractMap.SimpleEntry<String, Object>(key, value);
    }
}
