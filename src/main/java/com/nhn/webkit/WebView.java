/*
 * A common web view contract for either web engine, so callers can drive one through a single
 * type. It repeats android.webkit.WebView and View methods for loading, history, scrolling,
 * timers, drawing and tags. It adds hooks for the app's listeners, a title bar, user agent, child
 * windows and debug options. The methods ending in Ex return this package's WebSettings,
 * WebBackForwardList and HitTestResult types instead of the platform ones.
 */
package com.nhn.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.listeners.OnFormSubmssionListener;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnRendererCrashListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;

import java.util.Map;

public interface WebView {

	void addView(View child, int width, int height);

	int computeVerticalScrollOffsetFromTrigger();

	void setTextZoom(boolean applyTextZoom);

	void setWebViewTag(String naverTag);

	String getWebViewTag();

	void setOnProgressChangedListener(OnProgessChangedListener listener);

	void setOnUrlControlLister(OnFormSubmssionListener listener);

	void setOnHttpAuthRequestListener(OnHttpAuthRequestListener listener);

	void setOnPageLoadingListener(OnPageLoadingListener listener);

	void setOnPopupWindowListener(OnPopUpWindowListener listener);

	void setOnVideoCustomViewListener(OnVideoCustomViewListener listener);

	void setOnRendererCrashListener(OnRendererCrashListener listener);

	void setOnVisitedHistoryListener(OnVisitedHistoryListener listener);

	void setOnReceivedPageInfoListener(OnReceivedPageInfoListener listener);

	void setOnGeoLocationAgreementListener(
			OnGeoLocationAgreementListener listener);

	void setOnNaverLoginRequestHandler(OnNaverLoginRequestHandler listener);

	void setPageCache();

	Bitmap getFavicon();

	String getTitle();

	int getVisibleTitleHeight();

	String getOriginalUrl();

	int getTitleHeight();

	int getScrollY();

	int getScrollX();

	String getUrl();

	void loadUrl(String url);

	void loadUrl(String url, Map<String, String> values);

	void addJavascriptInterface(Object object, String name);

	void clearCache(boolean isDisk);

	void clearPage();

	/**
	 * Gives callers a plain View for layout calls this interface does not declare.
	 */
	View getThis();

	WebSettings getSettingsEx();

	String[] getHttpAuthUsernamePassword(String host, String realm);

	boolean canGoBack();

	boolean canGoForward();

	void stopLoading();

	void loadData(String data, String mimeType, String encoding);

	void setTitleBar(View titleBar);

	void showTitleBar(boolean isShow);

	HitTestResult getHitTestResultEx();

	void clearHistory();

	void goBackOrForward(int step);

	void goBack();

	void goForward();

	WebBackForwardList saveStateEx(Bundle outState);

	WebBackForwardList restoreStateEx(Bundle savedInstanceState);

	WebBackForwardList copyBackForwardListEx();

	void reload();

	void clearView();

	android.net.http.SslCertificate getCertificate();

	boolean showFindDialog(String findText, boolean flag);

	void clearMatches();

	void requestFocusNodeHref(Message msg);

	void requestImageRef(Message msg);

	/**
	 * These View methods are declared so callers holding only this interface can call them; an
	 * implementing class that extends View satisfies them through inheritance.
	 */
	int getWidth();

	Object getTag(int key);

	void setTag(int key, Object tag);

	void setTag(Object tag);

	Object getTag();

	PrintDocumentAdapter createPrintDocumentAdapter();

	boolean isShown();

	void scrollTo(int x, int y);

	void scrollBy(int x, int y);

	boolean postDelayed(Runnable what, long delayMillis);

	boolean post(Runnable runnable);

	void invalidate();

	Bitmap getDrawingCache();

	void setDrawingCacheQuality(int quality);

	void setDrawingCacheEnabled(boolean enabled);

	void onResume();

	void onPause();

	/**
	 * WebViewTimers calls pauseTimers and resumeTimers on only one registered view at a time,
	 * keeping a single running or paused state for all of them.
	 */
	void pauseTimers();

	void resumeTimers();

	void destroy();

	void flingScroll(int vx, int vy);

	int getNativeScrollX();

	int getNativeScrollY();

	void setDefaultUserAgent(String appKey);

	/**
	 * Takes this package's WebViewClient, WebChromeClient and DownloadListener types, not the
	 * platform classes.
	 */
	void setWebViewClient(WebViewClient client);

	void setWebChromeClient(WebChromeClient client);

	void setDownloadListener(DownloadListener listener);

	void setOnTouchListener(View.OnTouchListener listener);

	Context getContext();

	void setBackgroundColor(int color);

	/**
	 * Filter types are nested in InAppBaseWebView, tying implementations to that class.
	 */
	void setDrawFilter(InAppBaseWebView.InAppBaseWebViewDrawFilter filter);

	void setScrollFilter(InAppBaseWebView.InAppBaseWebViewScrollFilter filter);

	void draw(Canvas canvas);

	ViewParent getParent();

	int getMaxScroll();

	/**
	 * Flag pair: setFromAddView stores the value that isFromAddView reports.
	 */
	boolean isFromAddView();

	void setFromAddView(boolean addViety);

	boolean onTouchEvent(MotionEvent ev);

	void setDefaultWebSettings();

	void setDefaultListeners();

	void setToolbarOnTouchListener(View.OnTouchListener listener);

	void setScrollChangeListener(OnWebViewScrollChangedListener listener);

	void setVisibility(int visibility);

	void setChildWebViewInfo(Message msg, int screenX, int screenY,
			String SchemeURL);

	void naverWebViewTitleBarHidden(View v);

	void goTop();

	void onHideCustomView();

	IBinder getWindowToken();

	void setOpenMultipleWindows(boolean value, boolean useDialog);

	/**
	 * 페이지 소스 디버깅기능 on/off
	 * 
	 * @param value
	 */
	void setPageSourceDebug(boolean value, boolean useDebugMode);

	void freeMemory();

	Picture capturePicture();

	ViewGroup.LayoutParams getLayoutParams();

	void removeFromParent();

	void removeView(View view);

	void requestLayout();

	/**
	 * Hit-test result as a type code plus an extra string, read through getHitTestResultEx.
	 */
	public interface HitTestResult {

		int getType();

		String getExtra();
	}

}
