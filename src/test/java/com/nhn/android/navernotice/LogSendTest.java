/*
 * Tests LogSend.send against StandInServer, which records each request by host and path. Sending
 * happens only on Wi-Fi: first the given log text, then the contents of the saved log files, all
 * as POSTs to one host and path. setUp clears recorded requests and writes one two-line file and
 * one empty file. Sending runs off the test thread, so tests poll the recorded requests until a 5
 * s deadline.
 */
package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.StandInServer.Request;

@RunWith(RobolectricTestRunner.class)
public class LogSendTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.clear();
        File dir = app.getFilesDir();
        write(new File(dir, "saved1.log"), "line-a\nline-b\n");
        write(new File(dir, "empty.log"), "");
    }

    @Test
    public void onWifiPostsLogThenEachNonEmptyFile() throws Exception {
        setWifi(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
        // True means Wi-Fi was seen as connected and sending has begun.
        assertTrue(LogSend.send(app, "current-log"));

        assertNotNull(StandInServer.await("www.naver.com", "/", 5000));
        // File bodies can arrive after the first request, so the loop waits for the file's body.
        long end = System.currentTimeMillis() + 5000;
        List<String> bodies = bodies();
        while (!bodies.contains("line-aline-b") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            bodies = bodies();
        }
        // The given log text is posted first.
        assertEquals("current-log", bodies.get(0));
        // Line breaks are dropped: "line-a\nline-b\n" arrives as line-aline-b.
        assertTrue(bodies.toString(), bodies.contains("line-aline-b"));
        assertFalse("empty files are not posted", bodies.contains(""));
        for (Request r : StandInServer.find("www.naver.com", "/")) {
            assertEquals("POST", r.method);
        }
    }

    /** The first answer releases the shared sender while the thread still reads a file; the file is posted all the same. */
    @Test
    public void fileReadAfterFirstAnswerIsStillPosted() throws Exception {
        File slow = new File(app.getFilesDir(), "slow.log");
        // A named pipe: reading it blocks until something writes, so the sending thread is held
        // inside the file read. The test needs a system with mkfifo.
        assertEquals(0, new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor()); // read waits for the writer
        setWifi(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
        assertTrue(LogSend.send(app, "current-log"));
        try {
            assertNotNull(StandInServer.await("www.naver.com", "/", 5000));
            // Runs the main looper for about a second, so the first answer is handled while the
            // read is still blocked.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Writing ends the blocked read. It is done in finally so the sending thread is not
            // left waiting when an assertion above fails.
            write(slow, "late-log");
        }
        long end = System.currentTimeMillis() + 5000;
        while (!bodies().contains("late-log") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(bodies().toString(), bodies().contains("late-log"));
    }

    @Test
    public void offWifiSendsNothing() throws Exception {
        // A connecting Wi-Fi counts as off: send returns false, and after a short wait no request
        // is recorded.
        setWifi(NetworkInfo.State.CONNECTING, NetworkInfo.DetailedState.CONNECTING);
        assertFalse(LogSend.send(app, "current-log"));
        Thread.sleep(300);
        assertTrue(StandInServer.find("www.naver.com", "/").isEmpty());
    }

    private List<String> bodies() {
        List<String> bodies = new ArrayList<String>();
        for (Request r : StandInServer.find("www.naver.com", "/")) {
            bodies.add(r.body);
        }
        return bodies;
    }

    /**
     * Replaces the Wi-Fi entry the connectivity shadow reports. Only the state differs between
     * tests, and the network stays marked available.
     */
    private void setWifi(NetworkInfo.State state, NetworkInfo.DetailedState detailed) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }
}
