/*
 * Robolectric tests of the web view built by WebViewFactory and its clients, checked through the
 * order in which listener methods fire. setUp builds a fresh activity, the factory's view, the
 * platform WebView behind it (getThis) and an InAppWebChromeClient, so no state carries between
 * tests. Each test attaches listeners made by rec, drives the client or chrome callbacks directly
 * or through the shadowed engine, and compares got.toString() with an exact ordered list.
 * Geolocation and custom-view tests also log from inline callbacks into the same got.
 */
package com.nhn.android.inappwebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JsResult;
import android.widget.FrameLayout;

import com.nhn.android.inappwebview.fragment.WebViewFactory;
import com.nhn.android.inappwebview.listeners.*;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppWebViewTest {
	/**
	 * Shared log that rec proxies and inline callbacks append to; its order is the order in which
	 * the callbacks fired.
	 */
	final List<String> got = new ArrayList<String>();
	FragmentActivity activity;
	WebView web;
	/**
	 * The platform view behind web; shadow calls and the platform callback signatures need this
	 * type.
	 */
	android.webkit.WebView engine;
	InAppWebChromeClient chrome;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		web = WebViewFactory.create(activity);
		engine = (android.webkit.WebView) web.getThis();
		chrome = (InAppWebChromeClient) WebViewFactory.createWebChromeClient(activity, web, null);
	}

	/** A listener recording "method arg,arg" (web views left out) and answering ret. */
	<T> T rec(Class<T> type, final boolean ret) {
		// One handler answers every method of the interface, so a listener method must return
		// void, boolean or a reference type, since any other primitive return would get null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, args) -> {
			StringBuilder sb = new StringBuilder(m.getName());
			for (Object a : args == null ? new Object[0] : args)
				if (!(a instanceof WebView)) sb.append(' ').append(a);
			got.add(sb.toString());
			return m.getReturnType() == boolean.class ? ret : null;
		}));
	}

	@Test
	public void factoryViewLoadsAndItsClientHandsUrlsToPluginAndEventsToListener() {
		// Intents the host plugin is asked to start; the test expects exactly one, for the tel:
		// link.
		final List<Intent> sent = new ArrayList<Intent>();
		WebViewClient client = WebViewFactory.createWebViewClient(web, new WebServicePlugin.IWebServicePlugin() {
			public Activity onGetActivity() { return activity; }
			public void startActivityForResultG(Intent intent, int requestCode) { sent.add(intent); }
		});
		web.setWebViewClient(client);
		web.setOnPageLoadingListener(rec(OnPageLoadingListener.class, false));
		// From here the shadow fires the client's onPageStarted and onPageFinished on each
		// loadUrl, which puts two page events per URL into got.
		shadowOf(engine).performSuccessfulPageLoadClientCallbacks(); // the engine loads pages
		for (String url : new String[] { "http://a.test/1", "http://a.test/2" }) {
			web.loadUrl(url);
			// History is pushed by hand so getUrl reports the second URL and canGoBack sees the
			// first.
			shadowOf(engine).pushEntryToHistory(url);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("http://a.test/2", web.getUrl());
		assertTrue(web.canGoBack());

		android.webkit.WebViewClient c = (android.webkit.WebViewClient) client;
		// The http URL stays in the view (false), while tel: is taken by the client (true) and
		// sent to the plugin as an intent. Both calls still reach the listener, as the log shows.
		assertFalse(c.shouldOverrideUrlLoading(engine, "http://a.test/3"));
		assertTrue(c.shouldOverrideUrlLoading(engine, "tel:0123"));
		// The null after each started URL is the favicon argument.
		assertEquals("[onPageStarted http://a.test/1 null, onPageFinished http://a.test/1, "
				+ "onPageStarted http://a.test/2 null, onPageFinished http://a.test/2, "
				+ "shouldOverrideUrlLoading http://a.test/3, shouldOverrideUrlLoading tel:0123]", got.toString());
		assertEquals(Uri.parse("tel:0123"), sent.get(0).getData());
		assertEquals(1, sent.size());
	}

	@Test
	public void listenerSettersReachTheChromeClientAndChildWindowsFollowTheSwitch() {
		// This listener is set before the chrome client is attached and the others after, so the
		// log shows that listeners reach the chrome client in either order.
		web.setOnProgressChangedListener(rec(OnProgessChangedListener.class, false));
		web.setWebChromeClient(chrome);
		web.setOnReceivedPageInfoListener(rec(OnReceivedPageInfoListener.class, false));
		web.setOnPopupWindowListener(rec(OnPopUpWindowListener.class, true));
		chrome.onProgressChanged(engine, 40);
		chrome.onReceivedTitle(engine, "Title");
		// The popup listener answers true, so onCreateWindow does too. After
		// setOpenMultipleWindows(false, false) it returns false, and the log holds only one
		// onCreateWindow entry.
		assertTrue(chrome.onCreateWindow(engine, false, true, null));
		web.setOpenMultipleWindows(false, false);
		assertFalse(chrome.onCreateWindow(engine, false, true, null));
		assertEquals("[onProgressChanged 40, onReceivedTitle Title, onCreateWindow false true null]", got.toString());
	}

	@Test
	public void geolocationAnswerWaitsForTheListenerOrIsDeniedAtOnce() {
		web.setWebChromeClient(chrome);
		web.setOnGeoLocationAgreementListener(rec(OnGeoLocationAgreementListener.class, true));
		// The listener answers true, which defers the answer: the callback has not run yet, so got
		// holds only the listener's call.
		chrome.onGeolocationPermissionsShowPrompt("http://a.test/", (o, allow, retain) -> got.add(o + " " + allow + " " + retain));
		assertEquals(1, got.size());
		// Completes the pending prompt with allow true and retain false.
		chrome.invokeGeoCallBack(true);
		// A listener answering false gets the prompt denied at once, with no invokeGeoCallBack.
		web.setOnGeoLocationAgreementListener(rec(OnGeoLocationAgreementListener.class, false));
		chrome.onGeolocationPermissionsShowPrompt("http://b.test/", (o, allow, retain) -> got.add(o + " " + allow));
		assertEquals("[onRequestLocationAgreement http://a.test/, http://a.test/ true false, "
				+ "onRequestLocationAgreement http://b.test/, http://b.test/ false]", got.toString());
	}

	@Test
	public void defaultVideoViewCoversTheScreenAndConfirmIsCancelledMeanwhile() {
		FrameLayout video = new FrameLayout(activity);
		// The video is wrapped in a holder view that is added to the decor view, so it covers the
		// whole window.
		chrome.onShowCustomView(video, () -> got.add("hidden"));
		View holder = (View) video.getParent();
		assertSame(activity.getWindow().getDecorView(), holder.getParent());
		JsResult confirm = new JsResult(r -> { });
		// While the custom view shows, onJsConfirm claims the dialog (true) and cancels the result
		// instead of asking.
		assertTrue(chrome.onJsConfirm(engine, "http://a.test/", "leave?", confirm));
		assertTrue(shadowOf(confirm).wasCancelled());
		// Hiding detaches the holder and runs the hide callback given to onShowCustomView.
		chrome.onHideCustomView();
		assertNull(holder.getParent());
		assertEquals("[hidden]", got.toString());
	}
}

