package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    /** The splash screen sets click statistics up; a screen's click then reaches the real host. */
    @Test
    public void splashInitThenClickReachesRealHost() {
        Robolectric.buildActivity(SplashActivity.class).setup();

        NClickSend.send("set.appinfo");
        Request r = StandInServer.await("cc.naver.com", "/cc", 5000);
        assertNotNull(r);
        assertEquals("GET", r.method);
        assertEquals("/cc?a=set.appinfo&i=YOUR_NCLICK_SERVICE_CODE&nsc=YOUR_NCLICK_APP_ID&m=0&u=about%3Ablank",
                r.pathAndQuery);
        assertEquals("client://MobileCleaner", r.header("Referer"));
        assertTrue(r.header("User-Agent"), r.header("User-Agent").contains("(android "));
    }

    /**
     * Any flag but 1 picks the alpha host; an empty name sends nothing; clicks in a row while
     * answers come back never lose the sender mid-send, as answers reach the main thread, where
     * they let the sender go.
     */
    @Test
    public void alphaHostEmptyNameAndAnswersOnMainThread() throws Exception {
        NClickSend.init("app", "nsc", "ua/1.0", "client://ref", 0);
        NClickSend.send("");
        for (int i = 0; i < 30; i++) {
            NClickSend.send("row" + i);
            Thread.sleep(5);
        }
        Request r = StandInServer.await("alpha-cc.naver.com", "/cc?a=row29&", 5000);
        assertNotNull(r);
        assertEquals("ua/1.0", r.header("User-Agent"));
        assertEquals("empty names send nothing", 30, StandInServer.find("alpha-cc.naver.com", "/cc").size());
        assertTrue(StandInServer.find("cc.naver.com", "/cc").isEmpty());
        Thread.sleep(300);
        assertNotNull("answers wait for the main thread", sender());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("sender let go after the answer", sender());

        // a click after an answer, with a later init, reaches the next sender
        NClickSend.init("app", "nsc", "ua/2.0", "client://ref", 1);
        NClickSend.send("second");
        Request second = StandInServer.await("cc.naver.com", "/cc?a=second", 5000);
        assertNotNull(second);
        assertEquals("ua/2.0", second.header("User-Agent"));
    }

    private static Object sender() throws Exception {
        java.lang.reflect.Field f = NClickSend.class.getDeclaredField("httpSender");
        f.setAccessible(true);
        return f.get(null);
    }
}
