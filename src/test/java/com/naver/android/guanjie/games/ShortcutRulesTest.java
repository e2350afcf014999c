/*
 * Checks the title GameInfoActivity builds from its "gameList" extra. An empty list shows the
 * no_game1 string, and a single game shows its label. Otherwise the title is the first label
 * followed by "and N more", where a newline in the label becomes a space. Entries with the package
 * "null" or the category "recommend" are left out of the count, while uninstalled packages, whose
 * icons cannot load, are still counted.
 */
package com.naver.android.guanjie.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.optimize.GameInfoActivity;
import com.naver.android.guanjie.ui.optimize.UserAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShortcutRulesTest {

    /**
     * Wraps the varargs in an ArrayList extra, runs the activity through setup and returns the
     * text of textTitle.
     */
    static String infoTitle(UserAppInfo... games) {
        Intent intent = new Intent(NCleaner.context, GameInfoActivity.class)
                .putParcelableArrayListExtra("gameList", new ArrayList<UserAppInfo>(Arrays.asList(games)));
        GameInfoActivity act = Robolectric.buildActivity(GameInfoActivity.class, intent).setup().get();
        return ((TextView) act.findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void gameInfoCountText() {
        Games.install("com.test.racer", "Racer", true, 1000);
        // an adaptive icon, as most apps have now
        shadowOf(NCleaner.context.getPackageManager()).setApplicationIcon("com.test.racer",
                new AdaptiveIconDrawable(new ColorDrawable(0xFF43A047), new ColorDrawable(0xFFFFFFFF)));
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
