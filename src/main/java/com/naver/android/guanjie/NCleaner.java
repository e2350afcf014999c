/*
 * Fills shared static handles when the application starts, so other classes read them through
 * NCleaner instead of a Context: context, resources, package manager, default preferences,
 * inflater, alarm manager, locale, three Roboto typefaces and a color. It then sets up the
 * statistics client and makes the launcher permission lookup. Application.onCreate runs before any
 * activity, service or receiver of the process is created, so those components find the fields
 * set.
 */
package com.naver.android.guanjie;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.naver.android.guanjie.util.SystemUtils;
import com.nhncorp.nstatlog.StatLogClientFactory;
import com.nhncorp.nstatlog.ace.Ace;

import java.util.Locale;

/**
 * The application. onCreate fills the statics every screen reads and starts the parts nothing
 * else starts: the statistics client and the launcher provider lookup.
 */
public class NCleaner extends Application {

    /**
     * The application context, not an activity, so holding it statically keeps no screen alive;
     * the DAOs compare their stored context with it to decide when to rebuild.
     */
    public static Context context;
    public static Resources res;
    public static PackageManager pkgManager;
    public static SharedPreferences sharedPref;
    public static LayoutInflater inflater;
    public static AlarmManager alarmManager;
    public static Locale locale;
    public static Typeface fontRobotoRegular;
    public static Typeface fontRobotoLight;
    public static Typeface fontRobotoThin;
    public static int colorDarkGray;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        res = getResources();
        pkgManager = getPackageManager();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        locale = res.getConfiguration().locale;
        // Each typeface is loaded from assets once here and shared, since every createFromAsset
        // call reads the font file again.
        fontRobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        fontRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        fontRobotoThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        colorDarkGray = res.getColor(R.color.dark_gray);

        Ace.setClient(new StatLogClientFactory(this, "guanjie").createAceClient(com.nhncorp.nstatlog.ace.AceClient.ACE_HOST_REAL));
        SystemUtils.getAuthorityFromPermission("com.android.launcher.permission.READ_SETTINGS");
    }
}
