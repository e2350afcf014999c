package com.naver.android.guanjie.storage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.data.CacheDataParserThread;
import com.naver.android.guanjie.ui.ViewPagerActivity;
import com.naver.android.guanjie.ui.storage.CapacityFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test support for the storage page: files, installed apps, the main screen, waiting for its threads. */
class Storage {

    static File ext() {
        return Environment.getExternalStorageDirectory();
    }

    /** A file of exactly size bytes under external storage (sparse, so large ones are cheap). */
    static File file(String relPath, long size) throws Exception {
        File f = new File(ext(), relPath);
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(NCleaner.context.getPackageManager()).installPackage(info);
    }

    /** The main screen openMain opened. */
    static ActivityController<ViewPagerActivity> main;

    /** The app's start work the splash does, then the main screen; returns its storage page once the scan is over. */
    static CapacityFragment openMain() throws Exception {
        forgetPage();
        new CacheDataParserThread().run();
        main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        CapacityFragment page = ViewPagerActivity.globalCF;
        // Scan over and ring animation over: the clean button is enabled.
        settle(() -> (Boolean) call(page.getView().findViewById(com.naver.android.guanjie.R.id.view), "getTouchStatus"));
        return page;
    }

    /** The storage page is kept for the process; a test's screen must not be handed to the next test. */
    static void forgetPage() throws Exception {
        set(CapacityFragment.class, null, "fragmentFirst", null);
        ViewPagerActivity.globalCF = null;
    }

    /** Runs the main looper while background threads work, until done is true and nothing is left to run. */
    static void settle(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call() && !busy()) {
                // What ran last on the main thread may have started another animation.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (!busy())
                    return;
            }
            Thread.sleep(20);
        }
        assertTrue("storage page did not settle", false);
    }

    /** A worker of the page or an animation thread of its views is still running. */
    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (!t.getKey().isAlive())
                continue;
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("com.naver.android.guanjie.ui.storage."))
                    return true;
            }
        }
        return false;
    }

    static Object call(Object target, String name) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static void settle() throws Exception {
        settle(() -> true);
    }

    /** The row at a flat position of the list (group and child rows counted in order). */
    static View row(ExpandableListView list, int flatPos) throws Exception {
        settle();
        return list.getChildAt(flatPos - list.getFirstVisiblePosition());
    }

    static void clickRow(ExpandableListView list, int flatPos) throws Exception {
        list.performItemClick(row(list, flatPos), flatPos, list.getItemIdAtPosition(flatPos));
        settle();
    }

    /** A press and release at (x, y) of the view. */
    static void tap(View v, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A vertical drag on the view from fromY to toY in 20 px steps, the screen laid out between moves. */
    static void drag(View v, float fromY, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        float step = Math.signum(toY - fromY) * 20;
        for (float y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 10, y, 0));
            settle();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
        settle();
    }

    /** Draws the ring once (as the screen would) and taps its clean button. */
    static void tapCleanButton(CapacityFragment page) throws Exception {
        View ring = find(page, com.naver.android.guanjie.R.id.view);
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF button = (RectF) call(ring, "getRoundRect");
        tap(ring, button.centerX(), button.centerY());
    }

    static <T extends View> T find(CapacityFragment page, int id) {
        return page.getView().findViewById(id);
    }
}
