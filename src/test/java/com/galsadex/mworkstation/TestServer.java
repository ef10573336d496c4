package com.galsadex.mworkstation;

import android.os.Looper;

import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: one stand-in server for the test JVM, and waiting for the app's asynchronous work. */
public final class TestServer {
    private static StubServer server;
    private static MyApplication previousApp;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app's server setting at the stand-in, as the login screen's address fields do, with its seed data. */
    public static StubServer configure() {
        StubServer s = get();
        // The app of an earlier test keeps its TCP session and reads the current test's preferences, so that on
        // a dropped connection it would log in again as this test's doctor: log it out first.
        if (previousApp != null && previousApp != MyApplication.getInstance() && previousApp.getTcpService() != null) {
            previousApp.getTcpService().logout();
            for (int i = 0; i < 60 && s.tcp.isLoggedIn("1001"); i++) {
                sleep(50);
            }
        }
        previousApp = MyApplication.getInstance();
        s.state.reset();
        SharedPreferencesHelper.getInstance().setNetConfig("127.0.0.1", String.valueOf(s.httpPort()), String.valueOf(s.tcpPort()));
        NetConfig.updateBasePath();
        return s;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
