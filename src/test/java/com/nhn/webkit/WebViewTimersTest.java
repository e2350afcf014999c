/*
 * Checks WebViewTimers, a singleton that holds a shared timer state and passes pause and resume to
 * one chosen view. TimerView records each pauseTimers and resumeTimers call with its name instead
 * of touching the engine. The test walks one fixed sequence of calls, asserts the count each
 * returns, and then compares the recorded order.
 */
package com.nhn.webkit;

import static org.junit.Assert.*;

import android.content.Context;

import com.nhn.android.inappwebview.InAppBaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTimersTest {
	final List<String> log = new ArrayList<String>();
	final Context context = RuntimeEnvironment.getApplication();

	class TimerView extends InAppBaseWebView {
		final String name;

		TimerView(String name) {
			super(context);
			this.name = name;
		}

		public void pauseTimers() { log.add(name + " pause"); }

		public void resumeTimers() { log.add(name + " resume"); }
	}

	@Test
	public void timersFollowTheSharedStateOnTheRightView() {
		// Clears the singleton so that state left by earlier tests cannot change the counts.
		WebViewTimers.mInstance = null;
		WebViewTimers t = WebViewTimers.getInstance();
		WebView a = new TimerView("a"), b = new TimerView("b");
		assertEquals(0, t.pause(a));
		assertEquals(0, t.activate(false));
		assertEquals(1, t.resume(a));
		assertEquals(1, t.resume(a));
		assertEquals(0, t.activate(true));
		t.register(b);
		assertEquals(1, t.activate(false));
		assertEquals(2, t.resume(null));
		assertEquals(2, t.pause(a));
		assertEquals(2, t.pause(a));
		t.resume(a);
		t.unregister(b);
		t.unregister(a);
		// Only six calls reached a view; the other calls in the sequence left the log unchanged.
		assertEquals("[a resume, b pause, b resume, a pause, a resume, a pause]", log.toString());
	}
}
