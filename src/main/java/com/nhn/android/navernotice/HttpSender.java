/*
 * Queues each GET or POST on a fixed pool of daemon workers, runs send() there, and posts the
 * outcome back through a Handler fixed at construction. The user agent and referer are read when a
 * request is queued, not when it runs, so each request keeps the values current at its call.
 * Bodies are read fully into memory before the listener is called, and the connection is closed on
 * every path. quit() only shortens the workers' idle time; the pool itself stays usable.
 */
package com.nhn.android.navernotice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends GET and POST requests on its own worker threads (never on the caller's) and reports each
 * answer to the listener through the Looper of the thread that created the sender: onSuccess with
 * the response body for a status below 400, onFailure for an error status or a failed connection.
 * quit() lets the workers end once they are idle; requests made after it still run.
 */
public class HttpSender {
    private static final String TAG = "HttpSender";
    /**
     * Each timeout is 10 * 1000 = 10,000 ms; the read timeout bounds each wait for data, not the
     * whole download.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    public interface Listener {
        void onSuccess(String requestUrl, InputStream inputStream);

        void onFailure(String requestUrl);
    }

    private final Listener listener;
    private final ThreadPoolExecutor executor;
    private final Handler handler;
    /**
     * Volatile so a value set on one thread is seen by whichever thread queues the next request.
     */
    private volatile String userAgent;
    private volatile String referer;

    public HttpSender(int threads, Listener listener, final String name) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        // Without the main-Looper fallback, a sender built on a thread that has no Looper would
        // have nothing to post results to.
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum size are both threads, and the queue is unbounded, so extra requests
        // wait in line rather than adding workers. Core threads outlive the 60 s keep-alive until
        // quit().
        this.executor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // With name "notice", workers are called "notice-1", "notice-2" and so on;
                        // being daemons, they do not keep the process alive.
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void requestSendByGetMethod(final String url) {
        // Copied here so that a later setUserAgent or setReferer leaves already queued requests
        // unchanged.
        final String ua = userAgent;
        final String ref = referer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send("GET", url, null, ua, ref);
            }
        });
    }

    public void requestSendByPostMethod(final String url, final String body) {
        final String ua = userAgent;
        final String ref = referer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send("POST", url, body, ua, ref);
            }
        });
    }

    /**
     * Lets the worker threads end as soon as they have nothing left to send.
     */
    public void quit() {
        // allowCoreThreadTimeOut(true) needs a keep-alive above zero; 1 ms lets idle workers end
        // almost at once.
        executor.setKeepAliveTime(1, TimeUnit.MILLISECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    private void postFailure(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(url);
            }
        });
    }

    private void send(String method, final String url, String body, String ua, String ref) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            if (ua != null) {
                conn.setRequestProperty("User-Agent", ua);
            }
            if (ref != null) {
                conn.setRequestProperty("Referer", ref);
            }
            if (body != null) {
                // The body is sent as UTF-8 to match the Content-Type header; an empty string
                // still sends a POST with zero bytes, while null sends none.
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any code from 400 up is a failure; every lower code, including one with an empty
            // body, counts as success.
            if (code >= 400) {
                Log.w(TAG, method + " " + url + " : HTTP " + code);
                postFailure(url);
                return;
            }
            // The whole body is copied into memory here, so the listener can read it after
            // disconnect() has closed the connection.
            InputStream in = conn.getInputStream();
            final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(url, new ByteArrayInputStream(answer.toByteArray()));
                }
            });
        } catch (IOException e) {
            // Covers malformed URLs, timeouts and dropped connections alike.
            Log.w(TAG, method + " " + url + " failed", e);
            postFailure(url);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
