/*
 * Robolectric tests of the app's start path, each driving real activities and checking where they
 * lead. They cover the splash screen's timed choice between the welcome pages and the main screen,
 * made by the stored isAccessTerm flag. They also cover the welcome pager's button image, its
 * corner tap and terms acceptance, and the terms page reloading after recreation. The rest check
 * the one-time shortcut offer, the main screen's two pages and its menu, and the network state on
 * a device without mobile data. State is shared through NCleaner.sharedPref, and the tests advance
 * the main looper by hand wherever posted work must run before a check.
 */
package com.naver.android.guanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.naver.android.guanjie.ui.SplashActivity;
import com.naver.android.guanjie.ui.ViewPagerActivity;
import com.naver.android.guanjie.ui.WelcomeActivity;
import com.naver.android.guanjie.ui.memory.MemoryFragment;
import com.naver.android.guanjie.ui.optimize.GameAppOptActivity;
import com.naver.android.guanjie.ui.settings.SettingActivity;
import com.naver.android.guanjie.ui.storage.CapacityFragment;
import com.naver.android.guanjie.util.CollectLog;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Shows that the route is timed: nothing has started after 1400 ms, but after 200 ms more the
     * splash has finished itself and started the next screen. The route therefore fires between
     * 1400 and 1600 ms after setup, and its intent is returned.
     */
    private static Intent routeFromSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashRoutesByAcceptedTerms() {
        // With no isAccessTerm stored the splash opens the welcome pages; once the flag is stored
        // true, a second splash goes straight to the main screen.
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());
        NCleaner.sharedPref.edit().putBoolean("isAccessTerm", true).commit();
        assertEquals(ViewPagerActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void welcomePagesButtonsAndTerms() {
        // Marks the first launch as done so the one-time shortcut dialog, tested separately, does
        // not open over the pager.
        NCleaner.sharedPref.edit().putBoolean("isFirstLaunch", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.mPager;
        // Indexes 0 to 4 are image pages and 5 is the terms page, as the checks below use them.
        assertEquals(6, pager.getAdapter().getCount());
        ImageView button = (ImageView) welcome.findViewById(R.id.welcome_btn);

        // The last image page turns "skip" into "start".
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, button.getVisibility());
        // getCreatedFromResId tells which drawable resource the button is showing now.
        assertEquals(R.drawable.btn_welcome_start, shadowOf(button.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(3, false);
        assertEquals(R.drawable.btn_welcome_skip, shadowOf(button.getDrawable()).getCreatedFromResId());

        // A tap on the top-right area jumps to the terms page, which hides the button.
        pager.setCurrentItem(0, false);
        // Taps 5 px from the right edge and 5 px from the top; it must land on page 5.
        tap(pager, pager.getWidth() - 5, 5);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, button.getVisibility());

        // A tap elsewhere does not.
        pager.setCurrentItem(0, false);
        // Taps at the left edge, halfway down, outside the corner area.
        tap(pager, 5, pager.getHeight() / 2);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(5, false);
        // Runs the work the page change posted to the main looper before the agree button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.access_term_agree).performClick();
        // Agreeing stores the same flag the splash routes by, starts the main screen and finishes
        // the welcome screen.
        assertTrue(NCleaner.sharedPref.getBoolean("isAccessTerm", false));
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void termsPageLoadsAfterRecreation() {
        NCleaner.sharedPref.edit().putBoolean("isFirstLaunch", false).commit();
        // Going to page 5 and then back to 4 leaves the pager on the last image page for the first
        // recreate.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().mPager.setCurrentItem(5, false);
        welcome.get().mPager.setCurrentItem(4, false);
        // Two passes: the first recreate starts from page 4, and the second starts from page 5,
        // where the first pass left the pager.
        for (int i = 0; i < 2; i++) {
            // Recreated first on the last image page, which blanks the terms page, then on the terms
            // page itself.
            welcome.recreate();
            welcome.get().mPager.setCurrentItem(5, false);
            shadowOf(Looper.getMainLooper()).idle();
            WebView terms = (WebView) welcome.get().findViewById(R.id.access_term_web);
            // getLastLoadedUrl records the last loadUrl call, so the check needs no network.
            assertEquals(welcome.get().getString(R.string.access_url), shadowOf(terms).getLastLoadedUrl());
        }
    }

    /**
     * Sends DOWN and then UP 50 ms later at the same point with the same down time t, which the
     * view handles as one tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void firstLaunchOffersTheShortcutOnce() {
        // No isFirstLaunch is stored, so setup must show the shortcut AlertDialog and store the
        // flag false, which lets the offer appear only once.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(NCleaner.sharedPref.getBoolean("isFirstLaunch", true));

        // The positive button adds a launcher shortcut titled with the app name; hasShortcut
        // checks for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasShortcut(NCleaner.context.getString(R.string.app_name)));
    }

    static boolean hasShortcut(String title) {
        // Queries the favorites table of the provider under LauncherHost.AUTHORITY for rows with
        // this title.
        Cursor c = NCleaner.context.getContentResolver().query(Uri.parse("content://" + standin.LauncherHost.AUTHORITY + "/favorites"),
                null, "title=?", new String[]{title}, null);
        try {
            return c.getCount() > 0;
        } finally {
            // Closing in finally releases the cursor even if counting throws.
            c.close();
        }
    }

    @Test
    public void mainScreenPagesAndMenu() {
        ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Two pages: CapacityFragment first and MemoryFragment second.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof CapacityFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof MemoryFragment);

        // Menu list position i must start targets[i], so this array follows the menu's item order.
        Class<?>[] targets = {SettingActivity.class, GameAppOptActivity.class, NaverNoticeArchiveActivity.class};
        for (int i = 0; i < targets.length; i++) {
            ((ImageButton) main.findViewById(R.id.menuBtn)).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = (ListView) popup.getContentView().findViewById(R.id.menuListView);
            // Makes the ListView create its item views so that performItemClick has a row at
            // position i.
            shadowOf(list).populateItems();
            shadowOf(list).performItemClick(i);
            String started = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
            assertEquals(targets[i].getName(), started);
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void networkStateOnADeviceWithoutMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) NCleaner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry means the device has no mobile network at all, while Wi-Fi is connected;
        // getNetworkState must then give 0.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, CollectLog.getNetworkState(NCleaner.context));
    }
}
