/*
 * Handles boot, unlock (user present), screen-off and a custom settings-changed broadcast, but
 * only once the "isAccessTerm" preference is true. Each event stores the screen-on flag in
 * NCleaner.sharedPref and starts or cancels repeating broadcast alarms to AlarmReceiver, one that
 * observes running apps and one for periodic cleaning. On unlock it may also kill background
 * processes on a KillerThread, which passes the freed amount to showOnMsg for a toast posted
 * through mHandler.
 */
package com.naver.android.guanjie.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.service.ScreenOnOffService;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.MemoryUtils;

public class ScreenStateReceiver extends BroadcastReceiver {
    public ScreenStateReceiver() {

    }

    private static ComponentName alarmReceiver = null;
    /**
     * Set on each accepted broadcast and read later by the toast Runnable on the handler's thread.
     */
    private Context mContext;
    private String screenOnMsg = "";
    /**
     * Bound to the looper of the thread that creates the receiver, so the toast runs there rather
     * than on KillerThread.
     */
    Handler mHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing key reads as false, so every broadcast is ignored until the flag is stored as
        // true.
        boolean isAccess = NCleaner.sharedPref.getBoolean("isAccessTerm", false);

        if (isAccess) {

            mContext = context;

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            String action = intent.getAction();


            // PendingIntent lookups match on component and action. Reusing this target with a
            // given action is what lets the screen-off branch cancel alarms set here and in
            // reschedulePeriodicClean.
            Intent i = new Intent(context, AlarmReceiver.class);

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                //start pending service
                i = new Intent(context, ScreenOnOffService.class);
                context.startService(i);

                SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
                editor.putBoolean("com.naver.android.guanjie.receiver.IS_SCREEN_ON", true);
                editor.commit();

            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {

                SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
                editor.putBoolean("com.naver.android.guanjie.receiver.IS_SCREEN_ON", true);
                editor.commit();

                //clean and start periodic clean alarm

                //start observer running app using alarm
                i.setAction("com.naver.android.guanjie.receiver.OBSERVE_RUNNING_APP");
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
                // The first alarm fires at once, then about every 64000 ms (64 s).
                // ELAPSED_REALTIME alarms do not wake a sleeping device.
                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 64000, sender);

                //clean on screen on
                if (NCleaner.sharedPref.getBoolean("ScreenOnClean", true)) {
                    boolean isSetToastView = NCleaner.sharedPref.getBoolean("ToastOnClean", true);
                    // Cleaning runs off the broadcast thread, and ToastOnClean decides whether the
                    // freed amount is shown.
                    new KillerThread(context, isSetToastView).start();
                }
                //reschedule periodic clean
                reschedulePeriodicClean(context, new Intent(context, AlarmReceiver.class));

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {


                SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
                editor.putBoolean("com.naver.android.guanjie.receiver.IS_SCREEN_ON", false);
                editor.commit();

                //pick random running process and update sharedpreference
                MemoryUtils.updateBGProcMem(MemoryUtils.pickRandomBGProc());


                //cancel periodic clean alarm
                i.setAction("com.naver.android.guanjie.receiver.PERIODIC_CLEAN");
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
                alarmMgr.cancel(sender);

                //cancel running app observer
                i.setAction("com.naver.android.guanjie.receiver.OBSERVE_RUNNING_APP");
                sender = PendingIntent.getBroadcast(context, 0, i, 0);
                alarmMgr.cancel(sender);

            } else if (action.equals("com.naver.android.guanjie.receiver.SETTING_CHANGED")) {

                // A fresh intent is used so that the cancel-and-reset in reschedulePeriodicClean
                // applies the current preference values.
                i = new Intent(context, AlarmReceiver.class);
                reschedulePeriodicClean(context, i);
            }
        }
    }

    /**
     * Cancels any existing periodic clean alarm and sets it again only if PeriodicClean is on, so
     * turning it off removes the alarm and a new interval replaces the old one. With the default
     * of 5 minutes the interval is 5 * 60 * 1000 = 300000 ms, and the first alarm fires one
     * interval from now, not immediately.
     */
    private void reschedulePeriodicClean(Context context, Intent i) {

        boolean isSetPeriodicClean = NCleaner.sharedPref.getBoolean("PeriodicClean", true);
        int cleanMin = NCleaner.sharedPref.getInt("PeriodicCleanTime", 5);

        //set periodic clean alarm
        i.setAction("com.naver.android.guanjie.receiver.PERIODIC_CLEAN");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
        NCleaner.alarmManager.cancel(sender);
        if (isSetPeriodicClean) {
            NCleaner.alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + cleanMin * 60 * 1000, cleanMin * 60 * 1000, sender);
        }
    }

    /**
     * Runs on KillerThread, so the toast is posted to mHandler. Nothing is shown when toasts are
     * off or nothing was freed.
     */
    private void showOnMsg(Context context, long cleanedMemory, boolean bToastView) {

        if (bToastView) {

            if (cleanedMemory > 0) {
                final long tempMemory = cleanedMemory;

                mHandler.post(new Runnable() {
                    public void run() {
                        screenOnMsg = String.format(NCleaner.res.getString(R.string.auto_clean_toast), FileUtils.toReadableFileSize(tempMemory, 0, true));
                        Toast.makeText(mContext, screenOnMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Inner (non-static) so it can reach showOnMsg and the receiver's handler.
     */
    class KillerThread extends Thread {

        Context mContext;
        boolean mBtoastView;

        public KillerThread(Context context, boolean bToastView) {
            this.mContext = context;
            this.mBtoastView = bToastView;
        }

        public void run() {

            // The new time is stored before the check, even when cleaning is skipped, so in a
            // burst of unlocks less than 3000 ms apart only the first one cleans. Example: last
            // stored 10000, now 12000; 10000 + 3000 < 12000 is false, so nothing is killed. With
            // no stored value, the default of 0 always passes.
            long preCleanTime = NCleaner.sharedPref.getLong("com.naver.android.guanjie.receiver.LAST_MEM_CLEAN", 0);

            SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
            editor.putLong("com.naver.android.guanjie.receiver.LAST_MEM_CLEAN", System.currentTimeMillis());
            editor.commit();


            long DELTA = 3000;
            if (preCleanTime + DELTA < System.currentTimeMillis()) {
                long cleanedMemory = MemoryUtils.killAllBackgroundProcess(false);
                showOnMsg(mContext, cleanedMemory, mBtoastView);

            }
        }
    }
}
