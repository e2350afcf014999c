/*
 * Tests memory cleaning against real operating system processes. realPid spawns `sleep 300` so
 * MemoryUtils.getProcessMemory reads real sizes, and ShadowActivityManager lists fake
 * RunningAppProcessInfo entries carrying that pid. The tests check that MemoryFragment's WaveView
 * shows the usage percentage, cleans on a tap with a toast and keeps a single drawing thread
 * across lifecycle changes. They also check which processes killAllBackgroundProcess spares.
 * Spawned processes are destroyed in @After, and BackgroundCleanTest shares these helpers.
 */
package com.naver.android.guanjie.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.db.ExcludeDAO;
import com.naver.android.guanjie.db.ExcludeUserDAO;
import com.naver.android.guanjie.ui.memory.MemoryFragment;
import com.naver.android.guanjie.ui.memory.WaveView;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.MemoryUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemoryCleanTest {

    /**
     * Cached importance is what these tests treat as a background process.
     */
    static final int BG = RunningAppProcessInfo.IMPORTANCE_CACHED;
    /**
     * Static, so processes spawned from any test class are destroyed by whichever stopProcesses
     * runs.
     */
    static final ArrayList<Process> started = new ArrayList<Process>();

    /** A real process of this machine standing in for a device app's process. */
    public static int realPid() throws Exception {
        // Reading /proc requires a Linux host. The wait ends at the 5 s deadline even if the "S"
        // state never shows, and the 100 ms pause follows either way.
        Process p = new ProcessBuilder("sleep", "300").start();
        started.add(p);
        // once it sleeps its memory stays put
        java.nio.file.Path stat = java.nio.file.Paths.get("/proc/" + p.pid() + "/stat");
        long deadline = System.currentTimeMillis() + 5000;
        while (!new String(java.nio.file.Files.readAllBytes(stat)).contains("(sleep) S")
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        return (int) p.pid();
    }

    public static RunningAppProcessInfo proc(String pkg, int pid, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        info.importance = importance;
        return info;
    }

    public static ShadowActivityManager am() {
        return shadowOf((ActivityManager) NCleaner.context.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /**
     * Replaces the system and user exclude lists with one package each.
     */
    public static void exclude(String system, String user) {
        ExcludeDAO.getInstatnce().UpdateExcludeList(new ArrayList<String>(Arrays.asList(system)));
        ExcludeUserDAO.getInstatnce().UpdateExcludeList(new ArrayList<String>(Arrays.asList(user)));
    }

    @After
    public void stopProcesses() {
        for (Process p : started) {
            p.destroy();
        }
        started.clear();
    }

    @Test
    public void memoryPageShowsUsageCleansOnTapAndKeepsOneThread() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4000 MiB total with 1000 MiB available gives 3000/4000 used, the "75%" that is drawn as
        // the canvas's first text.
        info.totalMem = 4000L << 20;
        info.availMem = 1000L << 20;
        am().setMemoryInfo(info);
        int pid = realPid();
        am().setProcesses(Arrays.asList(proc("com.example.bg", pid, BG)));

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MemoryFragment.newInstance()).commit();
        // Running pending transactions and idling lets the fragment's views attach and lay out
        // before the WaveView is measured and drawn.
        host.get().getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        WaveView wave = findWave(host.get().getWindow().getDecorView());
        Canvas shown = new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888));
        wave.draw(shown);
        assertEquals("75%", shadowOf(shown).getDrawnTextEvent(0).text);

        // Measured before the tap so the toast "<size> freed" can be predicted.
        long held = MemoryUtils.getProcessMemory(pid);
        wave.performClick();
        assertEquals("com.example.bg", am().getBackgroundPackage());
        assertEquals(FileUtils.toReadableFileSize(held, 0, true) + " freed", ShadowToast.getTextOfLatestToast());

        // mThread is static. After two pause/resume round trips exactly one WaveThread is alive,
        // and after destroy plus a 2 s join none is left.
        Thread first = WaveView.mThread;
        assertTrue(first.isAlive());
        host.pause().stop().start().resume();
        host.pause().resume();
        assertEquals(1, drawingThreads());
        assertTrue(WaveView.mThread.isAlive());
        host.pause().stop().destroy();
        WaveView.mThread.join(2000);
        assertEquals(0, drawingThreads());
    }

    /**
     * Depth-first search that returns the first WaveView found, or null.
     */
    static WaveView findWave(View v) {
        if (v instanceof WaveView) {
            return (WaveView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WaveView w = findWave(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    static int drawingThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof WaveView.WaveThread && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void cleanSparesThisAppExcludedAndForegroundApps() throws Exception {
        exclude("com.example.system", "com.example.user");
        int pid = realPid();
        // All five entries share one pid: this app, the two excluded packages, a foreground
        // process and a service-only process.
        am().setProcesses(Arrays.asList(
                proc(NCleaner.context.getPackageName(), pid, BG),
                proc("com.example.system", pid, BG),
                proc("com.example.user", pid, BG),
                proc("com.example.front", pid, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                proc("com.example.service", pid, RunningAppProcessInfo.IMPORTANCE_SERVICE)));
        // Without the flag nothing is eligible, so the freed total is 0 and no kill is made.
        assertEquals(0, MemoryUtils.killAllBackgroundProcess(false));
        assertNull(am().getBackgroundPackage());

        // before a game starts, processes that only run a service go too
        assertEquals(MemoryUtils.getProcessMemory(pid), MemoryUtils.killAllBackgroundProcess(true));
        assertEquals("com.example.service", am().getBackgroundPackage());
    }
}
