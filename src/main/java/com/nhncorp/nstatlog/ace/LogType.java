package com.nhncorp.nstatlog.ace;

/**
 * ACE 로그 종류. getValue()가 요청의 t 파라미터가 된다.
 */
public enum LogType {
    SITE("site"),
    EVENT("event"),
    TIMING("timing"),
    CAMPAIGN("campaign"),
    ECOMMERCE("ecommerce"),
    EXCEPTION("exception"),
    NCLICK("nclick");

    private final String value;

    LogType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
