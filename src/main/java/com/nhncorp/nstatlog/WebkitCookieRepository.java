package com.nhncorp.nstatlog;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * 안드로이드 웹킷의 쿠키 매니저를 이용한 쿠키의 get/set을 제공한다. <br/>
 * 안드로이드 웹뷰를 이용하면, 이 웹뷰가 물고있는 쿠키를 쉽게 얻는 방법을 제공한다.<br/>
 * 웹뷰를 하나도 사용하지 않는다면 쿠키를 얻어내기는 쉽지 않다.
 * 
 */
public class WebkitCookieRepository implements CookieRepository {

    private String url;

    /**
     * WebkitCookieRepository 구현체 생성자.<br/>
     * 
     * @param url
     *            AceClient에서 사용하는 쿠키 호스트의 URL
     * @param context
     *            application context
     */
    public WebkitCookieRepository(String url, Context context) {
        this.url = url;
        CookieSyncManager.createInstance(context);
    }

    /** {@inheritDoc} */
    public String getCookie() {
        return CookieManager.getInstance().getCookie(url);
    }

    /** {@inheritDoc} */
    public void setCookie(String cookies) {
        CookieManager.getInstance().setCookie(url, cookies);
        CookieSyncManager.getInstance().sync();
    }

}
