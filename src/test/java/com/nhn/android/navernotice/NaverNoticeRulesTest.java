package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhn.android.searchserviceapi.R;

import org.junit.After;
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
    private static final String DEFAULT_URL = NaverNoticeArchiveManager.sNoticeListUrl;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreUrl() {
        NaverNoticeArchiveManager.sNoticeListUrl = DEFAULT_URL;
    }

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
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void onlyValidNoticesOfTheFirstThirtyAreListed() {
        List<NaverNoticeData> notices = new ArrayList<NaverNoticeData>();
        for (int i = 0; i < 40; i++) {
            NaverNoticeData n = notice(1, "n" + i, "2025-01-01", null, null);
            n.setValidNotice(i % 6 != 0); // 0, 6, 12, 18, 24 invalid among the first 30
            notices.add(n);
        }
        NaverNoticeArchiveActivity activity = Robolectric.buildActivity(NaverNoticeArchiveActivity.class).setup().get();
        activity.onCompletedNaverNotice(0L, notices);

        ListView list = (ListView) activity.findViewById(R.id.naver_notice_listview);
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(25, shown.getCount());
        assertEquals("n1", shown.getItem(0));
        assertEquals("n29", shown.getItem(24));
    }

    @Test
    public void validityNeedsTitleTypeVersionAndExposurePeriod() {
        assertTrue(NaverNoticeUtil.isValidNotice(notice(1, "t", "2025-01-01", null, null)));
        assertTrue(NaverNoticeUtil.isValidNotice(notice(3, "t", day(0), day(0), null)));
        assertTrue(NaverNoticeUtil.isValidNotice(notice(2, "t", "2025-01-01", "", "1.2")));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "t", "2025-01-01", day(-1), null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "t", day(1), null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "t", "2025/01/01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(1, "", "2025-01-01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(0, "t", "2025-01-01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(5, "t", "2025-01-01", null, null)));
        assertFalse(NaverNoticeUtil.isValidNotice(notice(2, "t", "2025-01-01", null, null)));
    }

    @Test
    public void newWhenStartDateIsAfterLastVisit() {
        NaverNoticeData n = notice(1, "t", "2025-06-10", null, null);
        Calendar visit = Calendar.getInstance();
        visit.set(2025, Calendar.JUNE, 9, 12, 0);
        assertTrue(NaverNoticeUtil.isNewNotice(context, n, 0L));
        assertTrue(NaverNoticeUtil.isNewNotice(context, n, visit.getTimeInMillis()));
        visit.set(2025, Calendar.JUNE, 10, 12, 0);
        assertFalse(NaverNoticeUtil.isNewNotice(context, n, visit.getTimeInMillis()));
        n.setExpsStartDate(null);
        assertFalse(NaverNoticeUtil.isNewNotice(context, n, 0L));
    }

    @Test
    public void latestVersionComparesNumberByNumber() {
        // installed: 1.0.0 (AndroidManifest.xml)
        for (String v : new String[] {"1.0.0", "1.0", "1", "0.9.9"}) {
            assertTrue(v, NaverNoticeUtil.isLatestVersion(context, notice(2, "t", null, null, v)));
        }
        for (String v : new String[] {"1.0.1", "1.10", "2"}) {
            assertFalse(v, NaverNoticeUtil.isLatestVersion(context, notice(2, "t", null, null, v)));
        }
    }

    @Test
    public void serverAnswerParsing() {
        List<NaverNoticeData> notices = NaverNoticeArchiveManager.parseNoticeList("{\"resultCode\":0,\"notices\":["
                + "{\"type\":2,\"title\":\"T\",\"body\":\"B\",\"linkUrl\":null,\"provide\":\"Y\",\"expsStartDate\":\"2025-01-02\",\"version\":\"1.2\"},"
                + "{\"type\":3,\"title\":\"\",\"expsStartDate\":\"2025-01-02\"}]}");
        assertEquals(2, notices.size());
        NaverNoticeData first = notices.get(0);
        assertEquals(2, first.getType());
        assertEquals("B", first.getBody());
        assertNull(first.getLinkURL());
        assertEquals("Y", first.getProvide());
        assertEquals("1.2", first.getVersion());
        assertTrue(first.getValidNotice());
        assertFalse(notices.get(1).getValidNotice());

        assertNull(NaverNoticeArchiveManager.parseNoticeList("{\"resultCode\":5003,\"message\":\"down\"}"));
        assertNull(NaverNoticeArchiveManager.parseNoticeList("{\"resultCode\":0}"));
        assertNull(NaverNoticeArchiveManager.parseNoticeList("<html></html>"));
        assertNull(NaverNoticeArchiveManager.parseNoticeList(""));
    }

    private long request() throws InterruptedException {
        final long[] answer = {-1L};
        NaverNoticeArchiveManager manager = NaverNoticeArchiveManager.getInstance();
        manager.setCompletedNaverNoticeHandler(new NaverNoticeArchiveManager.CompletedNaverNoticeArchive() {
            @Override
            public void onCompletedNaverNotice(Long result, List<NaverNoticeData> noticeLists) {
                answer[0] = (noticeLists == null) ? result : 100L + noticeLists.size();
            }
        });
        manager.requestNaverNotice(context);
        for (int i = 0; i < 1000 && answer[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void requestAnswersErrorCodes() throws Exception {
        assertEquals(110L, request()); // list.json: 10 notices
        NaverNoticeArchiveManager.sNoticeListUrl = NaverNoticeArchiveActivityTest.SERVER + "missing.json"; // 200, empty body
        assertEquals(2L, request());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(1L, request());
    }
}
