package com.nhn.android.navernotice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the notice list from the notice server off the main thread and hands it to the
 * registered handler on the main thread.
 *
 * The server answers JSON: {"resultCode": 0, "message": "...", "notices": [{"type": 1, "title":
 * "...", "content": "...", "body": "...", "linkUrl": "...", "provide": "N", "expsStartDate":
 * "yyyy-MM-dd", "expsEndDate": "yyyy-MM-dd", "version": "1.2.0"}, ...]}; a resultCode other than 0
 * is an error of the server API.
 */
public class NaverNoticeArchiveManager {
    public static final long RESULT_OK = 0L;
    public static final long RESULT_NETWORK_ERROR = 1L;
    public static final long RESULT_SERVER_API_ERROR = 2L;

    private static final int TIMEOUT_MS = 10000;
    // Where the notice list is fetched from: the notice server's JSON list of notices.
    static String sNoticeListUrl = "http://notice.guanjie.example/notice/list.json";

    private static NaverNoticeArchiveManager sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CompletedNaverNoticeArchive mCompletedHandler;

    public interface CompletedNaverNoticeArchive {
        /** result 0 with the list; 1 network error and 2 server API error with a null list. */
        void onCompletedNaverNotice(Long result, List<NaverNoticeData> noticeLists);
    }

    public static synchronized NaverNoticeArchiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new NaverNoticeArchiveManager();
        }
        return sInstance;
    }

    public void setCompletedNaverNoticeHandler(CompletedNaverNoticeArchive handler) {
        mCompletedHandler = handler;
    }

    /** Asks the notice server for the list; the handler set before this call gets the answer. */
    public void requestNaverNotice(Context context) {
        final Context appContext = context.getApplicationContext();
        final CompletedNaverNoticeArchive handler = mCompletedHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long result;
                List<NaverNoticeData> notices = null;
                try {
                    notices = parseNoticeList(fetch(sNoticeListUrl));
                    result = (notices != null) ? RESULT_OK : RESULT_SERVER_API_ERROR;
                } catch (ServerAnswerException e) {
                    result = RESULT_SERVER_API_ERROR;
                } catch (IOException e) {
                    result = RESULT_NETWORK_ERROR;
                }
                if (notices != null) {
                    countNewNotices(appContext, notices);
                }
                deliver(handler, result, notices);
            }
        }, "NaverNoticeArchive").start();
    }

    private void deliver(final CompletedNaverNoticeArchive handler, final long result, final List<NaverNoticeData> notices) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onCompletedNaverNotice(result, notices);
            }
        });
    }

    private static void countNewNotices(Context context, List<NaverNoticeData> notices) {
        long lastVisit = NaverNoticeUtil.getNewNoticeCountUpdateTime(context);
        int count = 0;
        for (NaverNoticeData notice : notices) {
            if (notice.getValidNotice() && NaverNoticeUtil.isNewNotice(context, notice, lastVisit)) {
                count++;
            }
        }
        NaverNoticeManager.getInstance().setNewNoticeCount(count);
    }

    private static String fetch(String url) throws IOException, ServerAnswerException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ServerAnswerException();
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The notices of a server answer, in the server's order, each marked valid or not; null when
     * the answer is not JSON of the form above or its resultCode is not 0.
     */
    private static List<NaverNoticeData> parseNoticeList(String answer) {
        try {
            JSONObject root = new JSONObject(answer);
            if (root.getInt("resultCode") != 0) {
                return null;
            }
            JSONArray array = root.getJSONArray("notices");
            List<NaverNoticeData> notices = new ArrayList<NaverNoticeData>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                NaverNoticeData notice = new NaverNoticeData();
                notice.setType(item.optInt("type", 0));
                notice.setTitle(getString(item, "title"));
                notice.setContent(getString(item, "content"));
                notice.setBody(getString(item, "body"));
                notice.setLinkURL(getString(item, "linkUrl"));
                notice.setProvide(getString(item, "provide"));
                notice.setExpsStartDate(getString(item, "expsStartDate"));
                notice.setExpsEndDate(getString(item, "expsEndDate"));
                notice.setVersion(getString(item, "version"));
                notice.setValidNotice(NaverNoticeUtil.isValidNotice(notice));
                notices.add(notice);
            }
            return notices;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String getString(JSONObject item, String key) {
        return item.isNull(key) ? null : item.optString(key, null);
    }

    private static class ServerAnswerException extends Exception {
    }
}
