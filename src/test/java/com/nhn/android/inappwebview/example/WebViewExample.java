/*
 * Nothing is asserted; the value of the run is the order of the printed lines. Setup follows a
 * fixed order: the view goes into a content root and is configured, then the host plugin and both
 * clients are created and set. Listeners are attached after that, and only then is the page
 * loaded. The callbacks are fired in the order a load produces them: start, progress, resource,
 * title, icon, full progress, finish, then a geolocation prompt and a market link.
 */
package com.nhn.android.inappwebview.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.android.inappwebview.fragment.WebViewFactory;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds a web view through WebViewFactory in an Activity, attaches the clients and listeners,
 * loads a page and plays the engine's part: it calls the clients' callbacks as a page load would
 * and prints what the listeners receive. Run with
 * mvn test -Dtest=WebViewExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewExample {

	/**
	 * The prefix lets these lines be picked out of the rest of the test output.
	 */
	static void print(String s) {
		System.out.println("[WebViewExample] " + s);
	}

	@Test
	public void run() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);

		final WebView webView = WebViewFactory.create(activity);
		// The platform view from getThis is what goes into the layout.
		root.addView(webView.getThis());
		webView.setDefaultWebSettings();
		webView.setDefaultUserAgent("search");
		webView.setWebViewTag("example");

		// the host's side of the plugin: URLs the engine cannot load come here as intents
		WebServicePlugin.IWebServicePlugin host = new WebServicePlugin.IWebServicePlugin() {
			public Activity onGetActivity() {
				return activity;
			}

			public void startActivityForResultG(Intent intent, int requestCode) {
				// Prints the intent's action and data instead of starting anything.
				print("host plugin got " + intent.getAction() + " " + intent.getData());
			}
		};
		// The casts let the example call the platform callbacks directly, as the engine would,
		// while the view gets the client through its own interface.
		android.webkit.WebViewClient client = (android.webkit.WebViewClient) WebViewFactory.createWebViewClient(webView, host);
		InAppWebChromeClient chrome = (InAppWebChromeClient) WebViewFactory.createWebChromeClient(activity, webView, null);
		webView.setWebViewClient((com.nhn.webkit.WebViewClient) client);
		webView.setWebChromeClient(chrome);

		webView.setOnPageLoadingListener(new OnPageLoadingListener() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				print("page started " + url);
			}

			public void onPageFinished(WebView view, String url) {
				print("page finished " + url + " (tag " + view.getWebViewTag() + ")");
			}

			// Returning false leaves the decision to the client; the market link at the end shows
			// what the client does on its own.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				print("asked to override " + url);
				return false;
			}

			public void onLoadResource(WebView view, String url) {
				print("resource " + url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				print("error " + errorCode + " " + description);
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling refuses a page with a certificate error instead of going on.
				handler.cancel();
			}
		});
		webView.setOnProgressChangedListener(new OnProgessChangedListener() {
			public void onProgressChanged(WebView view, int newProgress) {
				print("progress " + newProgress + "%");
			}
		});
		webView.setOnReceivedPageInfoListener(new OnReceivedPageInfoListener() {
			public void onReceivedIcon(WebView view, Bitmap icon) {
				print("icon " + icon.getWidth() + "x" + icon.getHeight());
			}

			public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
				print("touch icon " + url);
			}

			public void onReceivedTitle(WebView view, String title) {
				print("title \"" + title + "\"");
			}
		});
		webView.setOnGeoLocationAgreementListener(new OnGeoLocationAgreementListener() {
			// Answering true defers the decision; the engine's callback runs only when
			// invokeGeoCallBack is called below.
			public boolean onRequestLocationAgreement(String origin) {
				print("location asked by " + origin + ", answering later");
				return true;
			}
		});

		String url = "https://m.search.naver.com/search.naver?query=weather";
		webView.loadUrl(url);
		// The greedy pattern keeps only the tail of the user agent, from the last match of the
		// marker onward.
		print("loaded " + webView.getUrl() + ", user agent ends \"" + webView.getSettingsEx().getUserAgentString()
				.replaceAll(".*NAVER", "NAVER") + "\"");

		// the engine's part of a page load
		android.webkit.WebView engineView = (android.webkit.WebView) webView.getThis();
		// Each call reaches the matching listener through the client or the chrome client, so the
		// prints follow this order.
		client.onPageStarted(engineView, url, null);
		chrome.onProgressChanged(engineView, 10);
		client.onLoadResource(engineView, "https://m.search.naver.com/style.css");
		chrome.onReceivedTitle(engineView, "weather : NAVER search");
		// A 16x16 bitmap, so the icon listener prints 16x16.
		chrome.onReceivedIcon(engineView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		chrome.onProgressChanged(engineView, 100);
		client.onPageFinished(engineView, url);
		chrome.onGeolocationPermissionsShowPrompt("https://m.search.naver.com/", new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				print("engine told: location " + (allow ? "allowed" : "denied") + " for " + origin);
			}
		});
		// Answers the deferred prompt with allow, so the callback above prints "allowed".
		chrome.invokeGeoCallBack(true);
		// The printed result shows whether the client took the market link; if it did, the host
		// plugin's print appears as well.
		boolean taken = client.shouldOverrideUrlLoading(engineView, "market://details?id=com.nhn.android.search");
		print("market link taken by the client: " + taken);
	}
}
