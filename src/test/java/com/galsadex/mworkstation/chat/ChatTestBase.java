package com.galsadex.mworkstation.chat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.tcp.EmergencyMessageHeader;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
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
        SharedPreferencesHelper.getInstance().saveLogin(docid, name, MD5_123456, "1", "中心医院", nickname, "1");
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
    class Client {
        final Socket socket;
        final DataInputStream in;

        Client(String user) throws IOException {
            socket = new Socket("127.0.0.1", server.tcpPort());
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            EmergencyMessageHeader h = header("emergency.header.header_user_login", 16);
            h.packField(F + "username_length", user.length());
            h.packField(F + "username", user.getBytes(StandardCharsets.UTF_8));
            h.packField(F + "password_MD5_digest_length", MD5_123456.length());
            h.packField(F + "password_md5_digest", MD5_123456.getBytes(StandardCharsets.UTF_8));
            write(h);
            assertEquals(0, read(16).getIntField(F + "error_code"));
        }

        EmergencyMessageHeader header(String format, int type) {
            EmergencyMessageHeader h = new EmergencyMessageHeader(EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat(format));
            h.packField(F + "identifier", 31399);
            h.packField(F + "version", 1);
            h.packField(F + "packet_type", type);
            return h;
        }

        void write(EmergencyMessageHeader h) throws IOException {
            h.packField(F + "package_length", h.getLength() - 2);
            socket.getOutputStream().write(h.getBytes());
            socket.getOutputStream().flush();
        }

        void send(int type, String json) throws IOException {
            EmergencyMessageHeader h = header("emergency.header.header_response_service_push_notification", type);
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            h.packField(F + "data_length", data.length);
            h.packField(F + "data", data);
            write(h);
        }

        /** The next packet of this type; others are skipped. */
        EmergencyMessageHeader read(int type) throws IOException {
            while (true) {
                int id = in.readUnsignedShort();
                int length = in.readInt();
                byte[] packet = new byte[length + 2];
                ByteBuffer.wrap(packet).putShort((short) id).putInt(length);
                in.readFully(packet, 6, length - 4);
                EmergencyMessageHeader h = new EmergencyMessageHeader(EmergencyMessageHeader.EmergencyMessageHeaderFormat
                        .makeFormat("emergency.header.header_response_service_push_notification"));
                h.setBytes(packet);
                if (h.getIntField(F + "packet_type") == type) {
                    return h;
                }
            }
        }

        JsonObject data(int type) throws IOException {
            return new JsonParser().parse(new String(read(type).getByteArrayField(F + "data"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
