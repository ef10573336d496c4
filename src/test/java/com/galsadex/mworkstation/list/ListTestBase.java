package com.galsadex.mworkstation.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the list tests: the stand-in server and doctor 1001 (zhangsan, hospital 1) logged in. */
abstract class ListTestBase {

    @Before
    public void loginDoctor() {
        TestServer.configure();
        SharedPreferencesHelper.getInstance().saveLogin("1001", "zhangsan", "", "1", "中心医院", "张三", "1");
    }

    /** Points the app at a loopback port nothing listens on, so every request fails. */
    static void offline() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SharedPreferencesHelper.getInstance().setNetConfig("127.0.0.1", String.valueOf(port), String.valueOf(port));
        NetConfig.updateBasePath();
    }

    static void store(boolean history, long... ids) {
        List<Emergency> list = new ArrayList<>();
        for (long id : ids) {
            list.add(new Gson().fromJson("{\"ID\":" + id + ",\"accountName\":\"p" + id + "\",\"createTime\":\"2026-12-1" + (id % 10) + "\"}", Emergency.class));
        }
        EmergencyManager.insertEmergencys(list, history);
    }

    static Intent started(final Activity a) {
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static String startedClass(Activity a) {
        return started(a).getComponent().getShortClassName();
    }

    static void rows(final RecyclerView rv, final int count) {
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
    }

    static void click(RecyclerView rv, int row, int id) {
        View v = rv.getChildAt(row).findViewById(id);
        v.performClick();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void toast(final String text) {
        TestServer.waitFor(() -> ShadowToast.showedToast(text));
    }
}
