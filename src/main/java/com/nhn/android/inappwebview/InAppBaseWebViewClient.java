package com.nhn.android.inappwebview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.webkit.WebServicePlugin;

/**
 * Hands each URL first to the host's OnNaverLoginRequestHandler (login page), then to the
 * page-loading listener; a URL of a scheme the engine cannot load (market:, tel:, intent: ...)
 * goes to the host plugin as an ACTION_VIEW intent. Page events go to the web view's listeners.
 */
public class InAppBaseWebViewClient extends WebViewClient implements com.nhn.webkit.WebViewClient {
	public static final int REQUEST_CODE_SCHEME = 0x7701;
	static final String LOGIN_URL = "nid.naver.com/nidlogin.login";

	protected WebServicePlugin.IWebServicePlugin mParent = null;

	public InAppBaseWebViewClient(Object owner) {
	}

	@Override
	public void init(WebServicePlugin.IWebServicePlugin plugin) {
		mParent = plugin;
	}

	static InAppBaseWebView inApp(WebView view) {
		return (InAppBaseWebView) view;
	}

	static boolean isWebScheme(String url) {
		String scheme = Uri.parse(url).getScheme();
		return scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
				|| scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript");
	}

	/**
	 * Returns true when a listener or the host took the URL, so the engine must not load it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		InAppBaseWebView web = inApp(view);
		if (web.mNaverLoginRequestHandler != null && url.contains(LOGIN_URL)
				&& web.mNaverLoginRequestHandler.onRequestLogin(web, url)) {
			return true;
		}
		if (web.mPageLoadingListener != null
				&& web.mPageLoadingListener.shouldOverrideUrlLoading(web, url)) {
			return true;
		}
		if (!isWebScheme(url) && mParent != null) {
			Intent intent;
			try {
				intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
						: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} catch (Exception e) {
				return false;
			}
			try {
				mParent.startActivityForResultG(intent, REQUEST_CODE_SCHEME);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	OnPageLoadingListener pageListener(WebView view) {
		return inApp(view).mPageLoadingListener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		OnPageLoadingListener l = pageListener(view);
		if (l != null) {
			l.onPageStarted((com.nhn.webkit.WebView) view, url, favicon);
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		OnPageLoadingListener l = pageListener(view);
		if (l != null) {
			l.onPageFinished((com.nhn.webkit.WebView) view, url);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		OnPageLoadingListener l = pageListener(view);
		if (l != null) {
			l.onLoadResource((com.nhn.webkit.WebView) view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		OnPageLoadingListener l = pageListener(view);
		if (l != null) {
			l.onReceivedError((com.nhn.webkit.WebView) view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Without a listener the page is not loaded (the platform default cancels).
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		OnPageLoadingListener l = pageListener(view);
		if (l != null) {
			l.onReceivedSslError((com.nhn.webkit.WebView) view, new com.nhn.webkit.SslErrorHandler(handler), error);
		} else {
			super.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		InAppBaseWebView web = inApp(view);
		if (web.mVisitedHistoryListener != null) {
			web.mVisitedHistoryListener.doUpdateVisitedHistory(web, url, isReload);
		}
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		InAppBaseWebView web = inApp(view);
		if (web.mFormSubmissionListener != null
				&& web.mFormSubmissionListener.onFormResubmission(web, dontResend, resend)) {
			return;
		}
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		InAppBaseWebView web = inApp(view);
		if (web.mHttpAuthRequestListener != null
				&& web.mHttpAuthRequestListener.onReceivedHttpAuthRequest(web, handler, host, realm)) {
			return;
		}
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	/**
	 * The crash listener decides; without one the platform default (false) ends the app.
	 */
	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		InAppBaseWebView web = inApp(view);
		if (web.mRendererCrashListener != null) {
			return web.mRendererCrashListener.onRendererCrash(web, detail.didCrash());
		}
		return super.onRenderProcessGone(view, detail);
	}
}
