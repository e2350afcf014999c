/*
 * Covers cleaning driven by screen and boot events. Boot starts ScreenOnOffService. Unlock through
 * ScreenStateReceiver kills background processes, shows a toast and schedules the PERIODIC_CLEAN
 * and OBSERVE_RUNNING_APP alarms, which screen-off cancels. Unlock cleaning is throttled by a
 * LAST_MEM_CLEAN timestamp and gated by the isAccessTerm and ScreenOnClean preferences. The
 * observer alarm stores categories of new apps, and the INSTRUMENT alarm records a play once the
 * game's process is gone. Process helpers and cleanup come from MemoryCleanTest.
 */
package com.naver.android.guanjie.memory;

import static com.naver.android.guanjie.memory.MemoryCleanTest.BG;
import static com.naver.android.guanjie.memory.MemoryCleanTest.am;
import static com.naver.android.guanjie.memory.MemoryCleanTest.proc;
import static com.naver.android.guanjie.memory.MemoryCleanTest.realPid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.db.AppCategoryDAO;
import com.naver.android.guanjie.db.GameHistoryDAO;
import com.naver.android.guanjie.receiver.ScreenStateReceiver;
import com.naver.android.guanjie.service.ScreenOnOffService;
import com.naver.android.guanjie.ui.optimize.ShortcutActivity;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.MemoryUtils;
import com.naver.android.guanjie.util.PackageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCleanTest {

    /**
     * Prefix of the receiver's alarm actions and of its LAST_MEM_CLEAN preference key.
     */
    static final String PKG = "com.naver.android.guanjie.receiver.";
    Application app;

    @Before
    public void accepted() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with the terms accepted; the unlock test turns this off on purpose.
        NCleaner.sharedPref.edit().putBoolean("isAccessTerm", true).commit();
    }

    @After
    public void stopProcesses() {
        // Destroys the sleep processes that realPid started, which are kept in MemoryCleanTest's
        // static list.
        new MemoryCleanTest().stopProcesses();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent holds an intent with this action, or
     * null. The null result is how the tests prove an alarm was cancelled.
     */
    static ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf(NCleaner.alarmManager).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** Lets the receiver's KillerThread end and its toast be posted. */
    static void settle() throws InterruptedException {
        // The first idle delivers the work, the joins wait up to 5 s for each KillerThread found
        // by its class name, and the second idle shows the toast it posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("KillerThread")) {
                t.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The label is the last package segment, for example "com.example.newgame" gives "newgame".
     * Flags come from the caller and no icon is set. The Main activity gets a launcher filter so
     * the app is listed as launchable.
     */
    public static void install(String pkg, int category, int flags) {
        PackageInfo pack = new PackageInfo();
        pack.packageName = pkg;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pkg;
        pack.applicationInfo.category = category;
        pack.applicationInfo.flags = flags;
        pack.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        ActivityInfo main = new ActivityInfo();
        main.name = pkg + ".Main";
        main.packageName = pkg;
        main.applicationInfo = pack.applicationInfo;
        shadowOf(app().getPackageManager()).installPackage(pack);
        shadowOf(app().getPackageManager()).addOrUpdateActivity(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, main.name), filter);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootServiceCleansOnUnlockAndRunsPeriodicCleanUntilScreenOff() throws Exception {
        // held is measured before cleaning so the toast and the stored figure can be compared with
        // it.
        int pid = realPid();
        am().setProcesses(Arrays.asList(proc("com.example.bg", pid, BG)));
        long held = MemoryUtils.getProcessMemory(pid);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the service start, so the test builds the service and runs
        // startCommand itself before the screen broadcasts follow.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenOnOffService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ScreenOnOffService.class, service).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        // getBackgroundPackage is the last package passed to killBackgroundProcesses.
        assertEquals("com.example.bg", am().getBackgroundPackage());
        // The size uses the same formatter with 0 decimal places.
        assertEquals("Cleaned " + FileUtils.toReadableFileSize(held, 0, true) + " of memory",
                ShadowToast.getTextOfLatestToast());
        ScheduledAlarm periodic = alarm(PKG + "PERIODIC_CLEAN");
        // 5 × 60 × 1000 = 300000 ms between periodic cleans.
        assertEquals(5 * 60 * 1000, periodic.interval);
        assertNotNull(alarm(PKG + "OBSERVE_RUNNING_APP"));

        am().setProcesses(Arrays.asList(proc("com.example.later", pid, BG)));
        // Firing the PendingIntent directly stands for the alarm going off; the second clean makes
        // the toast count 2.
        periodic.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.later", am().getBackgroundPackage());
        assertEquals(2, ShadowToast.shownToastCount());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarm(PKG + "PERIODIC_CLEAN"));
        assertNull(alarm(PKG + "OBSERVE_RUNNING_APP"));
        // The stored background memory must be within 10% of held; for example, a held of 1000000
        // accepts 900000 to 1100000.
        assertEquals(held, NCleaner.sharedPref.getLong(MemoryUtils.KEY_BG_PROC_MEM, -1), held / 10);
    }

    @Test
    public void unlockCleansAtMostOnceInThreeSecondsAndToastsOnlyWhenAsked() throws Exception {
        am().setProcesses(Arrays.asList(proc("com.example.bg", realPid(), BG)));
        // A last clean 1000 ms ago is inside the 3 s window, so nothing is killed. The next step
        // uses 3100 ms, which is past the window and cleans, and ToastOnClean false keeps the
        // toast count at 0.
        NCleaner.sharedPref.edit().putBoolean("ToastOnClean", false)
                .putLong(PKG + "LAST_MEM_CLEAN", System.currentTimeMillis() - 1000).commit();
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertNull(am().getBackgroundPackage());

        NCleaner.sharedPref.edit().putLong(PKG + "LAST_MEM_CLEAN", System.currentTimeMillis() - 3100).commit();
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals("com.example.bg", am().getBackgroundPackage());
        assertEquals(0, ShadowToast.shownToastCount());

        // nothing at all before the terms are accepted, nor without ScreenOnClean
        NCleaner.sharedPref.edit().putBoolean("isAccessTerm", false).putLong(PKG + "LAST_MEM_CLEAN", 0).commit();
        am().setProcesses(Arrays.asList(proc("com.example.next", realPid(), BG)));
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        NCleaner.sharedPref.edit().putBoolean("isAccessTerm", true).putBoolean("ScreenOnClean", false).commit();
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals("com.example.bg", am().getBackgroundPackage());
    }

    @Test
    public void observerAlarmKeepsCategoriesOfNewlyInstalledApps() throws Exception {
        NCleaner.sharedPref.edit().putBoolean("ScreenOnClean", false).commit();
        // With ScreenOnClean off, unlock still schedules the observer alarm that is fired below.
        new ScreenStateReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // Installed after the unlock, so the app is new when the observer runs.
        install("com.example.newgame", ApplicationInfo.CATEGORY_GAME, 0);

        alarm(PKG + "OBSERVE_RUNNING_APP").operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PackageUtils.isGame(AppCategoryDAO.getInstance().getCategoryList().get("com.example.newgame")));
    }

    @Test
    public void instrumentAlarmRecordsThePlayOnceTheGameEnds() throws Exception {
        install("com.example.game", ApplicationInfo.CATEGORY_GAME, 0);
        int pid = realPid();
        am().setProcesses(Arrays.asList(proc("com.example.game", pid,
                android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        long before = System.currentTimeMillis();
        // startApp schedules INSTRUMENT from a background thread. The test polls up to 100 × 100
        // ms, about 10 s.
        ShortcutActivity.startApp(app, "com.example.game", true);
        ScheduledAlarm instrument = null;
        for (int i = 0; i < 100 && instrument == null; i++) {
            Thread.sleep(100);
            instrument = alarm(PKG + "INSTRUMENT");
        }
        // The alarm carries the game's pid in the com.naver.android.guanjie.pid extra.
        assertEquals(pid, shadowOf(instrument.operation).getSavedIntent().getIntExtra("com.naver.android.guanjie.pid", 0));

        // While the pid is still listed, firing keeps the alarm and records nothing.
        instrument.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(PKG + "INSTRUMENT"));
        assertTrue(GameHistoryDAO.getInstance().getHistoryList().isEmpty());

        // With no process left, firing cancels the alarm and writes one play whose start is not
        // before the test began and whose end is not before its start.
        am().setProcesses(Collections.<android.app.ActivityManager.RunningAppProcessInfo>emptyList());
        instrument.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarm(PKG + "INSTRUMENT"));
        GameHistoryDAO.GameHistory play = GameHistoryDAO.getInstance().getHistoryList().get(0);
        assertEquals("com.example.game", play.getPkgName());
        assertTrue(play.getStartTime() >= before && play.getEndTime() >= play.getStartTime());
    }
}
