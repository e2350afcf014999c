package com.naver.android.guanjie.thread;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * A fragment that does its work on a worker thread. ThreadStart runs ThreadRun(arg) off the main
 * thread; from there Post(obj) hands obj to Progress on the main thread, in the order posted.
 */
public abstract class ThreadFragment extends Fragment {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public abstract void ThreadRun(Object ThreadArgument);

    public abstract void Progress(Object Obj);

    public void ThreadStart(final Object arg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadRun(arg);
            }
        }).start();
    }

    public void Post(final Object obj) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Progress(obj);
            }
        });
    }
}
