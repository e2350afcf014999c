/*
 * Robolectric tests of the game folder screen and its recommendations. open() builds
 * GameFolderViewPager and calls Games.idle before the grid is inspected. Tiles are identified by
 * their view tags, either package names or NON_PKG_ entries, and the saved order is read back from
 * the apporder file. The tests drive the DraggableGridView with raw touch events for taps,
 * long-press drags and swipes. They check launches, market links, the page indicator, the play
 * history and the recommendation list with its fetched icons.
 */
package com.naver.android.guanjie.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.db.GameHistoryDAO;
import com.naver.android.guanjie.ui.optimize.GameDialog;
import com.naver.android.guanjie.ui.optimize.GameFolderMyGameFragment;
import com.naver.android.guanjie.ui.optimize.GameFolderViewPager;
import com.naver.android.guanjie.ui.optimize.GameRecommendActivity;
import com.naver.android.guanjie.util.ui.DraggableGridView;
import com.naver.android.guanjie.util.ui.PageIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import standin.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameFolderTest {

    static File orderFile() {
        // The saved tile order, one tag per line, as read by order() and written by the first
        // test.
        return new File(NCleaner.context.getFilesDir(), "apporder");
    }

    static List<String> order() throws Exception {
        return Files.readAllLines(orderFile().toPath());
    }

    static GameFolderViewPager open() {
        GameFolderViewPager act = Robolectric.buildActivity(GameFolderViewPager.class).setup().get();
        // Lets the folder's pending work finish before the caller reads the grid.
        Games.idle();
        return act;
    }

    static DraggableGridView grid(Activity act) {
        return (DraggableGridView) act.findViewById(R.id.game_folder_gridview);
    }

    /**
     * Tags of the grid's children in child index order, the form the expected lists use.
     */
    static List<String> tags(DraggableGridView grid) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            tags.add((String) grid.getChildAt(i).getTag());
        }
        return tags;
    }

    /**
     * Each call builds a single event whose down time and event time are both now.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(DraggableGridView grid, int index) {
        View tile = grid.getChildAt(index);
        // x removes the grid's sideways scroll, so tiles on the second page can be tapped once the
        // grid has scrolled; y is not adjusted.
        float x = tile.getLeft() - grid.getScrollX() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
    }

    @After
    public void gameStartsEnd() throws Exception {
        Games.joinGameStarts();
    }

    @Test
    public void folderOrderRecommendationsTapsDragAndHistory() throws Exception {
        // Four games and one non-game; Gamma and Puzzle Garden are not in the saved order below,
        // so they count as new, and Puzzle Garden's larger last argument puts it first.
        Games.install("com.test.a", "Alpha", true, 1000);
        Games.install("com.test.b", "Beta", true, 2000);
        Games.install("com.test.c", "Gamma", true, 3000);
        Games.install("com.example.puzzle", "Puzzle Garden", true, 4000);
        Games.install("com.test.notes", "Notes", false, 5000);
        FileWriter w = new FileWriter(orderFile());
        // com.test.gone is not installed and must be dropped; NON_PKG_recomm0 is kept as tile 4.
        w.write("com.test.b\ncom.test.gone\nNON_PKG_recomm0\ncom.test.a\n");
        w.close();
        // Alpha played 5 minutes and Gamma 12 minutes, Gamma later, which the history check at the
        // end relies on.
        GameHistoryDAO.getInstance().addHistory("com.test.a", 1_000_000L, 1_000_000L + 5 * 60000);
        GameHistoryDAO.getInstance().addHistory("com.test.c", 9_000_000L, 9_000_000L + 12 * 60000);

        GameFolderViewPager act = open();
        DraggableGridView grid = grid(act);
        // new games first (newest first), then the saved order without the uninstalled; 8 of the
        // 9 recommended games not installed; the "more" tile
        List<String> expected = new ArrayList<String>(Arrays.asList("com.example.puzzle", "com.test.c", "com.test.b", "com.test.a"));
        // 4 games, 8 recommendations and the more tile make 13 tiles on two pages, which puts the
        // more tile at index 12.
        for (int i = 0; i < 8; i++) {
            expected.add("NON_PKG_recomm" + i);
        }
        expected.add("NON_PKG_more_exists");
        assertEquals(expected, tags(grid));
        // The screen rewrites apporder with every tile, the recommendations and the more tile
        // included.
        assertEquals(expected, order());
        assertEquals(2, grid.getPageCnt());
        // Tile 4 is NON_PKG_recomm0, yet it shows a game name instead of its tag.
        assertEquals("Rally Racer", ((TextView) grid.getChildAt(4).findViewById(R.id.gridText)).getText().toString());

        // a game starts through ShortcutActivity.startApp
        ActivityManager am = (ActivityManager) NCleaner.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists a running process for com.test.c with this JVM's own pid before the tap.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(
                "com.test.c", (int) ProcessHandle.current().pid(), new String[]{"com.test.c"})));
        tap(grid, 1);
        Application app = (Application) NCleaner.context;
        // The launch is read from the Application's shadow, not the activity's.
        assertEquals("com.test.c", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // a recommended game opens its market page
        tap(grid, 4);
        // The recommendation tile starts a market URI from the activity.
        assertEquals("market://details?id=com.example.rally", shadowOf(act).getNextStartedActivity().getDataString());

        // a long-press drag moves the first tile to the third slot and saves the order
        View first = grid.getChildAt(0), third = grid.getChildAt(2);
        touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5);
        // 1000 ms of idle time lets the long-press fire before the move, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(grid, MotionEvent.ACTION_MOVE, third.getLeft() + 10, third.getTop() + 10);
        touch(grid, MotionEvent.ACTION_UP, third.getLeft() + 10, third.getTop() + 10);
        // Moving Puzzle Garden from slot 0 to slot 2 shifts Gamma and Beta up one place, and
        // apporder is saved at once.
        assertEquals(Arrays.asList("com.test.c", "com.test.b", "com.example.puzzle", "com.test.a"), order().subList(0, 4));
        assertEquals("com.example.puzzle", grid.getChildAt(2).getTag());

        // a swipe turns the page and the indicator follows
        touch(grid, MotionEvent.ACTION_DOWN, grid.getWidth() * 0.8f, 10);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getWidth() * 0.5f, 10);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getWidth() * 0.2f, 10);
        touch(grid, MotionEvent.ACTION_UP, grid.getWidth() * 0.2f, 10);
        // Dragging from 80% to 20% of the width goes to the next page; the idle time and
        // computeScroll settle the scroll at one full grid width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        grid.computeScroll();
        assertEquals(grid.getWidth(), grid.getScrollX());
        // The indicator's private left field is read by reflection; a value near 1 means it
        // follows to page 1.
        Field left = GameFolderMyGameFragment.pageIndicatorView.getClass().getDeclaredField("left");
        left.setAccessible(true);
        assertEquals(1f, left.getFloat(GameFolderMyGameFragment.pageIndicatorView), 0.01f);

        // "more" opens the recommendations
        tap(grid, 12);
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(GameRecommendActivity.class.getName(), more.getComponent().getClassName());

        // page 0: the recorded plays, newest first
        ListView history = (ListView) act.findViewById(R.id.historyListView);
        assertEquals(2, history.getAdapter().getCount());
        // Gamma started later, so it is row 0, and its 12-minute play shows as a time ending in 12
        // min.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Gamma", ((TextView) row.findViewById(R.id.historyName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.historyTime)).getText().toString().endsWith("12 min"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recommendationListIconsAndMarket() throws Exception {
        // Clears the recorded requests so the icon request found below comes from this test.
        StandInServer.clear();
        open();
        GameRecommendActivity act = Robolectric.buildActivity(GameRecommendActivity.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.appListView);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Puzzle Garden", ((TextView) row.findViewById(R.id.appText)).getText().toString());
        // the icon is fetched from the server, shown and kept for the next time
        final ImageView icon = (ImageView) row.findViewById(R.id.appImage);
        // Waits until the row's ImageView gets a drawable, because the icon arrives after the row
        // is built.
        Games.waitFor(() -> icon.getDrawable() != null);
        // The request went to appdown.example, and the icon was cached as Recommend/2.png under
        // the files directory.
        assertFalse(StandInServer.find("appdown.example", "/app/MobileCleaner/recommend/2.png").isEmpty());
        assertTrue(new File(NCleaner.context.getFilesDir(), "Recommend/2.png").length() > 0);

        // A row click and the row's down button open the same market page.
        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.example.puzzle", shadowOf(act).getNextStartedActivity().getDataString());
        row.findViewById(R.id.downBtn).performClick();
        assertEquals("market://details?id=com.example.puzzle", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void styledLabelAndNewPagesAfterAPause() {
        // An Html-styled label must show as the plain text Alpha on the tile.
        Games.install("com.test.a", Html.fromHtml("<b>Alpha</b>"), true, 1000);
        ActivityController<GameFolderViewPager> folder = Robolectric.buildActivity(GameFolderViewPager.class).setup();
        Games.idle();
        assertEquals("Alpha", ((TextView) grid(folder.get()).getChildAt(0).findViewById(R.id.gridText)).getText().toString());
        // Copies the fragments before the pause; after resume, none of them may remain in the
        // fragment manager.
        List<Fragment> pages = new ArrayList<Fragment>(folder.get().getSupportFragmentManager().getFragments());
        folder.pause().resume();
        Games.idle();
        for (Fragment page : pages) {
            assertFalse(folder.get().getSupportFragmentManager().getFragments().contains(page));
        }
    }

    @Test
    public void noSavedOrderKeepsInstallOrderAndNoRecommendationsGiveTheEmptyDialog() throws Exception {
        Games.install("com.test.a", "Alpha", true, 1000);
        Games.install("com.test.b", "Beta", true, 2000);
        // a local list newer than the server's and empty
        File dir = new File(NCleaner.context.getFilesDir(), "Recommend");
        dir.mkdirs();
        // us.xml sits in the Recommend directory under the files directory, where the cached icons
        // also go.
        FileWriter w = new FileWriter(new File(dir, "us.xml"));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Recommend><version>99</version></Recommend>");
        w.close();
        DraggableGridView grid = grid(open());
        // With no apporder file the games keep install order, and the last tile is NON_PKG_more_no
        // instead of NON_PKG_more_exists.
        assertEquals(Arrays.asList("com.test.a", "com.test.b", "NON_PKG_more_no"), tags(grid));
        tap(grid, 2);
        // Tapping that tile shows a GameDialog with the empty-recommendation message, not the
        // recommendation screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameDialog);
        assertEquals(NCleaner.context.getString(R.string.game_recomm_empty_dialog_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
    }

    @Test
    public void indicatorFromALayoutElementWithoutItsTexts() throws Exception {
        XmlResourceParser layout = NCleaner.res.getLayout(R.layout.activity_game_folder);
        // Moves the parser to the root element's start tag so its attributes can be passed to the
        // view.
        while (layout.next() != XmlPullParser.START_TAG) {
        }
        // the layout's root element names neither left_text nor right_text
        PageIndicatorView indicator = new PageIndicatorView(open(), layout);
        indicator.setPageNum(2);
        indicator.measure(0, 0);
        assertTrue(indicator.getMeasuredWidth() > 0);
    }
}
