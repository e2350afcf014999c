/*
 * Collects device and app facts for statistics logs. The context constructor reads its values once
 * and stores them, while OS version and model come from Build on every call, so even the
 * no-argument instance reports those two.
 */
package com.nhncorp.nstatlog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 통계로그에 실리는 단말과 애플리케이션의 정보.
 */
public class ClientInfo {

    private String deviceId;

    private String appName;

    private String appVersion;

    private String resolution;

    private String networkOperatorName;

    /**
     * 컨텍스트 없는 정보(DummyAceClient용). 단말 정보 외에는 null이다.
     */
    public ClientInfo() {
    }

    /**
     * @param appName Ntrace에 등록한 application name
     * @param context application context
     */
    public ClientInfo(String appName, Context context) {
        this.appName = appName;
        // ANDROID_ID from the secure settings, stored as returned with no fallback value.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // Version name of this app's own package. A missing package leaves the version null
            // instead of failing construction.
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersion = null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel width, then height: 1080 and 1920 give "1080x1920".
        this.resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Read once at construction, so a later change of operator is not reflected.
        this.networkOperatorName = telephony.getNetworkOperatorName();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getResolution() {
        return resolution;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }
}
