package com.nhncorp.nstatlog.ace;

/**
 * 앱이 다시 시작해도 남아야 하는 AceClient의 값(마지막 이벤트 시각)을 보관한다.
 */
public interface ParamRepository {
}
