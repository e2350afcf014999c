package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the NELO log library (outside code that no registry serves): init and the send
 * mode SplashActivity calls. The real library speaks its own protocol on the given port; this
 * stand-in tells the collector host over plain HTTP on port 80 (the project's stand-in server,
 * stubs/src/standin/StandInServer.java), in call order and off the caller's thread:
 * GET http://HOST/nelo2/init?port=..&project=..&version=..&package=.. and
 * GET http://HOST/nelo2/mode?mode=...
 */
public class NeloLog {
    private static final String TAG = "NeloLog";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NeloLog");
        t.setDaemon(true);
        return t;
    });

    private static volatile String collectorHost;

    public static void init(Application application, String host, int port, String project, String version) {
        collectorHost = host;
        send(host, "/nelo2/init?port=" + port + "&project=" + encode(project) + "&version=" + encode(version)
                + "&package=" + encode(application.getPackageName()));
    }

    public static void setNeloSendMode(NeloSendMode mode) {
        send(collectorHost, "/nelo2/mode?mode=" + mode.name());
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static void send(final String host, final String pathAndQuery) {
        SENDER.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + pathAndQuery).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.getResponseCode();
                conn.disconnect();
            } catch (IOException e) {
                Log.w(TAG, "collector " + host + " not reached", e);
            }
        });
    }
}
