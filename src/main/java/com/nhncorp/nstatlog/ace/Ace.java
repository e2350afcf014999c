package com.nhncorp.nstatlog.ace;

/**
 * 앱 전체가 쓰는 AceClient를 들고 있다. 앱의 시작(Application.onCreate)이 setClient로 설정하고,
 * 그 전에는 아무것도 보내지 않는 DummyAceClient를 돌려준다.
 */
public class Ace {

    private static AceClient client;

    public static void setClient(AceClient aceClient) {
        client = aceClient;
    }

    public static AceClient client() {
        if (client == null) {
            client = new DummyAceClient();
        }
        return client;
    }
}
