package com.naver.android.AW;

import android.content.Context;

/**
 * Stand-in for the protection library that SplashActivity.attachBaseContext calls. The real
 * library is outside code that no registry serves; no caller reads a result, so this stand-in
 * only lets the call run.
 */
public class Lvc {

    public static void a(Context context, String key, int flags) {
    }
}
