/*
 * Drives OtherAppOptActivity with four apps, one of which the test never installs. It checks the
 * grid's order under each sort menu item and that a tap adds a one-app launcher shortcut with a
 * dialog that can be switched off. It also checks that a later visit badges apps that already have
 * shortcuts and launches the app on a tap, and that a reload after resume changes the shown order
 * only once the main looper runs. open, labels, sort and badge read and drive the activity's
 * views.
 */
package com.naver.android.guanjie.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.optimize.GameDialog;
import com.naver.android.guanjie.ui.optimize.OtherAppOptActivity;
import com.naver.android.guanjie.ui.optimize.OtherHelpActivity;
import com.naver.android.guanjie.ui.optimize.UserAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherAppOptTest {

    /**
     * The install times 1000, 3000, 4000 and 2000 drive the date sorts. setup runs create, start
     * and resume. The grid gets its adapter only after later work, so waitFor idles the looper
     * until it is set.
     */
    static ActivityController<OtherAppOptActivity> open() throws Exception {
        ArrayList<UserAppInfo> apps = new ArrayList<UserAppInfo>();
        apps.add(new UserAppInfo("com.test.browser", "Browser", 0, "UNDEFINED", 1000));
        apps.add(new UserAppInfo("com.test.camera", "Camera", 0, "UNDEFINED", 3000));
        apps.add(new UserAppInfo("com.test.gone", "Gone", 0, "UNDEFINED", 4000));
        apps.add(new UserAppInfo("com.test.alarm", "Alarm", 0, "UNDEFINED", 2000));
        Intent intent = new Intent(NCleaner.context, OtherAppOptActivity.class).putParcelableArrayListExtra("appList", apps);
        final ActivityController<OtherAppOptActivity> c = Robolectric.buildActivity(OtherAppOptActivity.class, intent).setup();
        Games.waitFor(() -> ((GridView) c.get().findViewById(R.id.gridView)).getAdapter() != null);
        return c;
    }

    /**
     * Reads the adapter's UserAppInfo items in display order.
     */
    static List<String> labels(OtherAppOptActivity act) {
        GridView grid = (GridView) act.findViewById(R.id.gridView);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((UserAppInfo) grid.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    /**
     * rightBtn opens a popup. Its menu row menuPos is clicked, with the position also passed as
     * the id.
     */
    static void sort(OtherAppOptActivity act, int menuPos) {
        act.findViewById(R.id.rightBtn).performClick();
        Application app = (Application) NCleaner.context;
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menuListView);
        menu.performItemClick(null, menuPos, menuPos);
    }

    /**
     * Builds a fresh item view with no convertView and reports whether its smallImage badge is
     * visible.
     */
    static boolean badge(OtherAppOptActivity act, int pos) {
        GridView grid = (GridView) act.findViewById(R.id.gridView);
        View item = grid.getAdapter().getView(pos, null, grid);
        return item.findViewById(R.id.smallImage).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sortShortcutDialogAndBadge() throws Exception {
        Games.install("com.test.browser", "Browser", false, 1000);
        // The styled label still has to compare as plain "Camera" in labels and in the grid text
        // checked near the end.
        Games.install("com.test.camera", Html.fromHtml("<b>Camera</b>"), false, 3000);
        Games.install("com.test.alarm", "Alarm", false, 2000);

        final OtherAppOptActivity act = open().get();
        // Only the first visit opens the help screen; the second visit below starts nothing.
        assertEquals(OtherHelpActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // newest first, the uninstalled app dropped
        assertEquals(Arrays.asList("Camera", "Alarm", "Browser"), labels(act));
        // Menu 0 gives A–Z order. Menu 1 orders by install time ascending (Browser 1000, Alarm
        // 2000, Camera 3000). Menu 2 returns to newest first.
        sort(act, 0);
        assertEquals(Arrays.asList("Alarm", "Browser", "Camera"), labels(act));
        sort(act, 1);
        assertEquals(Arrays.asList("Browser", "Alarm", "Camera"), labels(act));
        sort(act, 2);
        assertEquals(Arrays.asList("Camera", "Alarm", "Browser"), labels(act));

        // a tap makes the one-app shortcut and shows the dialog
        GridView grid = (GridView) act.findViewById(R.id.gridView);
        // After sort 2, position 0 is Camera.
        grid.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameDialog && dialog.isShowing());
        // The shortcut row reaches the provider asynchronously, so the test polls for it.
        Games.waitFor(() -> Games.favorites().size() == 1);
        String row = Games.favorites().get(0);
        assertTrue(row, row.startsWith("Camera|") && row.contains("StartOneApp") && row.contains("pkgNm=com.test.camera"));
        assertTrue(badge(act, 0));

        // "do not show again": the next shortcut comes without a dialog
        dialog.findViewById(R.id.dialogNotShowBtn).performClick();
        assertTrue(NCleaner.sharedPref.getBoolean("isShortCutDialogView", false));
        // Position 2 is Browser. The latest dialog staying the same instance proves that no new
        // dialog was shown.
        grid.performItemClick(null, 2, 2);
        Games.waitFor(() -> Games.favorites().size() == 2);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // a new visit shows the badges from the launcher and a tap starts the app
        ActivityController<OtherAppOptActivity> visit = open();
        final OtherAppOptActivity again = visit.get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        // Badges come from the launcher rows, Camera at 0 and Browser at 2, and appear
        // asynchronously. Alarm at 1 has no shortcut.
        Games.waitFor(() -> badge(again, 0) && badge(again, 2));
        assertTrue(!badge(again, 1));
        ((GridView) again.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The launch is recorded on the application context, and a tap on an already badged app
        // adds no third row.
        Intent started = shadowOf((Application) NCleaner.context).getNextStartedActivity();
        assertEquals("com.test.camera", started.getComponent().getPackageName());
        assertEquals(2, Games.favorites().size());
        assertEquals("Camera", ((TextView) ((GridView) again.findViewById(R.id.gridView)).getAdapter()
                .getView(0, null, null).findViewById(R.id.gridText)).getText().toString());

        // back after a pause: the reload reorders the list the grid shows on the main thread only
        sort(again, 0);
        visit.pause().resume();
        // Reads the private field optimizeThread by reflection, so renaming that field breaks this
        // test.
        Field reload = OtherAppOptActivity.class.getDeclaredField("optimizeThread");
        reload.setAccessible(true);
        ((Thread) reload.get(again)).join(5000);
        assertEquals(Arrays.asList("Alarm", "Browser", "Camera"), labels(again));
        Games.idle();
        assertEquals(Arrays.asList("Camera", "Alarm", "Browser"), labels(again));
    }
}
