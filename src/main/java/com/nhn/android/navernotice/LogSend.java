/*
 * Posts log text over HTTP, but only while Wi‑Fi is connected. send creates a shared static
 * HttpSender on first use and checks the Wi‑Fi state. If Wi‑Fi is connected, it starts a
 * background thread that posts the given log and then the text of each file in the app's files
 * directory. The sender's listener calls release after each request succeeds or fails, which quits
 * the sender and clears the static field, so the next send builds a fresh one.
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 로그 정보 외부 전송 클래스
 */
public class LogSend {
    private static int nRealOrDebug = 0;
    private static final String logUrl = "http://www.naver.com";
    private static HttpSender httpSender;
    private static String strUserAgent;
    private static String strReferer;
    private static String strNsc;
    private static String strAppCode;
    private static final int WIFI_NO = 0;
    private static final int SEND_FILE_NO = 1;
    private static final int SEND_OK = 2;

    /**
     * Returns true when Wi‑Fi is connected and the send thread has been started, false otherwise.
     * A false result means nothing is posted, and a true result does not say whether any request
     * succeeded.
     */
    public static boolean send(Context context, final String log){
        final Context ctx = context;
        final String logData = log;

        // The sender is reused across calls until one of its callbacks releases it; a call made
        // after that creates a new sender here.
        if (httpSender == null) {
            httpSender = new HttpSender(1, new HttpSender.Listener() {

                @Override
                public void onSuccess(String requestUrl, InputStream is) {
                    release();
                }

                @Override
                public void onFailure(String requestUrl) {
                    release();
                }
            },"LogHandler");
        }
        // The thread keeps the sender it started with, as a callback may release the field while
        // it still posts.
        final HttpSender sender = httpSender;

        //wifi state checking
        ConnectivityManager conMan = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
        // Only the Wi‑Fi network is checked, so a device on mobile data alone takes the false
        // branch.
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 

        if (wifi == NetworkInfo.State.CONNECTED){
            //send current log & saved log files
            Thread sendThread = new Thread(new Runnable(){

                @Override
                public void run() {
                    //현재 log data send
                    if (logData != null && !logData.equals("")) {
                        sender.requestSendByPostMethod(logUrl, logData);
                    }

                    //save log file directory check
                    File file = ctx.getFilesDir();
                    if (file.exists()){
                        int logCount = file.listFiles().length;
                        if (logCount != 0) {
                            // Each entry of the files directory is posted as its own request, in
                            // the order listFiles returns.
                            for (File f : file.listFiles()){
                                // A file that fails to open or read falls through to the catch,
                                // which closes it, and the loop moves on to the next file.
                                FileInputStream fis = null;
                                try {
                                    //file open
                                    fis = new FileInputStream(f.getPath());
                                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));
                                    String temp = null;
                                    // readLine strips line endings, so lines are joined with no
                                    // separator: a file holding a, a newline and b posts ab. A
                                    // file with no text sends no request.
                                    String postContent = "";

                                    //process log
                                    while(true) {
                                        temp = bufferReader.readLine();
                                        if (temp == null) {
                                            break;
                                        }
                                        postContent += temp;
                                    }

                                    if (!postContent.equals("")) {
                                        sender.requestSendByPostMethod(logUrl, postContent);
                                    }
                                    bufferReader.close();
                                } catch (Exception e) {
                                    try {
                                        if (fis != null) fis.close();
                                    } catch (Exception closeError) {
                                    }
                                }
                            }
                        }
                    }
                }
            });

            sendThread.start();

            return true;
        } else {
            return false;
        }
    }

    /**
     * HttpSender를 해제한다.
     */
    public static void release() {

        // Quits the sender and clears the field so the next send creates a new one; a second call,
        // or a call before any send, does nothing.
        if (httpSender != null) {
            httpSender.quit();
            httpSender = null;
        }
    }

}
