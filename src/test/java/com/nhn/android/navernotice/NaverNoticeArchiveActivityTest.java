/*
 * Drives the notice screen end to end under Robolectric. Each test points the manager's static
 * list URL at a served JSON answer and builds the activity. It then pumps the main looper until
 * the progress dialog closes before it inspects rows taken straight from the list adapter. Because
 * the URL field is static and shared by every test, it is restored after each one. The tests cover
 * the notice filter and new marks, opening a body, the details and update buttons including view
 * reuse, and the empty, failure, cancel and back paths.
 */
package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.searchserviceapi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The notice screen against the stand-in notice server (stubs/data/notice.guanjie.example). */
@RunWith(RobolectricTestRunner.class)
public class NaverNoticeArchiveActivityTest {
    static final String SERVER = "http://notice.guanjie.example/notice/";
    /**
     * Captured when the class loads, before any test changes it, so restoreUrl can put the default
     * back.
     */
    private static final String DEFAULT_URL = NaverNoticeArchiveManager.sNoticeListUrl;

    @After
    public void restoreUrl() {
        // Without this reset, any later test that builds the activity would load whichever answer
        // the last test pointed at.
        NaverNoticeArchiveManager.sNoticeListUrl = DEFAULT_URL;
    }

    /** Opens the screen on the given answer and waits until its loading dialog has gone. */
    private static NaverNoticeArchiveActivity openAndWait(String url) throws InterruptedException {
        // The activity reads the static URL when it starts loading, so the URL must be set before
        // buildActivity.
        NaverNoticeArchiveManager.sNoticeListUrl = url;
        NaverNoticeArchiveActivity activity = Robolectric.buildActivity(NaverNoticeArchiveActivity.class).setup().get();
        Dialog loading = loadingDialog();
        // Up to 1000 rounds of 10 ms, about ten seconds in all. Sleeping lets the background load
        // finish, and idle runs whatever it posted to the main looper. The loop stops as soon as
        // the dialog is gone.
        for (int i = 0; i < 1000 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the load never finished within the bound, rather than letting later
        // assertions run against a half-built screen.
        assertFalse(loading.isShowing());
        return activity;
    }

    private static Dialog loadingDialog() {
        Dialog loading = null;
        // Keeps the last ProgressDialog among all shown dialogs, so a test that builds several
        // activities gets the most recent loading dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            loading = (dialog instanceof ProgressDialog) ? dialog : loading;
        }
        // Fails when no progress dialog was shown at all.
        assertTrue(loading != null);
        return loading;
    }

