/*
 * Checks the notice rules apart from the network: which notices the screen lists, what makes a
 * notice valid, and how a served version compares with the installed one. notice() builds a
 * NaverNoticeData from only the fields these rules read. day() formats a date relative to today as
 * yyyy-MM-dd, so the exposure-period cases keep their meaning whenever they run.
 */
package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhn.android.searchserviceapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NaverNoticeRulesTest {
    /**
     * The application context is used for the installed-version lookup.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static NaverNoticeData notice(int type, String title, String start, String end, String version) {
        NaverNoticeData n = new NaverNoticeData();
        n.setType(type);
        n.setTitle(title);
        n.setExpsStartDate(start);
        n.setExpsEndDate(end);
        n.setVersion(version);
        return n;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the digits and format fixed whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void onlyValidNoticesOfTheFirstThirtyAreListed() {
        List<NaverNoticeData> notices = new ArrayList<NaverNoticeData>();
        for (int i = 0; i < 40; i++) {
            NaverNoticeData n = notice(1, "n" + i, "2025-01-01", null, null);
            // Among the first 30 notices, 5 are invalid, which leaves 25 listed. Notices 30 to 39
            // fall outside the first thirty and are never shown.
            n.setValidNotice(i % 6 != 0); // 0, 6, 12, 18, 24 invalid among the first 30
            notices.add(n);
        }
        NaverNoticeArchiveActivity activity = Robolectric.buildActivity(NaverNoticeArchiveActivity.class).setup().get();
        // Feeds the completion callback directly with a 0 update time, so the list is filled
        // without any load.
        activity.onCompletedNaverNotice(0L, notices);

        ListView list = (ListView) activity.findViewById(R.id.naver_notice_listview);
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(25, shown.getCount());
        assertEquals("n1", shown.getItem(0));
        // Items are titles: n0 is invalid, so n1 comes first, and n29 is the 25th valid notice.
        assertEquals("n29", shown.getItem(24));
    }

    @Test
    public void validityNeedsTitleTypeVersionAndExposurePeriod() {
        // A missing or empty end date leaves the period open, and a period that starts and ends
        // today is still valid.
        assertTrue(NaverNoticeUtil.isValidNotice(notice(1, "t", "2025-01-01", null, null)));
        assertTrue(NaverNoticeUtil.isValidNotice(notice(3, "t", day(0), day(0), null)));
        assertTrue(NaverNoticeUtil.isValidNotice(notice(2, "t", "2025-01-01", "", "1.2")));
        // An end date of yesterday or a start date of tomorrow falls outside the period. A start
        // written with slashes is not the yyyy-MM-dd form and fails too.
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "t", "2025-01-01", day(-1), null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "t", day(1), null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "t", "2025/01/01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "", "2025-01-01", null, null)));
        // Types 0 and 5 are rejected. Type 2 needs a version, as the case with 1.2 above shows.
        assertFalse(NaverNoticeUtil.isValidNotice(notice(0, "t", "2025-01-01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(5, "t", "2025-01-01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(2, "t", "2025-01-01", null, null)));
    }

    @Test
    public void latestVersionComparesNumberByNumber() {
        // installed: 1.0.0 (AndroidManifest.xml)
        for (String v : new String[] {"1.0.0", "1.0", "0.9.9"}) {
            // Versions are compared number by number against the installed 1.0.0. 1.0 counts as
            // equal, and 1.10 counts as newer because 10 is compared as a number, greater than 0.
            assertTrue(v, NaverNoticeUtil.isLatestVersion(context, notice(2, "t", null, null, v)));
        }
        for (String v : new String[] {"1.0.1", "1.10", "2"}) {
            assertFalse(v, NaverNoticeUtil.isLatestVersion(context, notice(2, "t", null, null, v)));
        }
    }
}
