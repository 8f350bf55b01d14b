/*
 * Drives MainActivity under Robolectric by clicking its buttons and reading the results back from
 * side effects: initialise gives the message logged under the isshow tag, and redeem gives the
 * text of the latest toast. One server process serves the whole class, so a key redeemed in one
 * test stays redeemed for later tests in the same run, and the tests use different keys. Every
 * wait for a reply goes through await, which pumps the main looper so that work posted back to it
 * can run.
 */
package com.galrovel.convertsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The two jobs through MainActivity, against stubs/CdkeyServer.java started on a free port and reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static Process server;
    private static int port;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // Runs the stub as a single-file source program under the same JDK that runs the tests;
        // the path is resolved against the working directory.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CdkeyServer.java", "" + port)
                .redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, so no test starts before it
        // listens; because stderr is merged in, a startup error line also ends the wait.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // "... listening ..."
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        // ConvertSDK's static fields keep their values across tests in one JVM, so they are
        // cleared here to keep each test independent of the ones before it.
        ConvertSDK.gameID = ConvertSDK.channelID = "";
        // Sent before every test because redeemFailures moves the proxy port; the stub answers
        // whatever host is named, so plain HTTP from the app reaches it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Gives the shadow telephony service a fixed device id, so getDeviceId, which
        // PhoneInfoHandler.getIMEI reads, does not come back null.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
    }

    @Test
    public void initialiseGetsServerAnswer() throws Exception {
        assertEquals("-------------------isshow=1", initialise());
    }

    @Test
    public void redeemKeyOnceThenAgain() throws Exception {
        initialise();
        // The first redemption of a key is expected to give code 1, and the same key a second time
        // code 2.
        assertEquals("兑换返回码：1", redeem("GALROVEL-0001"));
        assertEquals("兑换返回码：2", redeem("GALROVEL-0001"));
    }

    @Test
    public void redeemFailures() throws Exception {
        // Runs before any initialise in this test, and expects code 0.
        assertEquals("before initialising", "兑换返回码：0", redeem("GALROVEL-0002"));
        // A port that freePort has just released normally has nothing listening, so the proxy
        // connection is refused.
        System.setProperty("http.proxyPort", "" + freePort());
        assertEquals("server down", "-------------------isshow=0", initialise());
        assertEquals("server down", "兑换返回码：0", redeem("GALROVEL-0002"));
        // An HttpServer with no contexts answers every path with 404; port 0 lets the system
        // choose the port.
        HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notFound.start();
        System.setProperty("http.proxyPort", "" + notFound.getAddress().getPort());
        assertEquals("server answers 404", "-------------------isshow=0", initialise());
        notFound.stop(0);
    }

    private String initialise() throws Exception {
        String tag = "-------------------------isshow";
        // Counts the entries already logged, so the message returned is the one this click adds,
        // even when a test initialises more than once.
        int logged = ShadowLog.getLogsForTag(tag).size();
        activity.findViewById(R.id.chushihua).performClick();
        // Gives null when nothing is logged within the wait, so assertEquals fails instead of the
        // test hanging.
        return await(() -> ShadowLog.getLogsForTag(tag).size() > logged) ? ShadowLog.getLogsForTag(tag).get(logged).msg : null;
    }

    private String redeem(String cdkey) throws Exception {
        // The count taken before the click makes sure the toast returned is a new one and not one
        // left by an earlier redeem.
        int shown = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.edittext)).setText(cdkey);
        activity.findViewById(R.id.duihuan).performClick();
        return await(() -> ShadowToast.shownToastCount() > shown) ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** Runs the UI thread until the condition holds, for 10 s at most; says whether it came to hold. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make up the 10 s limit; the sleep gives background work time, and
        // idling the main looper runs whatever it has posted there.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that becomes true on the last idle still
        // counts.
        return done.getAsBoolean();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a port; the socket closes on return, so the port is free
        // again but could be taken by another process before the test uses it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
