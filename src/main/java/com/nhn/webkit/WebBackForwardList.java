package com.nhn.webkit;

/**
 * The history of a com.nhn.webkit.WebView, read from the platform engine's list.
 */
public class WebBackForwardList {
	final android.webkit.WebBackForwardList mList;

	public WebBackForwardList(android.webkit.WebBackForwardList list) {
		mList = list;
	}

	public int getCurrentIndex() {
		return mList.getCurrentIndex();
	}

	public int getSize() {
		return mList.getSize();
	}

	/**
	 * The URL at index, or null outside the list.
	 */
	public String getUrlAt(int index) {
		android.webkit.WebHistoryItem item = mList.getItemAtIndex(index);
		return item == null ? null : item.getUrl();
	}

	public String getCurrentUrl() {
		return getUrlAt(getCurrentIndex());
	}
}
