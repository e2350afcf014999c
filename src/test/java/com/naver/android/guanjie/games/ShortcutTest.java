/*
 * Launches ShortcutActivity through its pkgNm and bGame extras. An installed game is started and a
 * memory-freed toast follows. A game with no running process leaves exactly one waiting thread,
 * which ends when interrupted. An uninstalled package gets a dialog that removes its shortcut, and
 * adaptive icons still allow app and folder shortcuts. The @After join keeps threads that startApp
 * leaves behind from overlapping the next test.
 */
package com.naver.android.guanjie.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.optimize.GameDialog;
import com.naver.android.guanjie.ui.optimize.ShortcutActivity;
import com.naver.android.guanjie.ui.optimize.UserAppInfo;
import com.naver.android.guanjie.util.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /**
     * Builds the intent a launcher shortcut would carry.
     */
    static Intent shortcut(String pkg, boolean game) {
        return new Intent(NCleaner.context, ShortcutActivity.class).putExtra("pkgNm", pkg).putExtra("bGame", game);
    }

    @After
    public void gameStartsEnd() throws Exception {
        Games.joinGameStarts();
    }

    @Test
    public void installedGameStartsAndCleans() throws Exception {
        Games.install("com.test.racer", "Racer", true, 1000);
        // The fake process uses this JVM's real pid, so a memory lookup by pid finds real memory
        // and the freed figure cannot be 0. IMPORTANCE_CACHED marks it as a background process.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "com.test.racer", (int) ProcessHandle.current().pid(), new String[]{"com.test.racer"});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) NCleaner.context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(game));

        ShortcutActivity act = Robolectric.buildActivity(ShortcutActivity.class, shortcut("com.test.racer", true)).setup().get();
        // The activity finishes itself right after starting the game.
        assertTrue(act.isFinishing());
        assertEquals("com.test.racer", shadowOf((Application) NCleaner.context).getNextStartedActivity().getComponent().getPackageName());

        // The toast is posted from background work, so the test polls for it.
        Games.waitFor(() -> ShadowToast.getLatestToast() != null);
        String msg = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
        assertTrue(msg, msg.endsWith("of memory freed") && !msg.startsWith("0"));
    }

    @Test
    public void gameWithoutAProcessLeavesNoPollingThread() throws Exception {
        // No process list is set, so the game never shows a running process.
        Games.install("com.test.racer", "Racer", true, 1000);
        Robolectric.buildActivity(ShortcutActivity.class, shortcut("com.test.racer", true)).setup();
        Games.waitFor(() -> ShadowToast.getLatestToast() != null);
        // the game shows no process: its wait can be stopped
        int waiting = 0;
        // Any thread whose stack mentions ShortcutActivity counts, nested classes included. Each
        // is interrupted and must end within 5 s, and exactly one may exist.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(t.getStackTrace()).contains(ShortcutActivity.class.getName())) {
                waiting++;
                t.interrupt();
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
        assertEquals(1, waiting);
    }

    @Test
    public void uninstalledAppOffersToRemoveItsShortcut() throws Exception {
        // The shortcut is added for a package that is never installed; favorites then holds one
        // row.
        SystemUtils.addOneAppShortcut(NCleaner.context, "com.test.gone", "Gone", false);
        assertEquals(1, Games.favorites().size());

        ShortcutActivity act = Robolectric.buildActivity(ShortcutActivity.class, shortcut("com.test.gone", false)).setup().get();
        GameDialog dialog = (GameDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(NCleaner.context.getString(R.string.game_icon_delete_msg),
                ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        // OK deletes the row through the provider and finishes the activity.
        dialog.findViewById(R.id.dialogOkBtn).performClick();
        assertEquals(0, Games.favorites().size());
        assertTrue(act.isFinishing());
    }

    @Test
    public void adaptiveIconMakesAppAndFolderShortcuts() {
        Games.install("com.test.racer", "Racer", true, 1000);
        // Two colour layers make an icon that is not a BitmapDrawable, which both shortcut
        // builders must handle.
        shadowOf(NCleaner.context.getPackageManager()).setApplicationIcon("com.test.racer",
                new AdaptiveIconDrawable(new ColorDrawable(0xFFE53935), new ColorDrawable(0xFF1E88E5)));
        SystemUtils.addOneAppShortcut(NCleaner.context, "com.test.racer", "Racer", true);
        SystemUtils.addGameFolderShortcut(NCleaner.context,
                new ArrayList<UserAppInfo>(Arrays.asList(new UserAppInfo("com.test.racer", "Racer", 0, "GAME", 1000))));
        // One row for the app and one for the game folder.
        assertEquals(2, Games.favorites().size());
    }
}