    private static View row(NaverNoticeArchiveActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.naver_notice_listview);
        // position counts notices only, so the header count is added to reach the adapter's own
        // index; with one header, notice 0 is adapter position 1. A null convertView makes getView
        // bind a fresh row.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int newMarks(View row) {
        CharSequence title = ((TextView) row.findViewById(R.id.naver_notice_title)).getText();
        // Counts the ImageSpans in the title, which the tests treat as new marks. A title that is
        // not Spanned counts as 0.
        return (title instanceof Spanned) ? ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length : 0;
    }

    @Test
    public void showsValidNoticesMarksNewOnesAndTogglesBody() throws Exception {
        Calendar visit = Calendar.getInstance();
        // The last visit is stored as June 1 2025. The first row, dated 2025.06.10, comes after it
        // and carries one mark; the second row carries none.
        visit.set(2025, Calendar.JUNE, 1);
        long lastVisit = visit.getTimeInMillis();
        NaverNoticeUtil.setNewNoticeCountUpdateTime(RuntimeEnvironment.getApplication(), lastVisit);

        NaverNoticeArchiveActivity activity = openAndWait(SERVER + "list.json");

        ListView list = (ListView) activity.findViewById(R.id.naver_notice_listview);
        // 10 notices served, the ended winter event is dropped
        assertEquals(9, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Notice", text(first, R.id.naver_notice_type));
        assertEquals("2025.06.10", text(first, R.id.naver_notice_date));
        assertEquals(1, newMarks(first));
        assertEquals("Update", text(row(activity, 1), R.id.naver_notice_type));
        assertEquals(0, newMarks(row(activity, 1)));
        assertEquals("Event", text(row(activity, 2), R.id.naver_notice_type));

        View card = first.findViewById(R.id.naver_notice_title_card);
        View body = first.findViewById(R.id.naver_notice_body_area);
        assertEquals(View.GONE, body.getVisibility());
        // The first click opens the body and checks the show button; the second click at the end
        // closes the body again.
        card.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertTrue(((CheckBox) first.findViewById(R.id.naver_notice_show_button)).isChecked());
        assertTrue(text(first, R.id.naver_notice_body_text).startsWith("Automatic cleaning now runs while"));
        card.performClick();
        assertEquals(View.GONE, body.getVisibility());

        // Shows that showing the list moved the stored update time past the visit set above.
        assertTrue(NaverNoticeUtil.getNewNoticeCountUpdateTime(activity) > lastVisit);
    }

    @Test
    public void detailsOpensLinkAndUpdateButtonFollowsInstalledVersion() throws Exception {
        NaverNoticeArchiveActivity activity = openAndWait(SERVER + "list.json");

        // The plain notice in row 0 has no body button.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.naver_notice_body_button).getVisibility());

        Button details = (Button) row(activity, 2).findViewById(R.id.naver_notice_body_button);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Details", details.getText().toString());
        details.performClick();
        // getNextStartedActivity returns the intent the click started, and its data must be the
        // event's link.
        assertEquals("https://event.guanjie.example/summer", shadowOf(activity).getNextStartedActivity().getDataString());

        // 9.9.0 is newer than the installed 1.0.0
        Button update = (Button) row(activity, 1).findViewById(R.id.naver_notice_body_button);
        // The button is enabled because the served version is newer than the installed one.
        assertTrue(update.isEnabled());
        assertEquals("Update to the latest version", update.getText().toString());
        update.performClick();
        assertEquals("market://details?id=com.naver.android.guanjie", shadowOf(activity).getNextStartedActivity().getDataString());

        // 1.0.0 is the installed version
        View currentRow = row(activity, 4);
        Button current = (Button) currentRow.findViewById(R.id.naver_notice_body_button);
        assertEquals(View.VISIBLE, current.getVisibility());
        assertFalse(current.isEnabled());
        assertEquals("Using the latest version", current.getText().toString());

        // that row, scrolled away and reused for the event, shows an enabled details button
        ListView list = (ListView) activity.findViewById(R.id.naver_notice_listview);
        // Passing currentRow as convertView rebinds the same view objects to the event row. The
        // checks below show that the disabled state, the text and the text colour of the version
        // row are all reset.
        list.getAdapter().getView(2 + list.getHeaderViewsCount(), currentRow, list);
        assertEquals("Details", current.getText().toString());
        assertTrue(current.isEnabled());
        assertEquals(details.getCurrentTextColor(), current.getCurrentTextColor());
    }

    @Test
    public void emptyListErrorsCancelAndBack() throws Exception {
        NaverNoticeArchiveActivity activity = openAndWait(SERVER + "empty.json");
        TextView empty = (TextView) activity.findViewById(R.id.naver_notice_empty_msg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("There are no notices.", empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.naver_notice_listview).getVisibility());

        // Each pair is a URL and the alert message expected for it. The loopback address on port 1
        // fails at connection, while error.json is an answer that the server itself reports as an
        // error.
        String[][] failures = {
                {"http://127.0.0.1:1/notice/list.json", "The network is not available. Please try again later."},
                {SERVER + "error.json", "The notice server could not answer. Please try again later."}};
        for (String[] failure : failures) {
            // openAndWait still returns, because the loading dialog closes before the alert is
            // read.
            activity = openAndWait(failure[0]);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(failure[1], shadowOf(alert).getMessage().toString());
            assertFalse(activity.isFinishing());
            // Pressing the positive button finishes the activity once idle has run the posted
            // click handling.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }

        NaverNoticeArchiveManager.sNoticeListUrl = SERVER + "list.json";
        activity = Robolectric.buildActivity(NaverNoticeArchiveActivity.class).setup().get();
        // Here the loading dialog is cancelled before the load ends, with no waiting, and
        // cancelling alone finishes the screen.
        loadingDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = openAndWait(SERVER + "list.json");
        // The title bar's back button finishes the activity.
        activity.findViewById(R.id.naver_notice_title_back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
