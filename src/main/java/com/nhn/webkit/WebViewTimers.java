/*
 * Process-wide singleton that tracks registered WebViews and one RUNNING or PAUSED state for their
 * timers. It calls resumeTimers or pauseTimers on a single view only when that state changes. The
 * state starts as NONE. resume moves it to RUNNING from NONE or PAUSED, while pause, a false
 * activate and unregister leave RUNNING. mEnabled is set once from SystemInfo when the instance is
 * first created.
 */
package com.nhn.webkit;

import android.widget.Toast;

import com.nhn.android.system.SystemInfo;

import java.util.Vector;

public class WebViewTimers {
	static WebViewTimers mInstance = null;

	/**
	 * Raised by each register, including the one inside resume, and lowered by each unregister;
	 * resume and pause return it.
	 */
	int mRunCount = 0;

	Vector<WebView> mWebViews = new Vector<WebView>();
	Status mStatus = Status.NONE;
	boolean mEnabled = false;

	WebView mCurrentWebView = null;

	public static WebViewTimers getInstance() {
		if (mInstance == null) {
			mInstance = new WebViewTimers();
			mInstance.mEnabled = SystemInfo.isNaverWebView();

		}
		return mInstance;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void register(WebView webView) {
		mRunCount++;
		mWebViews.add(webView);
	}

	public Vector<WebView> getWebViews() {
		return mWebViews;
	}

	enum Status {
		NONE, RUNNING, PAUSED
	}

	/**
	 * A non-null view not yet in the list is registered first; null uses the last registered view.
	 * An empty list returns 0.
	 */
	public int resume(WebView webView) {
		// null이면 마지막으로 등록된 WebView를 사용한다.
		if (webView != null && mWebViews.contains(webView) == false) {
			register(webView);
		}

		if (mWebViews.size() == 0)
			return 0;

		// A resume while already RUNNING changes nothing and still returns the count.
		if (mStatus == Status.NONE || mStatus == Status.PAUSED) {
			if (webView == null) {
				webView = mWebViews.lastElement();
			}
			mStatus = Status.RUNNING;
			webView.resumeTimers();
		}
		return mRunCount;
	}

	/**
	 * Pauses only from RUNNING and does not register the given view; null uses the last registered
	 * view.
	 */
	public int pause(WebView webView) {
		if (mWebViews.size() == 0)
			return 0;

		if (mStatus == Status.RUNNING) {
			mStatus = Status.PAUSED;
			(webView != null ? webView : mWebViews.lastElement()).pauseTimers();
		}
		return mRunCount;
	}

	/**
	 * true resumes and false pauses through the last registered view, returning 1 when the state
	 * changed; activate(true) while RUNNING returns 0.
	 */
	public int activate(boolean flag) {
		if (flag) {
			if (mStatus == Status.RUNNING)
				return 0;
		} else {
			if (mStatus != Status.RUNNING)
				return 0;
		}

		if (mWebViews.size() <= 0) {
			return 0;
		}

		WebView webView = mWebViews.lastElement();
		if (webView != null) {
			if (flag) {
				webView.resumeTimers();
				mStatus = Status.RUNNING;
			} else {
				webView.pauseTimers();
				mStatus = Status.PAUSED;
			}
			return 1;
		}
		return 0;
	}

	public void showToast(WebView webView, boolean flag) {
		if (flag) {
			Toast.makeText(webView.getContext(), "WebView is activated!!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(webView.getContext(), "WebView is deactivated!!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setCurrentWebView(WebView webView) {
		mCurrentWebView = webView;
	}

	public WebView getCurrentWebView() {
		return mCurrentWebView;
	}

	/**
	 * Removing the last view while RUNNING pauses timers through that view and marks the state
	 * PAUSED.
	 */
	public void unregister(WebView webView) {
		mWebViews.removeElement(webView);
		if (mStatus == Status.RUNNING && mWebViews.size() == 0) {
			webView.pauseTimers();
			mStatus = Status.PAUSED;
		}

		mRunCount--;
	}
}
