/*
 * Tests the singleton RendererCrashManager on two jobs: how a recorded page type decides the
 * recovery after a renderer crash, and how crash dump files in the app's files directory are
 * picked, zipped, sent and deleted. The instance is shared, so scenarios reset it with
 * clearRendererCrashAction. start runs one recovery and reduces its effect to a single string, so
 * each step of the first test reads as one expected outcome.
 */
package com.nhn.android.inappwebview.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.nhn.android.inappwebview.fragment.RendererCrashManager.PAGE_TYPE;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class RendererCrashManagerTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * getInstance returns a shared object whose pending action lives on between calls.
	 */
	final RendererCrashManager m = RendererCrashManager.getInstance();
	final List<String> loads = new ArrayList<String>();

	/** "load URL", "home CLASS" or "none". */
	String start(WebView web) {
		int before = loads.size();
		m.startRendererCrashAction(activity, web);
		// A started activity means the home route. The test then also expects the current activity
		// to be finishing and the intent to carry only FLAG_ACTIVITY_CLEAR_TOP and go2home set to
		// true.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			assertTrue(activity.isFinishing());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
			assertTrue(next.getBooleanExtra("go2home", false));
			return "home " + next.getComponent().getClassName();
		}
		// Otherwise the first URL loaded during the call, if any, shows a reload.
		return loads.size() > before ? "load " + loads.get(before) : "none";
	}

	@Test
	public void crashedPageKindDecidesTheRecoveryOnce() {
		WebView web = new InAppBaseWebView(activity) {
			@Override
			public void loadUrl(String url) {
				// Records every load, so a reload by the manager appears in loads.
				loads.add(url);
				super.loadUrl(url);
			}
		};
		web.loadUrl("http://a.test/main");
		m.clearRendererCrashAction();
		assertEquals("none", start(web));
		m.setRendererCrashAction(PAGE_TYPE.MAIN);
		// A MAIN action reloads the current URL once; the action is then used up, so the next
		// start does nothing.
		assertEquals("load http://a.test/main", start(web));
		assertEquals("none", start(web));
		m.setRendererCrashAction(PAGE_TYPE.MAIN);
		m.setRendererCrashAction(PAGE_TYPE.NOT_MAIN);
		m.setRendererCrashAction(PAGE_TYPE.MAIN);
		// Once NOT_MAIN has been set, a later MAIN does not win back: the recovery goes to the
		// home activity.
		assertEquals("home com.nhn.android.search.ui.home.SearchMainActivity", start(web));
		m.clearRendererCrashAction();
		m.setRendererCrashAction(PAGE_TYPE.MAIN);
		// A clear followed by MAIN is expected to do nothing at this point, unlike the first MAIN
		// above.
		assertEquals("none", start(web));
	}

	/**
	 * Sets the modification time so the test controls which dump counts as newest.
	 */
	File dump(String name, String text, long modified) throws Exception {
		File f = new File(activity.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void newestDumpIsZippedEncodedAndSentThenAllDumpsGo() throws Exception {
		// The pick goes by time, not name: b.dmp at 3000000 beats c.dmp at 2000000, though c sorts
		// later by name.
		File old = dump("a.dmp", "old", 1000000L), newest = dump("b.dmp", "newest", 3000000L),
				mid = dump("c.dmp", "mid", 2000000L), other = dump("keep.txt", "x", 4000000L);
		final String[] sent = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The callback may arrive on another thread; the latch waits up to 10 s for it.
		RendererCrashManager.sendDumpFile(activity, (dumpData, isNpsDev) -> { sent[0] = dumpData; done.countDown(); });
		assertTrue(done.await(10, TimeUnit.SECONDS));

		// The sent string is Base64 of a zip holding one entry, higgs_webview_crash.dmp, with the
		// newest dump's bytes.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.decode(sent[0], Base64.DEFAULT)));
		ZipEntry entry = zip.getNextEntry();
		assertEquals("higgs_webview_crash.dmp", entry.getName());
		byte[] buf = new byte[64];
		assertEquals("newest", new String(buf, 0, zip.read(buf, 0, 64), "UTF-8"));
		assertNull(zip.getNextEntry());
		// Every .dmp file is gone after sending; keep.txt, though newest, is not a dump and stays.
		assertFalse(old.exists() || newest.exists() || mid.exists());
		assertTrue(other.exists());
		assertNull(RendererCrashManager.searchDumpFile(activity, false));

		dump("d.dmp", "dev", 5000000L);
		// With true as the second argument, the search still deletes the dump, but the test
		// expects an empty result instead of data.
		assertEquals("", RendererCrashManager.searchDumpFile(activity, true));
		assertFalse(new File(activity.getFilesDir(), "d.dmp").exists());
	}
}
