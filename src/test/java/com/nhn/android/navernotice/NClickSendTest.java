package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.android.guanjie.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInServer.Request;

@RunWith(RobolectricTestRunner.class)
public class NClickSendTest {

    @Before
    public void setUp() {
        StandInServer.clear();
    }

    /** The splash screen sets NELO and click statistics up; a screen's click then reaches the real host. */
    @Test
    public void splashInitThenClickReachesRealHostAndNelo() {
        Robolectric.buildActivity(SplashActivity.class).setup();

        Request init = StandInServer.await("log-collector.example", "/nelo2/init", 5000);
        assertNotNull("NeloLog.init reached the collector", init);
        assertEquals("10006", init.param("port"));
        assertNotNull(StandInServer.await("log-collector.example", "/nelo2/mode?mode=ONLY_WIFI_WITH_FILE_SAVE", 5000));

        NClickSend.send("set.appinfo");
        Request r = StandInServer.await("cc.naver.com", "/cc", 5000);
        assertNotNull(r);
        assertEquals("GET", r.method);
        assertEquals("/cc?a=set.appinfo&i=YOUR_NCLICK_SERVICE_CODE&nsc=YOUR_NCLICK_APP_ID&m=0&u=about%3Ablank",
                r.pathAndQuery);
        assertEquals("client://MobileCleaner", r.header("Referer"));
        assertTrue(r.header("User-Agent"), r.header("User-Agent").contains("(android "));
    }

    /** Any flag but 1 picks the alpha host; an empty name sends nothing; each answer lets the sender go. */
    @Test
    public void alphaHostEmptyNameAndSenderReleasedAfterAnswer() throws Exception {
        NClickSend.init("app", "nsc", "ua/1.0", "client://ref", 0);
        NClickSend.send("");
        NClickSend.send(null);
        NClickSend.send("first");
        Request r = StandInServer.await("alpha-cc.naver.com", "/cc?a=first", 5000);
        assertNotNull(r);
        assertEquals("ua/1.0", r.header("User-Agent"));
        assertEquals("empty names send nothing", 1, StandInServer.find("alpha-cc.naver.com", "/cc").size());
        assertTrue(StandInServer.find("cc.naver.com", "/cc").isEmpty());
        waitForRelease();

        // a later init reaches the next sender
        NClickSend.init("app", "nsc", "ua/2.0", "client://ref", 1);
        NClickSend.send("second");
        Request second = StandInServer.await("cc.naver.com", "/cc?a=second", 5000);
        assertNotNull(second);
        assertEquals("ua/2.0", second.header("User-Agent"));
        waitForRelease();
    }

    private static void waitForRelease() throws Exception {
        java.lang.reflect.Field f = NClickSend.class.getDeclaredField("httpSender");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        while (f.get(null) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull("sender let go after the answer", f.get(null));
    }
}
