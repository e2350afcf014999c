/*
 * Robolectric test of the game optimizer screen over three installed apps, two of them games. It
 * checks that the help screen opens on the first visit only and that the grid lists only the
 * games. The folder button must keep a single launcher shortcut and open the info screen with the
 * game list. The other-apps button must pass only the non-game.
 */
package com.naver.android.guanjie.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.optimize.GameAppOptActivity;
import com.naver.android.guanjie.ui.optimize.GameHelpActivity;
import com.naver.android.guanjie.ui.optimize.GameInfoActivity;
import com.naver.android.guanjie.ui.optimize.OtherAppOptActivity;
import com.naver.android.guanjie.ui.optimize.UserAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAppOptTest {

    @Test
    public void gameFolderShortcutAndOtherApps() {
        // The third argument marks Racer and Puzzle as games and Notes as not.
        Games.install("com.test.racer", "Racer", true, 1000);
        Games.install("com.test.puzzle", "Puzzle", true, 2000);
        Games.install("com.test.notes", "Notes", false, 3000);

        GameAppOptActivity act = Robolectric.buildActivity(GameAppOptActivity.class).setup().get();
        // The first visit opens the help screen at once.
        assertEquals(GameHelpActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ((GridView) act.findViewById(R.id.gameGridView)).getAdapter().getCount());

        act.findViewById(R.id.gameFolderBtn).performClick();
        List<String> rows = Games.favorites();
        assertEquals(1, rows.size());
        // Each favorites row is a string; the shortcut row starts with its title and carries
        // OPEN_GAME_FOLDER, and the row itself is the failure message.
        assertTrue(rows.get(0), rows.get(0).startsWith("Game Folder|") && rows.get(0).contains("OPEN_GAME_FOLDER"));

        Intent info = shadowOf(act).getNextStartedActivity();
        ArrayList<UserAppInfo> games = info.getParcelableArrayListExtra("gameList");
        assertEquals(2, games.size());
        // The info screen is built from the same intent, so its title reads from the passed
        // gameList: one label plus "and 1 more" for two games.
        GameInfoActivity infoAct = Robolectric.buildActivity(GameInfoActivity.class, info).setup().get();
        assertEquals("Puzzle and 1 more", ((TextView) infoAct.findViewById(R.id.textTitle)).getText().toString());

        // a second folder replaces the first
        act.findViewById(R.id.gameFolderBtn).performClick();
        assertEquals(1, Games.favorites().size());
        // Takes the info screen that the second click started, so the next read gets the
        // other-apps intent.
        shadowOf(act).getNextStartedActivity();

        act.findViewById(R.id.otherAppBtn).performClick();
        Intent other = shadowOf(act).getNextStartedActivity();
        assertEquals(OtherAppOptActivity.class.getName(), other.getComponent().getClassName());
        ArrayList<UserAppInfo> apps = other.getParcelableArrayListExtra("appList");
        assertEquals(1, apps.size());
        assertEquals("com.test.notes", apps.get(0).getPkgNm());

        // help only on the first visit
        GameAppOptActivity again = Robolectric.buildActivity(GameAppOptActivity.class).setup().get();
        // A second activity starts nothing because help was already shown.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
