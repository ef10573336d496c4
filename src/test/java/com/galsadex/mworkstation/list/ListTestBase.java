/*
 * Gives each list test the same start. Before each test it resets static state left by earlier
 * tests, points the app at TestServer and stores a login for doctor 1001 of hospital 1. Static
 * helpers then seed the emergency tables or cut the network. Others wait through
 * TestServer.waitFor for rows, started activities and toasts, because screens load and react
 * asynchronously.
 */
package com.galsadex.mworkstation.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Stand-in server, doctor 1001 (hospital 1) logged in. */
abstract class ListTestBase {

    @Before
    public void loginDoctor() throws Exception {
        // static state earlier tests may leave: ButterKnife's debounce flag, the pinned row
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // Setting the static flag to true lets this test's first click through.
        debounce.setBoolean(null, true);
        // -1 clears the pinned row.
        MyApplication.currentShowID = -1;
        // The server is configured before the login is saved.
        TestServer.configure();
        SharedPreferencesHelper.getInstance().saveLogin("1001", "zhangsan", "", "1", "中心医院", "张三", "1", false);
    }

    /** Points the app at a loopback port nothing listens on, so every request fails. */
    static void offline() throws Exception {
        int port;
        // Port 0 asks the system for a free port; try-with-resources closes the socket, so nothing
        // listens on it afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The HTTP and the TCP ports both point at the closed port.
        SharedPreferencesHelper.getInstance().setNetConfig("127.0.0.1", String.valueOf(port), String.valueOf(port));
        // The base path is rebuilt from the stored net config so requests go to the new address.
        NetConfig.updateBasePath();
    }

    static void store(boolean history, long... ids) {
        List<Emergency> list = new ArrayList<>();
        for (long id : ids) {
            // Each emergency is parsed from JSON holding only its ID; the history flag picks the
            // table it goes into.
            list.add(new Gson().fromJson("{\"ID\":" + id + "}", Emergency.class));
        }
        EmergencyManager.insertEmergencys(list, history);
    }

    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static Intent started(final Activity a) {
        final Intent[] next = new Intent[1];
        // The lambda keeps the first non-null intent it sees. That intent is taken off the queue,
        // so a second call waits for a new start.
        TestServer.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static String startedClass(Activity a) {
        return started(a).getComponent().getShortClassName();
    }

    static void rows(final RecyclerView rv, final int count) {
        // Both conditions are needed: the exact count, and at least one laid-out child, so that
        // getChildAt works.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0);
    }

    static void click(RecyclerView rv, int row, int id) {
        // row is a child index of the laid-out views, not an adapter position.
        rv.getChildAt(row).findViewById(id).performClick();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void toast(final String text) {
        // showedToast matches any toast shown so far, not just the latest, so a later toast does
        // not hide an earlier one.
        TestServer.waitFor(() -> ShadowToast.showedToast(text));
    }
}
