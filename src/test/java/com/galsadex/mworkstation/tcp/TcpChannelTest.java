/*
 * Runs the app's TCP channel end to end against a StubServer, with a plain socket Client acting as
 * a second doctor. setUp starts the login screen and waits for MyApplication's TCP service to
 * exist, then registers a SendDataListener that collects every server reply into results. Each
 * test first logs the app in through saved login data and DataSender.login, then exchanges packets
 * with the server and the Client. The tests check replies, unread counts, notifications and which
 * activity the app starts. tearDown closes every Client socket, drops the listener, resets
 * MyApplication's static view state and logs out, so no session or flag carries into the next
 * test.
 */
package com.galsadex.mworkstation.tcp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TcpClient;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.LoginActivity;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's TCP channel against the stand-in server; a second doctor is a plain TCP client. */
@RunWith(RobolectricTestRunner.class)
public class TcpChannelTest {
    private static final String F = "emergency.header.field.";
    /**
     * Password digest saved with the login; the server accepts it for user 1001, while a different
     * value such as "0" is refused.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Client> clients = new ArrayList<>();
    /**
     * Synchronized because replies may be added from the channel's own thread while waitFor polls
     * the list on the test thread.
     */
    private final List<SosMsgList> results = Collections.synchronizedList(new ArrayList<SosMsgList>());
    /**
     * Kept in a field because each evaluation of a method reference makes a new object, and
     * unregister in tearDown needs the very instance registered in setUp.
     */
    private final DataSendHelper.SendDataListener listener = results::add;
    private ActivityController<LoginActivity> screen;

    @Before
    public void setUp() {
        server = TestServer.configure();
        server.state.reset();
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // The TCP service appears some time after the login activity starts, so nothing may use it
        // before this wait.
        TestServer.waitFor(() -> MyApplication.getInstance().getTcpService() != null);
        DataSendHelper.getInstance().registerSendDataListener(listener);
    }

    @After
    public void tearDown() throws IOException {
        for (Client c : clients) {
            c.socket.close();
        }
        DataSendHelper.getInstance().unregisterSendDataListener(listener);
        // These statics outlive the test instance; pushForTheOpenEmergencyIsNotCountedUnread
        // changes them, so they go back to their defaults here.
        MyApplication.aidShow = false;
        MyApplication.sosid = 0;
        MyApplication.currentShowID = -1;
        MyApplication.getInstance().getTcpService().logout();
        screen.pause().stop().destroy();
    }

    /** Logs the app in as zhangsan (1001) the way the login screen leaves it; a session left by an earlier test goes first. */
    private void appLogin(String passwordMd5) throws IOException {
        // A plain client logging in as the same user takes over any session the app still holds,
        // and closing it at once leaves 1001 logged out. The wait makes sure the server has seen
        // that before the app logs in.
        new Client("zhangsan").socket.close();
        TestServer.waitFor(() -> !server.tcp.isLoggedIn("1001"));
        // Only the saved user name or password digest changes between the accepted and refused
        // logins, so DataSender.login sends what is stored here.
        SharedPreferencesHelper.getInstance().saveLogin("1001", "zhangsan", passwordMd5, "1", "中心医院", "张三", "1", false);
        DataSender.getInstance().login();
    }

    private void loggedIn() throws IOException {
        appLogin(MD5_123456);
        TestServer.waitFor(() -> server.tcp.isLoggedIn("1001"));
        MyApplication.getInstance().getAllEmergencyNotRead(null, true);
    }

