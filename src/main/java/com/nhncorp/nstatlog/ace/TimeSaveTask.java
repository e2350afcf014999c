package com.nhncorp.nstatlog.ace;

import android.content.Context;

/**
 * 화면이 멈출 때(onPause) 실행되어 AceClient의 마지막 이벤트 시각을 저장한다.
 * 다음 시작에서 AceClient가 그 값을 읽어 첫 요청의 bt로 보낸다.
 */
public class TimeSaveTask implements Runnable {

    private final AceClient aceClient;

    public TimeSaveTask(Context context, AceClient aceClient) {
        this.aceClient = aceClient;
    }

    @Override
    public void run() {
        aceClient.saveLastEventTime();
    }
}
