package com.galsadex.mworkstation.chat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TcpClient;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server; logs the app in as a doctor; another doctor as a plain TCP client. */
abstract class ChatTestBase {
    static final String F = "emergency.header.field.";
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    Application app;
    StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.configure();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.waitFor(() -> MyApplication.getInstance().getRecordServer() != null && MyApplication.getInstance().getTcpService() != null);
    }

    @After
    public void tearDown() {
        MyApplication.getInstance().stopVoipServer();
        MyApplication.getInstance().getTcpService().logout();
        MyApplication.aidShow = MyApplication.CALLRING = false;
        MyApplication.sosid = 0;
    }

    /** A bound view takes one click per looper turn. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the app in as this doctor (of hospital 1), the way the login screen leaves it, and waits for the TCP login. */
    void login(String docid, String name, String nickname) {
        SharedPreferencesHelper.getInstance().saveLogin(docid, name, MD5_123456, "1", "中心医院", nickname, "1", false);
        DataSender.getInstance().login();
        TestServer.waitFor(() -> server.tcp.isLoggedIn(docid));
    }

    static Emergency emergency501() {
        return new Gson().fromJson("{\"ID\":501,\"accountName\":\"陈一\"}", Emergency.class);
    }

    ActivityController<AidChatActivity> openChat() {
        return Robolectric.buildActivity(AidChatActivity.class, new Intent(app, AidChatActivity.class)
                .putExtra("emergency", emergency501())).setup();
    }

    /** Another doctor: a plain TCP client with the app's packet layout. */
    class Client extends TcpClient {
        Client(String user) throws IOException {
            super(server.tcpPort(), user);
        }
    }
}
