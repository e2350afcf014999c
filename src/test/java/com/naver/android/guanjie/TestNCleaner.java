package com.naver.android.guanjie;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;

import standin.LauncherHost;
import standin.MediaHost;
import standin.StandInServer;

/**
 * The application under Robolectric: sets up the hosts a device would have (the launcher, the
 * media store over mounted external storage, the servers, the memory figures) before the app starts.
 */
public class TestNCleaner extends NCleaner {

    @Override
    public void onCreate() {
        StandInServer.start();
        LauncherHost.install(this);
        MediaHost.install(this);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Robolectric's native runtime looks up its Java classes at the first file decode; done on an
        // image worker while the main thread draws, that lookup fails and aborts the JVM. One decode
        // here, on the main thread, does it first (this file is no image, so it gives null).
        BitmapFactory.decodeFile(getPackageResourcePath());
        super.onCreate();
    }
}
