package com.nhncorp.nelo2.android;

import android.app.Application;

/**
 * Stand-in for the NELO log library (outside code that no registry serves): init and the send
 * mode SplashActivity calls only say where and when logs would be sent, and nothing in the app
 * sends a log through it, so this stand-in only lets the calls run.
 */
public class NeloLog {

    public static void init(Application application, String host, int port, String project, String version) {
    }

    public static void setNeloSendMode(NeloSendMode mode) {
    }
}