    @Test
    public void twoDoctorsSeeEachOthersMessages() throws Exception {
        loggedIn();
        Client lisi = new Client("lisi");
        // the app's message: the server's reply to every SendDataListener, a push to the other doctor
        DataSender.getInstance().sendSosMsg(SosMsgCreator.getInstance().createTextMsg(501, "准备心电图"));
        // Exactly one reply is expected, because only the one message was sent since the listener
        // was registered.
        TestServer.waitFor(() -> results.size() == 1);
        assertEquals(0, results.get(0).getErrorCode());
        // A message id in the reply shows that the server stored the message.
        assertNotNull(results.get(0).getMsglst().get(0).getMsgid());
        // The second doctor receives the same text, with the app's doctor id 1001 as sender.
        JsonObject pushed = lisi.data(48).getAsJsonArray("msglst").get(0).getAsJsonObject();
        assertEquals("准备心电图", pushed.getAsJsonObject("content").get("note").getAsString());
        assertEquals(1001, pushed.get("docid").getAsInt());

        // the other doctor's message: pushed to the app, counted unread, notified; a tap opens the list
        lisi.send(32, message(501, 1002).toString());
        // The server answers the sending client on the same packet number, with errorCode 0 for
        // success.
        assertEquals(0, lisi.data(32).get("errorCode").getAsInt());
        // Counted unread because no chat for 501 is on screen; aidShow is false after tearDown.
        TestServer.waitFor(() -> MyApplication.getInstance().getEmergencyNotRead(501L) == 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(nm).size() == 1);
        // Sending the notification's PendingIntent acts as the user's tap.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(EmergencyListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a send the server drops (no emergency id) still answers every listener, with an error
        results.clear();
        DataSender.getInstance().sendSosMsg(new SosMsg());
        TestServer.waitFor(() -> results.size() == 1);
        // The failure reaches the listener as a nonzero code together with a non-empty message.
        assertNotEquals(0, results.get(0).getErrorCode());
        assertNotEquals("", results.get(0).getErrorMsg());
    }

    @Test
    public void pushForTheOpenEmergencyIsNotCountedUnread() throws IOException {
        loggedIn();
        // Marks emergency 501 as the chat on screen, so its pushes should not raise its unread
        // count.
        MyApplication.aidShow = true;
        MyApplication.sosid = 501;
        server.tcp.pushToDoctor("1001", message(501, 1002));
        server.tcp.pushToDoctor("1001", message(502, 1002));
        // 502 is pushed after 501, so by the time 502's count arrives the earlier push has had its
        // turn; only then is 501's zero count checked.
        TestServer.waitFor(() -> MyApplication.getInstance().getEmergencyNotRead(502L) == 1);
        assertEquals(0, MyApplication.getInstance().getEmergencyNotRead(501L));
    }

    @Test
    public void droppedOrRefusedLoginGoesToTheLoginScreen() throws Exception {
        // logged in elsewhere: packet 49, error 4
        loggedIn();
        Client other = new Client("zhangsan");
        assertLoginScreen();
        // the watchdog does not log the dropped app in again (that would drop the other session)
        MyApplication.getInstance().getTcpService().checkState();
        // A one-second read timeout: any byte arriving would mean the server sent something to
        // this session, as happens when the app logs in again; a timeout is the passing case.
        other.socket.setSoTimeout(1000);
        try {
            other.in.readByte();
            fail("logged in again");
        } catch (SocketTimeoutException expected) {
        }
        // wrong password: login answer 2
        appLogin("0");
        assertLoginScreen();
        // unknown user name: login answer 1
        SharedPreferencesHelper.getInstance().saveLogin("1001", "nobody", MD5_123456, "1", "中心医院", "张三", "1", false);
        DataSender.getInstance().login();
        assertLoginScreen();
    }

    private void assertLoginScreen() {
        // Waits for both the cleared saved login and a recorded activity start. Clearing the
        // starts afterwards lets the next check in the same test see only new ones.
        TestServer.waitFor(() -> !SharedPreferencesHelper.getInstance().isLogin() && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Builds a text message for emergency meid from doctor docid as a JsonObject, the form used
     * both for a Client's packet body and for the server's pushToDoctor.
     */
    private static JsonObject message(long meid, int docid) {
        SosMsg msg = SosMsgCreator.getInstance().createTextMsg(meid, "来自李四");
        msg.setDocid(docid);
        return new JsonParser().parse(new Gson().toJson(msg)).getAsJsonObject();
    }

    /** Another doctor: a plain TCP client with the app's own header. */
    private class Client extends TcpClient {
        Client(String user) throws IOException {
            super(server.tcpPort(), user);
            // Registered so that tearDown closes every socket, including one a test leaves open.
            clients.add(this);
        }
    }
}
