package com.nhn.android.navernotice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NaverNoticeUtil {
    private static final String PREF_NAME = "naver_notice";
    private static final String PREF_KEY_NEW_NOTICE_COUNT_UPDATE_TIME = "new_notice_count_update_time";
    private static final String BUNDLE_KEY_NEW_NOTICE_COUNT = "naver_notice_new_notice_count";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String MARKET_URL = "market://details?id=";

    public static void showAlertDialog(String message, Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, listener);
        // Only the button answers the alert, so its listener always runs.
        builder.setCancelable(false);
        builder.show();
    }

    /** Time of the last visit of the notice screen, 0 before the first one. */
    public static long getNewNoticeCountUpdateTime(Context context) {
        return getPreferences(context).getLong(PREF_KEY_NEW_NOTICE_COUNT_UPDATE_TIME, 0L);
    }

    public static void setNewNoticeCountUpdateTime(Context context, long time) {
        getPreferences(context).edit().putLong(PREF_KEY_NEW_NOTICE_COUNT_UPDATE_TIME, time).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** A notice is new when its start date comes after the last visit. */
    public static boolean isNewNotice(Context context, NaverNoticeData notice, long lastUpdateTime) {
        Date start = parseDate(notice.getExpsStartDate());
        return start != null && start.getTime() > lastUpdateTime;
    }

    /**
     * A notice is shown when it has a title and a known type (1 to 4), an update notice names its
     * version, and today lies in its exposure period: from the start date to the end of the end
     * date (no end date: open-ended).
     */
    public static boolean isValidNotice(NaverNoticeData notice) {
        if (TextUtils.isEmpty(notice.getTitle())) {
            return false;
        }
        int type = notice.getType();
        if (type < 1 || type > 4) {
            return false;
        }
        if (type == 2 && TextUtils.isEmpty(notice.getVersion())) {
            return false;
        }
        long now = System.currentTimeMillis();
        Date start = parseDate(notice.getExpsStartDate());
        if (start == null || start.getTime() > now) {
            return false;
        }
        String endDate = notice.getExpsEndDate();
        if (!TextUtils.isEmpty(endDate)) {
            Date end = parseDate(endDate);
            if (end == null) {
                return false;
            }
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTime(end);
            endOfDay.add(Calendar.DAY_OF_MONTH, 1);
            if (endOfDay.getTimeInMillis() <= now) {
                return false;
            }
        }
        return true;
    }

    private static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when the installed version is the update notice's version or newer, compared number
     * by number ("1.10" is newer than "1.9", "1.0" equals "1.0.0").
     */
    public static boolean isLatestVersion(Context context, NaverNoticeData notice) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return compareVersion(installed, notice.getVersion()) >= 0;
    }

    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = (i < pa.length) ? leadingNumber(pa[i]) : 0;
            int vb = (i < pb.length) ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                return (va < vb) ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /** Opens the app's market page; without a market app, the update notice's own link. */
    public static void updateApp(Context context, NaverNoticeData notice) {
        try {
            startView(context, MARKET_URL + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(notice.getLinkURL())) {
                showLink(context, notice.getLinkURL());
            }
        }
    }

    public static void showLink(Context context, String link) {
        try {
            startView(context, link);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void startView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /** Keeps the library's state held in memory (the new notice count) across a process restart. */
    public static void saveImportantBundleState(Bundle outState) {
        outState.putInt(BUNDLE_KEY_NEW_NOTICE_COUNT, NaverNoticeManager.getInstance().getNewNoticeCount());
    }

    public static void restoreImportantBundleState(Bundle savedState) {
        NaverNoticeManager.getInstance().setNewNoticeCount(savedState.getInt(BUNDLE_KEY_NEW_NOTICE_COUNT));
    }
}
