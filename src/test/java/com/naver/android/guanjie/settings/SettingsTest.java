/*
 * Robolectric tests that drive the settings screen and the screens it opens, checking the text
 * they show, the preferences and exclusion lists they save, and the periodic-clean alarm. Each
 * test follows the same chain: open settings, use tap to click a row and build the activity it
 * started from that same intent, act on that screen, then use back to hand its result to settings
 * and assert on what settings shows and stores. The shared settings field links the two helpers,
 * so it must be set (by open or a direct build) before back is used. Apps are installed and marked
 * excluded with helpers from the memory tests, and the exclusion lists are read back through
 * ExcludeUserDAO and PackageUtils.
 */
package com.naver.android.guanjie.settings;

import static com.naver.android.guanjie.memory.BackgroundCleanTest.install;
import static com.naver.android.guanjie.memory.MemoryCleanTest.exclude;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.AppItem;
import com.naver.android.guanjie.db.ExcludeUserDAO;
import com.naver.android.guanjie.ui.WebViewActivity;
import com.naver.android.guanjie.ui.settings.RemoveSystemAppActivity;
import com.naver.android.guanjie.ui.settings.RemoveUserAppActivity;
import com.naver.android.guanjie.ui.settings.SettingActivity;
import com.naver.android.guanjie.ui.settings.SettingAppInfo;
import com.naver.android.guanjie.ui.settings.SettingAutoCleanActivity;
import com.naver.android.guanjie.ui.settings.SettingLargeFileSize;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.PackageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Action of the periodic-clean broadcast; alarm() picks out the scheduled alarm whose pending
     * intent carries it.
     */
    static final String PERIODIC = "com.naver.android.guanjie.receiver.PERIODIC_CLEAN";
    /**
     * back() feeds each result to this activity, so a test must assign it before its first back()
     * call.
     */
    SettingActivity settings;

    @Before
    public void accepted() {
        // commit writes synchronously, so every activity built later in the test already finds the
        // terms accepted.
        NCleaner.sharedPref.edit().putBoolean("isAccessTerm", true).commit();
    }

    void open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can take clicks.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of settings and opens the screen it starts. */
    <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        // If the click starts no activity, started is null and the next line fails with a
        // NullPointerException rather than an assertion.
        from.findViewById(id).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Building from the started intent hands the new screen every extra that the tapping
        // screen put on it.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Hands a screen's result back to settings as the system does. */
    void back(Activity screen) {
        screen.onBackPressed();
        // The result code and intent are read only after this check, which proves the back key
        // finished the screen and so fixed its result.
        assertTrue(screen.isFinishing());
        // The screen's own intent is passed as the request, so Robolectric can match it to the
        // startActivityForResult call settings made and deliver the result to its
        // onActivityResult.
        shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // Runs work posted to the main looper, so settings has finished updating its views when
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowsStoredValuesAndSavesTheBoxes() {
        // Starts from stored values (both boxes off, a 15-minute interval), so the screen must
        // show them and not its defaults.
        NCleaner.sharedPref.edit().putBoolean("ScreenOnClean", false).putBoolean("ToastOnClean", false)
                .putInt("PeriodicCleanTime", 15).commit();
        install("com.example.user", 0, 0);
        install("com.example.other", 0, 0);
        install("com.example.sys", 0, ApplicationInfo.FLAG_SYSTEM);
        // One system app and one user app are excluded, so each count below reads "1 apps", while
        // com.example.other stays included.
        exclude("com.example.sys", "com.example.user");
        open();
        assertEquals("15 minutes", text(settings, R.id.settingAutoTime));
        assertEquals("1 apps", text(settings, R.id.settingUserAppCnt));
        assertEquals("1 apps", text(settings, R.id.settingSystemAppCnt));
        assertEquals("1.0.0", text(settings, R.id.settingAppInfo));
        // With ScreenOnClean stored false the toast options start hidden; the click below turns
        // that box on and shows them.
        assertEquals(View.GONE, settings.findViewById(R.id.toastLayout).getVisibility());

        settings.findViewById(R.id.settingAutoCleanBtn).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.toastLayout).getVisibility());
        settings.findViewById(R.id.closeBtn).performClick();
        // closeBtn finishes settings, and the boxes must already be saved by then: ScreenOnClean
        // flipped to true, while ToastOnClean keeps its stored false.
        assertTrue(settings.isFinishing());
        assertTrue(NCleaner.sharedPref.getBoolean("ScreenOnClean", false));
        assertFalse(NCleaner.sharedPref.getBoolean("ToastOnClean", true));
    }

    @Test
    public void pickedIntervalIsStoredAndReschedulesPeriodicClean() {
        open();
        SettingAutoCleanActivity auto = tap(settings, R.id.settingAutoClean, SettingAutoCleanActivity.class);
        // Nothing stored for the interval here, so the five-minute marker is the one shown first.
        assertEquals(View.VISIBLE, auto.findViewById(R.id.fiveMinuteClick).getVisibility());
        auto.findViewById(R.id.tenMinute).performClick();
        assertEquals(View.VISIBLE, auto.findViewById(R.id.tenMinuteClick).getVisibility());
        // Only one marker shows at a time: picking ten minutes hides the five-minute one.
        assertEquals(View.INVISIBLE, auto.findViewById(R.id.fiveMinuteClick).getVisibility());
        back(auto);

        assertEquals("10 minutes", text(settings, R.id.settingAutoTime));
        assertEquals(10, NCleaner.sharedPref.getInt("PeriodicCleanTime", 0));
        // The alarm repeats every 10 * 60 * 1000 = 600000 ms, the stored 10 minutes converted to
        // milliseconds.
        assertEquals(10 * 60 * 1000, alarm().interval);

        auto = tap(settings, R.id.settingAutoClean, SettingAutoCleanActivity.class);
        auto.findViewById(R.id.no).performClick();
        back(auto);
        assertEquals("Off", text(settings, R.id.settingAutoTime));
        assertFalse(NCleaner.sharedPref.getBoolean("PeriodicClean", true));
        // A null from alarm() shows that turning the clean off also cancelled the alarm.
        assertNull(alarm());
    }

    /**
     * Returns the first scheduled alarm on NCleaner.alarmManager whose pending intent has the
     * PERIODIC action, or null when none is scheduled.
     */
    static ScheduledAlarm alarm() {
        for (ScheduledAlarm a : shadowOf(NCleaner.alarmManager).getScheduledAlarms()) {
            if (PERIODIC.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /**
     * The app list fills in off the main thread. The loop polls up to 100 times, sleeping 50 ms
     * and then idling the main looper so posted results can run, and stops as soon as an adapter
     * is set. If none arrives within that time it returns null, and the caller fails on it.
     */
    static ListAdapter loaded(Activity screen) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.userAppList);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is ready only once the latest dialog, taken to be the loading one, is no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return list.getAdapter();
    }

    /**
     * Collects package names into a set, so order and duplicate rows don't matter to the
     * comparisons.
     */
    static HashSet<String> listed(ListAdapter adapter) {
        HashSet<String> pkgs = new HashSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            pkgs.add(((AppItem) adapter.getItem(i)).getPkgName());
        }
        return pkgs;
    }

    @Test
    public void exclusionScreensListTheirKindTickedAsStoredAndSaveTheTicks() throws Exception {
        install("com.example.user", 0, 0);
        install("com.example.other", 0, 0);
        install("com.example.sys", 0, ApplicationInfo.FLAG_SYSTEM);
        exclude("com.example.sys", "com.example.user");
        open();

        RemoveUserAppActivity user = tap(settings, R.id.userRemoveApp, RemoveUserAppActivity.class);
        // The excluded-user count the screen shows must match the one settings showed.
        assertEquals("1 apps", text(user, R.id.removeAppCnt));
        ListAdapter adapter = loaded(user);
        HashSet<String> pkgs = listed(adapter);
        assertTrue(pkgs.containsAll(Arrays.asList("com.example.user", "com.example.other")));
        // The user list must leave out system apps and this app's own package.
        assertFalse(pkgs.contains("com.example.sys") || pkgs.contains(NCleaner.context.getPackageName()));
        ListView list = (ListView) user.findViewById(R.id.userAppList);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String pkg = ((AppItem) adapter.getItem(i)).getPkgName();
            // A row's box starts ticked exactly when its package is stored as excluded: only
            // com.example.user here.
            assertEquals(pkg.equals("com.example.user"), ((CheckBox) row.findViewById(R.id.appCheck)).isChecked());
            if (pkg.equals("com.example.other")) {
                // Clicking the row ticks com.example.other, so two user apps end up excluded.
                row.performClick();
            }
        }
        back(user);
        // returnCnt is the count of ticked user apps after the click: user plus other, 2.
        assertEquals(2, shadowOf(user).getResultIntent().getIntExtra("returnCnt", -1));
        assertEquals("2 apps", text(settings, R.id.settingUserAppCnt));
        assertEquals(new HashSet<String>(Arrays.asList("com.example.user", "com.example.other")),
                new HashSet<String>(ExcludeUserDAO.getInstatnce().getExcludeList()));
        assertTrue(PackageUtils.IsUserExcludePkg("com.example.other", false));

        RemoveSystemAppActivity system = tap(settings, R.id.systemRemoveApp, RemoveSystemAppActivity.class);
        ListAdapter sysAdapter = loaded(system);
        pkgs = listed(sysAdapter);
        assertTrue(pkgs.contains("com.example.sys"));
        assertFalse(pkgs.contains("com.example.user") || pkgs.contains("com.example.other"));
        int sys = indexOf(sysAdapter, "com.example.sys");
        // The stored exclusion of the system app shows up as its default check; the click on the
        // next line removes it.
        assertTrue(((AppItem) sysAdapter.getItem(sys)).isDefaultCheck());
        sysAdapter.getView(sys, null, (ListView) system.findViewById(R.id.userAppList)).performClick();
        back(system);
        // After unticking, the system count drops from 1 to 0 and PackageUtils no longer reports
        // the package as excluded.
        assertEquals("0 apps", text(settings, R.id.settingSystemAppCnt));
        assertFalse(PackageUtils.IsExcludePkg("com.example.sys", false));
    }

    @Test
    public void exclusionScreensListAppsWithStyledLabels() throws Exception {
        String[] pkgs = {"com.example.user", "com.example.sys"};
        install(pkgs[0], 0, 0);
        install(pkgs[1], 0, ApplicationInfo.FLAG_SYSTEM);
        for (String pkg : pkgs) {
            SpannableString label = new SpannableString("Styled " + pkg);
            // Bolds only the first six characters ("Styled"), so the label carries a span and is
            // not a plain String.
            label.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, 0);
            // Sets the label on the package info held by Robolectric's package manager, so the
            // exclusion screens load the styled label.
            shadowOf(NCleaner.context.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        }
        open();
        // Both screens open from the same settings activity; tap reads each started activity in
        // turn, so the order of these calls matters.
        Activity[] screens = {tap(settings, R.id.userRemoveApp, RemoveUserAppActivity.class),
                tap(settings, R.id.systemRemoveApp, RemoveSystemAppActivity.class)};
        // Index i pairs each screen with the package it must list: the user screen with the user
        // app and the system screen with the system app.
        for (int i = 0; i < 2; i++) {
            ListAdapter adapter = loaded(screens[i]);
            // The title must equal the label's text, with the span dropped.
            assertEquals("Styled " + pkgs[i], ((AppItem) adapter.getItem(indexOf(adapter, pkgs[i]))).getTitle());
        }
    }

    /**
     * Returns -1 when the package is absent, so a following getItem call fails instead of matching
     * the wrong row.
     */
    static int indexOf(ListAdapter adapter, String pkg) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AppItem) adapter.getItem(i)).getPkgName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void appInfoTellsUpdatesAndOpensMarketAndTerms() {
        // The update version is put on the settings intent; the info screen opened from settings
        // must show "Update available".
        settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("updateVersionName", "1.1.0")).setup().get();
        SettingAppInfo info = tap(settings, R.id.appInfo, SettingAppInfo.class);
        assertEquals("Update available", text(info, R.id.settingAppInfo));
        info.findViewById(R.id.appVersion).performClick();
        // The tap opens the market page for this app's package.
        assertEquals("market://details?id=com.naver.android.guanjie",
                shadowOf(info).getNextStartedActivity().getDataString());
        // Without a store app the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        info.findViewById(R.id.appVersion).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());

        WebViewActivity web = tap(info, R.id.accessTerm, WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webView);
        // The terms screen loads the access_url string resource.
        assertEquals(web.getString(R.string.access_url), shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Starting a page load shows a progress dialog.
        assertTrue(progress.isShowing());
        // A redirect starts the page again before it finishes.
        client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        // After the page finishes, neither the first dialog nor any later one is left showing,
        // even though the page started twice.
        assertFalse(progress.isShowing() || ShadowDialog.getLatestDialog().isShowing());

        // Closed while a page loads.
        ActivityController<WebViewActivity> closing = Robolectric.buildActivity(WebViewActivity.class).setup();
        view = (WebView) closing.get().findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        // Destroying the screen mid-load must also take its progress dialog down.
        closing.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With an installed version of 1.0.0, an equal update version, an empty one or none at all
        // must each read "Up to date".
        for (String update : new String[] {"1.0.0", "", null}) {
            Intent same = new Intent().putExtra("appInfo", "1.0.0").putExtra("updateVersionName", update);
            info = Robolectric.buildActivity(SettingAppInfo.class, same).setup().get();
            assertEquals("Up to date", text(info, R.id.settingAppInfo));
        }
    }

    @Test
    public void largeFileSizeFollowsTheSeekBarAndIsReturned() {
        SettingLargeFileSize screen = Robolectric.buildActivity(SettingLargeFileSize.class,
                new Intent().putExtra("size", 10L * 1024 * 1024)).setup().get();
        // The screen opens showing the size it was given: 10 MiB, or 10485760 bytes.
        assertEquals(FileUtils.getFileSizeStringWithUnit(10L * 1024 * 1024), text(screen, R.id.capacityText));
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(50);
        // Progress 50 must give 536870912 bytes (512 MiB); below, progress 25 gives 268435456 (256
        // MiB).
        assertEquals(FileUtils.getFileSizeStringWithUnit(536870912L), text(screen, R.id.capacityText));
        screen.findViewById(R.id.closeBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen size comes back as the returnSize long extra with RESULT_OK.
        assertEquals(536870912L, shadowOf(screen).getResultIntent().getLongExtra("returnSize", 0));
        assertTrue(screen.isFinishing());

        // The back key returns the chosen size as the close button does.
        screen = Robolectric.buildActivity(SettingLargeFileSize.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(25);
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(268435456L, shadowOf(screen).getResultIntent().getLongExtra("returnSize", 0));
    }
}
