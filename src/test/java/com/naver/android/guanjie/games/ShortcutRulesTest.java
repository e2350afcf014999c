package com.naver.android.guanjie.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.optimize.GameInfoActivity;
import com.naver.android.guanjie.ui.optimize.ShortcutActivity;
import com.naver.android.guanjie.ui.optimize.UserAppInfo;
import com.naver.android.guanjie.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutRulesTest {

    static void legacyShortcut(String pkg, boolean game) {
        Intent target = new Intent(NCleaner.context, ShortcutActivity.class).setAction(SystemUtils.APP_ACTION)
                .putExtra("pkgNm", pkg).putExtra("bGame", game);
        NCleaner.context.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Cleaner Shortcut"));
    }

    @Test
    public void reShortcutKeepsPackageAndGameFlag() {
        Games.install("com.test.racer", "Racer", true, 1000);
        Games.install("com.test.notes", "Notes", false, 2000);
        legacyShortcut("com.test.racer", true);
        legacyShortcut("com.test.notes", false);
        legacyShortcut("com.test.gone", true);
        assertEquals(3, Games.favorites().size());

        SystemUtils.reShortcutExecute(NCleaner.context, SystemUtils.APP_ACTION, true);
        List<String> rows = Games.favorites();
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Racer|") && rows.get(0).contains("S.pkgNm=com.test.racer;")
                && rows.get(0).contains("B.bGame=true;"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Notes|") && rows.get(1).contains("S.pkgNm=com.test.notes;")
                && rows.get(1).contains("B.bGame=false;"));
    }

    @Test
    public void queriesAnswerFromTheFavorites() {
        Games.install("com.test.racer", "Racer", true, 1000);
        assertFalse(SystemUtils.isFolderShortcutInstalled(NCleaner.context, "OPEN_GAME_FOLDER"));
        SystemUtils.addGameFolderShortcut(NCleaner.context, null);
        SystemUtils.addOneAppShortcut(NCleaner.context, "com.test.racer", "Racer", true);
        Games.idle();
        assertTrue(SystemUtils.isFolderShortcutInstalled(NCleaner.context, "OPEN_GAME_FOLDER"));
        assertTrue(SystemUtils.isAppShortcutInstalled(NCleaner.context, "com.test.racer", SystemUtils.APP_ACTION));
        assertFalse(SystemUtils.isAppShortcutInstalled(NCleaner.context, "com.test.other", SystemUtils.APP_ACTION));

        // the title must match exactly
        assertFalse(SystemUtils.delExistShortcut(NCleaner.context, "com.test.racer", "Race"));
        assertTrue(SystemUtils.delExistShortcut(NCleaner.context, "com.test.racer", "Racer"));
        assertEquals(1, Games.favorites().size());
        SystemUtils.addOneAppShortcut(NCleaner.context, "com.test.racer", "Racer", true);
        Games.idle();
        assertTrue(SystemUtils.delReceiverShortcut(NCleaner.context, "com.test.racer"));
        List<String> rows = Games.favorites();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Game Folder|"));
    }

    static String infoTitle(UserAppInfo... games) {
        Intent intent = new Intent(NCleaner.context, GameInfoActivity.class)
                .putParcelableArrayListExtra("gameList", new ArrayList<UserAppInfo>(Arrays.asList(games)));
        GameInfoActivity act = Robolectric.buildActivity(GameInfoActivity.class, intent).setup().get();
        return ((TextView) act.findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void gameInfoCountText() {
        Games.install("com.test.racer", "Racer", true, 1000);
        assertEquals(NCleaner.context.getString(R.string.no_game1), infoTitle());
        assertEquals("Racer", infoTitle(new UserAppInfo("com.test.racer", "Racer", 0, "GAME", 1)));
        // "null" packages and recommendations are not counted; icons that fail still are
        assertEquals("Racer Pro and 2 more", infoTitle(
                new UserAppInfo("com.test.racer", "Racer\nPro", 0, "GAME", 1),
                new UserAppInfo("null", "More", 0, "GAME", 1),
                new UserAppInfo("com.test.tips", "Tips", 0, "recommend", 1),
                new UserAppInfo("com.test.gone1", "Gone", 0, "GAME", 1),
                new UserAppInfo("com.test.gone2", "Gone", 0, "GAME", 1)));
    }
}
