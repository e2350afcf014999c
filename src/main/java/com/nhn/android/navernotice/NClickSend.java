/*
 * Reports a named click with one HTTP GET request. init stores the app code, nsc value, user
 * agent, referer and real/debug switch in static fields, and send reads them to build each request
 * URL. The listener releases the shared sender after every response, so the next send creates
 * another.
 */
package com.nhn.android.navernotice;

import android.text.TextUtils;

import java.io.InputStream;

public class NClickSend {
    private static int nRealOrDebug; // 0:debug, 1:real
    private static HttpSender httpSender;
    private static String strUserAgent;
    private static String strReferer;
    private static String strNsc;
    private static String strAppCode;

    /**
     * Values take effect on the next send; until init runs, the string fields are null and
     * StringBuilder writes each of them as the text null.
     */
    public static void init(String appCode, String nsc, String userAgent, String referer, int realOrDebug) {
        strAppCode = appCode;
        strUserAgent = userAgent;
        strReferer = referer;
        strNsc = nsc;
        nRealOrDebug = realOrDebug;
    }

    public static void send(String clickName) {
        // An empty or null click name sends nothing and creates no sender.
        if(!TextUtils.isEmpty(clickName)) {
            if(httpSender == null) {
                httpSender = new HttpSender(1, new HttpSender.Listener() {

                    @Override
                    public void onSuccess(String requestUrl, InputStream inputStream) {
                        release();
                    }

                    @Override
                    public void onFailure(String requestUrl) {
                        release();
                    }

                },"NClickHandler");
            }
            httpSender.setUserAgent(strUserAgent);
            httpSender.setReferer(strReferer);

            StringBuilder sb = new StringBuilder();
            sb.append("http://");

            // A value of 1 picks the production host; any other value, including the default 0,
            // picks the alpha host.
            if (nRealOrDebug == 1) {
                sb.append("cc.naver.com");
            } else {
                sb.append("alpha-cc.naver.com");
            }

            // With clickName x, appCode A and nsc N, the path and query read
            // /cc?a=x&i=A&nsc=N&m=0&u=about%3Ablank; clickName is appended exactly as given.
            sb.append("/cc?a=");
            sb.append(clickName);
            sb.append("&i=");
            sb.append(strAppCode);
            sb.append("&nsc=");
            sb.append(strNsc);
            sb.append("&m=0&u=about%3Ablank");

            if(sb !=null){
                httpSender.requestSendByGetMethod(sb.toString());
            }
        }
    }

    public static void release() {
        if (httpSender != null) {
            httpSender.quit();
            httpSender = null;
        }
    }
}
