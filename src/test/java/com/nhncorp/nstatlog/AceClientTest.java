/*
 * Checks the ACE statistics client against a server that records requests. Each test sends a log,
 * then awaits the request matching the host and screen name, and reads its method, query
 * parameters and headers. Tests use either the app-wide client from Ace.client(), swapping and
 * restoring it where needed, or a client from a fresh StatLogClientFactory. setUp clears the
 * recorded requests, so an earlier test's request cannot match.
 */
package com.nhncorp.nstatlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.naver.android.guanjie.ui.WelcomeActivity;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.AceClient;
import com.nhncorp.nstatlog.ace.DummyAceClient;
import com.nhncorp.nstatlog.ace.OrderField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.StandInServer.Request;

@RunWith(RobolectricTestRunner.class)
public class AceClientTest {

    /**
     * Requests are recorded and looked up by this host.
     */
    private static final String HOST = AceClient.ACE_HOST_REAL;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.clear();
    }

    private static Request sent(String screen) {
        // The & after the name keeps a screen such as t1 from matching a longer name that starts
        // with it. The wait lasts up to 5000.
        Request r = StandInServer.await(HOST, "/m?sn=" + screen + "&", 5000);
        assertNotNull("no ACE request for " + screen, r);
        return r;
    }

    /** The start sets the app's client up: a screen's site() reaches the ACE host with UA, Host and NID_SES. */
    @Test
    public void appClientSiteCarriesUserAgentHostAndNidCookie() {
        // The app's start has already installed a real client.
        assertFalse(Ace.client() instanceof DummyAceClient);
        WebkitCookieRepository cookies = new WebkitCookieRepository(HOST, app);
        cookies.setCookie("other=1");
        // Two cookies are stored for the host, but only NID_SES appears in the request's Cookie
        // header below.
        cookies.setCookie("NID_SES=ses-value");

        Ace.client().site("settingPage");
        Request r = sent("settingPage");
        assertEquals("GET", r.method);
        assertEquals("site", r.param("t"));
        assertEquals("guanjie", r.param("app"));
        assertTrue(r.header("User-Agent"), r.header("User-Agent").matches("aceApps \\(.*; .*; guanjie; .*\\)"));
        assertEquals(HOST, r.header("Host"));
        assertEquals("NID_SES=ses-value", r.header("Cookie"));
        assertNotNull(r.param("sr"));
        assertNotNull(r.param("ln"));
    }

    /** Before the start sets a client, Ace gives a dummy that sends nothing. */
    @Test
    public void dummyBeforeStartSendsNothing() throws Exception {
        AceClient appClient = Ace.client();
        // With a null client, Ace falls back to the dummy. The finally block restores the app's
        // client for the other tests.
        Ace.setClient(null);
        try {
            assertTrue(Ace.client() instanceof DummyAceClient);
            Ace.client().site("dummyPage");
            // Gives any background send time to reach the server before the test checks that
            // nothing arrived.
            Thread.sleep(300);
            assertTrue(StandInServer.find(HOST, "/m").isEmpty());
        } finally {
            Ace.setClient(appClient);
        }
    }

    /** Event, campaign and ecommerce logs with their optional fields, the provider off Wi-Fi, UTF-8 values, the ecommerce JSON. */
    @Test
    public void logTypesOptionalFieldsAndNetworkFields() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Tel Co");
        // With Wi-Fi off, wi is 0 and np carries the operator name, form-encoded with + for the
        // space.
        setWifi(false);
        StatLogClientFactory factory = new StatLogClientFactory(app, "guanjie");
        AceClient client = factory.createAceClient(HOST);

        // The pool keeps two requests running and four waiting and drops the oldest beyond that,
        // so each log is awaited before the next is sent.
        client.event("ev", "cat", "act");
        Request ev = sent("ev");
        assertEquals("event", ev.param("t"));
        assertEquals("cat", ev.param("e_cat"));
        assertEquals("act", ev.param("e_act"));
        assertNull(ev.param("e_val"));
        assertNull(ev.param("order"));
        assertNull("no NID_SES cookie stored", ev.header("Cookie"));
        assertEquals("0", ev.param("wi"));
        assertTrue(ev.pathAndQuery, ev.pathAndQuery.contains("&np=Tel+Co"));

        client.campaign("cp", "name", "src", "media");
        Request cp = sent("cp");
        assertEquals("campaign", cp.param("t"));
        assertEquals("name", cp.param("cp_name"));
        assertEquals("src", cp.param("cp_src"));
        assertEquals("media", cp.param("cp_media"));
        assertNull(cp.param("e_val"));

        client.ecommerce("ec1", "o1", "1", "핑크곰", 3, 300);
        Request ec1 = sent("ec1");
        assertEquals("ecommerce", ec1.param("t"));
        // The order is a JSON array whose count and price are written as strings. The name's UTF-8
        // bytes are percent-encoded in the query.
        assertEquals("[{\"oid\":\"o1\",\"pid\":\"1\",\"name\":\"핑크곰\",\"cnt\":\"3\",\"price\":\"300\"}]", ec1.param("order"));
        assertTrue(ec1.pathAndQuery.contains("%ED%95%91%ED%81%AC%EA%B3%B0"));
        // Each OrderField passed becomes one element of the array, in the order given.
        client.ecommerce("ec2", new OrderField().withOrderId("o2").withProductId("2").withProductName("b").withCount(1).withPrice(5),
                new OrderField().withOrderId("o2").withProductId("3").withProductName("c").withCount(2).withPrice(7));
        assertEquals("[{\"oid\":\"o2\",\"pid\":\"2\",\"name\":\"b\",\"cnt\":\"1\",\"price\":\"5\"},"
                + "{\"oid\":\"o2\",\"pid\":\"3\",\"name\":\"c\",\"cnt\":\"2\",\"price\":\"7\"}]", sent("ec2").param("order"));

        setWifi(true);
        client.site("wifi");
        Request wifi = sent("wifi");
        assertEquals("1", wifi.param("wi"));
        // On Wi-Fi, wi is 1 and the provider field is left out.
        assertNull(wifi.param("np"));

        factory.shutdownThreadPool();
        // After shutdown, the executor must finish its work within five seconds.
        assertTrue(factory.getExecutor().awaitTermination(5, TimeUnit.SECONDS));
    }

    /** bt is the previous event's nt; a screen's pause saves it and the next start reads it back. */
    @Test
    public void eventTimesSavedOnPauseAndReadByNextStart() {
        Ace.client().site("t1");
        Ace.client().site("t2");
        Request t1 = sent("t1");
        Request t2 = sent("t2");
        // The second log's bt is the first log's nt, so each log carries the time of the one
        // before it.
        assertEquals(t1.param("nt"), t2.param("bt"));

        // Pausing the welcome screen saves the last nt. idle runs any work that the pause posted.
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();

        // A client from a fresh factory reads the saved time back as bt.
        new StatLogClientFactory(app, "guanjie").createAceClient(HOST).site("t3");
        assertEquals(t2.param("nt"), sent("t3").param("bt"));
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow network info sets both the detailed and the plain state for the Wi-Fi type,
        // so the client's Wi-Fi check sees the switch.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
