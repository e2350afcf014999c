package com.nhn.android.navernotice;

/**
 * Keeps the library's count of notices the user has not seen yet (notices newer than the last
 * visit of the notice screen). The archive manager sets it when a list arrives; the screen clears
 * it once the visit time is stored.
 */
public class NaverNoticeManager {
    private static NaverNoticeManager sInstance;
    private int mNewNoticeCount;

    public static synchronized NaverNoticeManager getInstance() {
        if (sInstance == null) {
            sInstance = new NaverNoticeManager();
        }
        return sInstance;
    }

    public synchronized int getNewNoticeCount() {
        return mNewNoticeCount;
    }

    public synchronized void setNewNoticeCount(int count) {
        mNewNoticeCount = count;
    }

    /** The user has seen the notices: nothing is new until the next list brings newer ones. */
    public synchronized void checkNewNoticeCountFinished() {
        mNewNoticeCount = 0;
    }
}
