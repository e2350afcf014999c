/*
 * Launch screen that sets app-wide state (the locale, a cache parsing thread, logging and
 * click-statistics setup). After a 1.5 s delay it opens WelcomeActivity if the "isAccessTerm"
 * preference is false, or ViewPagerActivity if it is true, and finishes itself either way.
 */
package com.naver.android.guanjie.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.android.AW.Lvc;
import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.CacheDataParserThread;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NClickSend;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.android.NeloSendMode;

public class SplashActivity extends NCleanerActivity {

    public static final int REQUEST_CODE = 2001;
    /**
     * Hides the inherited Activity.RESULT_OK (-1) for any code that refers to RESULT_OK through
     * this class.
     */
    public static final int RESULT_OK = 2002;

    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        NCleaner.locale = getResources().getConfiguration().locale;

        // Started without being joined, so the delayed navigation below does not wait for it.
        CacheDataParserThread thread = new CacheDataParserThread();
        thread.start();
        
        // getVersionName reads NCleaner.pkgManager and NCleaner.context, so both statics must
        // already be set when this activity is created.
        NeloLog.init(getApplication(), "log-collector.example", 10006, "YOUR_NELO_PROJECT_NAME", getVersionName());
        NeloLog.setNeloSendMode(NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE);

        NClickSend.init("YOUR_NCLICK_SERVICE_CODE", "YOUR_NCLICK_APP_ID", makeNClicksUserAgent(), "client://MobileCleaner", 1);

        image = (ImageView) findViewById(R.id.splash_image);
        SizeUtils.getDeviceWidth(this);
        image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        initialize();
    }

    private void initialize() {

        // 1.5초 뒤에 핸들러를 호출.
        Handler handler = new Handler() {
            // Runs on the main thread, whose looper the Handler bound to when onCreate created it,
            // so starting activities and calling finish are allowed here.
            public void handleMessage(Message msg) {
                // Left with Back during the delay, the splash screen opens nothing.
                if (isFinishing()) {
                    return;
                }

                boolean isAccessTerm = NCleaner.sharedPref.getBoolean("isAccessTerm", false);

                if (!isAccessTerm) {
                    Intent welcomIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    welcomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(welcomIntent);

                } else {
                    // 메인 액티비티를 Start
                    Intent intent = new Intent(SplashActivity.this, ViewPagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    public static String getVersionName() {
        String result = null;
        try {
            PackageInfo packageInfo = NCleaner.pkgManager.getPackageInfo(NCleaner.context.getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Builds "package/version (android release; model)". For example, version 1.2 on release 4.4.2
     * with model ABC gives ".../1.2 (android 4.4.2; ABC)". The version falls back to "x.x" if the
     * lookup fails.
     */
    private String makeNClicksUserAgent() {
        String result = null;

        String androidVersion = android.os.Build.VERSION.RELEASE;
        String modelName = android.os.Build.MODEL;
        String versionName = "x.x";

        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        result = String.format("%s/%s (android %s; %s)", this.getPackageName(), versionName, androidVersion, modelName);
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Lvc.a(newBase, null, 0);
    }

}
