package com.naver.android.guanjie;

import standin.LauncherHost;
import standin.MediaHost;
import standin.StandInServer;

/**
 * The application under Robolectric: sets up the hosts a device would have (the launcher, the
 * media store over mounted external storage, the servers) before the app starts.
 */
public class TestNCleaner extends NCleaner {

    @Override
    public void onCreate() {
        StandInServer.start();
        LauncherHost.install(this);
        MediaHost.install(this);
        super.onCreate();
    }
}
