/*
 * Helpers shared by the game tests. install registers a launchable app in Robolectric's package
 * manager. favorites reads back the rows that shortcut code wrote to the launcher's favorites
 * provider. idle, waitFor and joinGameStarts keep the test thread in step with main-looper posts
 * and with background threads, so assertions see finished work and no thread from one test runs
 * into the next.
 */
package com.naver.android.guanjie.games;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.ui.optimize.ShortcutActivity;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Installs apps and reads the launcher's favorites for the game tests. */
final class Games {

    /**
     * Sets the first install time, the game or productivity category, FLAG_INSTALLED and enabled.
     * It also adds a Main activity with a MAIN/LAUNCHER filter so a launch intent can be resolved,
     * and a solid 48x48 icon that is red for games and blue otherwise. label is a CharSequence, so
     * a caller can pass styled text.
     */
    static void install(String pkg, CharSequence label, boolean game, long installTime) {
        ShadowPackageManager spm = shadowOf(NCleaner.context.getPackageManager());
        PackageInfo pack = new PackageInfo();
        pack.packageName = pkg;
        pack.firstInstallTime = installTime;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pkg;
        pack.applicationInfo.nonLocalizedLabel = label;
        pack.applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_PRODUCTIVITY;
        pack.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        pack.applicationInfo.enabled = true;
        spm.installPackage(pack);
        // For example, "com.test.racer" gets the activity "com.test.racer.Main".
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(game ? 0xFFE53935 : 0xFF1E88E5);
        spm.setApplicationIcon(pkg, new BitmapDrawable(NCleaner.res, icon));
    }

    /** "title|intent" of every favorites row of the launcher stand-in. */
    static List<String> favorites() {
        // Idling first lets pending main-thread posts run before the provider is read.
        idle();
        List<String> rows = new ArrayList<String>();
        Cursor c = NCleaner.context.getContentResolver().query(
                Uri.parse("content://com.android.launcher3.settings/favorites"), null, null, null, null);
        // Each row becomes "title|intent", for example "Camera|<intent uri>".
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("intent")));
        }
        c.close();
        return rows;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the thread ShortcutActivity.startApp leaves behind (it sets the play alarm) end before the next test. */
    static void joinGameStarts() throws InterruptedException {
        // A prefix match also catches ShortcutActivity's nested and anonymous classes. Each
        // matching thread is joined for up to 10 s, and break stops at its first matching frame.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith(ShortcutActivity.class.getName())) {
                    t.getKey().join(10000);
                    break;
                }
            }
        }
    }

    /** Idles the main looper until done answers true (background threads post to it). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 rounds of an idle plus a 50 ms sleep give about 10 s before the AssertionError. done
        // is checked right after each idle, so results that background threads post to the main
        // looper count.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
