package com.naver.android.guanjie.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The project's AsyncTask: the platform one plus QUAD_THREAD_EXECUTOR, a pool of four threads for
 * many small jobs (icons, shortcut checks) that should run side by side but not all at once.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    private static final ThreadFactory sQuadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "QuadAsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final Executor QUAD_THREAD_EXECUTOR = Executors.newFixedThreadPool(4, sQuadFactory);
}
