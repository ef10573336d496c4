package com.galsadex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's TCP push channel.
 *
 * Wire layout (big-endian): identifier u16 (31399), package_length u32 (= total - 2), version u8, unused u8,
 * packet_type u16, packet_id u32, then by type:
 * 16 login in: deviceToken, docid, username, password_md5_digest (each u16 length + UTF-8 bytes); out: error_code u32
 *    (0, 1 unknown user, 2 wrong password).
 * 17 heartbeat / 20 check in: docid (u16 length + bytes); 17 out: error_code u32 with the same packet_id; 20 no answer.
 * 21 video (VideoMsg JSON) and 32 data (SosMsg JSON) in: error_code u32, data (u32 length + UTF-8 bytes).
 * 21 out: error_code u32 with the same packet_id. 32 out (SosMsgList), 22 (VideoMsg) and 48 (SosMsgList) pushes:
 *    error_code u32, data (u32 length + UTF-8 JSON).
 * 49 out (logged in elsewhere): error_code u32 = 4.
 * A packet it cannot read closes that connection.
 */
public class TcpSide {
    static final int LOGIN = 16, HEARTBEAT = 17, CHECK = 20, VIDEO = 21, VIDEO_PUSH = 22, DATA = 32, PUSH = 48, LOGOUT = 49;
    /** Most doctors in one video call. */
    static final int MAX_CALL = 6;

    private final State state;
    private final ServerSocket serverSocket;
    private final Gson gson = new Gson();
    /** Logged-in sessions by doctor id. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Ringing video calls by channel (the emergency id). */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final List<Session> all = new ArrayList<>();
    /** The doctor whose data packet is being stored on this thread: the push skips him, he gets the answer. */
    private final ThreadLocal<String> sender = new ThreadLocal<>();

    public TcpSide(State state, int port) throws IOException {
        this.state = state;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // every stored message goes to the emergency's logged-in doctors, also one that the server makes itself
        state.onMessage = m -> {
            for (String doc : state.doctorIdsOf(m.get("meid").getAsLong())) {
                if (!doc.equals(sender.get())) {
                    pushToDoctor(doc, m);
                }
            }
        };
    }

    public void start() {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Session session = new Session(serverSocket.accept());
                        synchronized (all) {
                            all.add(session);
                        }
                        Thread t = new Thread(session, "stub-tcp-session");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-tcp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Session> open;
        synchronized (all) {
            open = new ArrayList<>(all);
        }
        for (Session s : open) {
            s.close();
        }
        sessions.clear();
    }

    /** Whether the doctor has a logged-in TCP session. */
    public boolean isLoggedIn(String docid) {
        return sessions.containsKey(docid);
    }

    /**
     * Pushes one message (a SosMsg as JSON, e.g. a one-key notice of type 123) to a logged-in doctor as packet 48,
     * without storing it; false if the doctor is not logged in.
     */
    public boolean pushToDoctor(String docid, JsonObject sosMsg) {
        Session s = sessions.get(docid);
        if (s == null) {
            return false;
        }
        s.send(packet(PUSH, 0, 0, msgList(0, "", sosMsg)));
        return true;
    }

    private class Session implements Runnable {
        final Socket socket;
        DataOutputStream out;
        String docid;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    in.readUnsignedShort();
                    int length = in.readInt();
                    byte[] body = new byte[length - 4];
                    in.readFully(body);
                    handle(this, ByteBuffer.wrap(body));
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        synchronized void send(byte[] packet) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            synchronized (all) {
                all.remove(this);
            }
            if (docid != null) {
                sessions.remove(docid, this);
                for (Map.Entry<String, Call> call : calls.entrySet()) {
                    if (call.getValue().inviter.equals(docid)) {
                        calls.remove(call.getKey(), call.getValue());
                    }
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Session s, ByteBuffer in) {
        in.get();
        in.get();
        int type = in.getShort() & 0xffff;
        int id = in.getInt();
        switch (type) {
            case LOGIN: {
                // deviceToken and docid: the doctor is found by the user name
                string(in, in.getShort() & 0xffff);
                string(in, in.getShort() & 0xffff);
                String username = string(in, in.getShort() & 0xffff);
                String password = string(in, in.getShort() & 0xffff);
                JsonObject doctor = state.findDoctorByName(username);
                int error = doctor == null ? 1 : state.checkPassword(username, password) ? 0 : 2;
                if (error == 0) {
                    String docid = State.str(doctor, "docid");
                    Session earlier = sessions.put(docid, s);
                    if (earlier != null && earlier != s) {
                        earlier.docid = null;
                        earlier.send(packet(LOGOUT, 0, 4, null));
                    }
                    s.docid = docid;
                }
                s.send(packet(LOGIN, id, error, null));
                break;
            }
            case HEARTBEAT:
                s.send(packet(HEARTBEAT, id, 0, null));
                break;
            case CHECK:
                break;
            case DATA: {
                in.getInt();
                JsonObject msg = new JsonParser().parse(string(in, in.getInt())).getAsJsonObject();
                s.send(packet(DATA, id, 0, data(msg)));
                break;
            }
            case VIDEO: {
                in.getInt();
                JsonObject msg = new JsonParser().parse(string(in, in.getInt())).getAsJsonObject();
                s.send(packet(VIDEO, id, video(s.docid, msg), null));
                break;
            }
            default:
                break;
        }
    }

    /** A data packet: stores the message, pushes it to the emergency's other logged-in doctors, answers the SosMsgList. */
    private byte[] data(JsonObject msg) {
        int type = msg.get("type").getAsInt();
        if (type == 122 && !state.markOneKeyNoticeDealt(Integer.parseInt(State.str(msg.getAsJsonObject("content"), "noteid")))) {
            return msgList(176, "该通知已被处理", msg);
        }
        if (type == 105) {
            // the device's name is its number
            msg.addProperty("datadevice", State.str(msg.getAsJsonObject("content"), "deviceid"));
        }
        msg.remove("status");
        long meid = msg.get("meid").getAsLong();
        sender.set(State.str(msg, "docid"));
        try {
            return msgList(0, "", state.addMessage(meid, msg));
        } finally {
            sender.remove();
        }
    }

    /**
     * A ring packet (VideoMsg: type, channel, docid, docname, doclst). An invite (1 or 3) is pushed as packet 22 to
     * the doctors in doclst; 11 when another doctor's call on the channel is still ringing, 14 above MAX_CALL doctors.
     * A refusal (2) goes to the inviter; 12 when the channel has no call. The call ends when all invitees refused
     * or the inviter's session closes. 8 (log in again) without a login on this connection.
     */
    private int video(String from, JsonObject msg) {
        if (from == null) {
            // not logged in: the app logs in again
            return 8;
        }
        String channel = State.str(msg, "channel");
        int type = msg.get("type").getAsInt();
        if (type == 1 || type == 3) {
            Set<String> invited = new LinkedHashSet<>();
            if (msg.has("doclst")) {
                for (JsonElement d : msg.getAsJsonArray("doclst")) {
                    invited.add(State.str(d.getAsJsonObject(), "docid"));
                }
            }
            invited.remove(from);
            if (invited.size() + 1 > MAX_CALL) {
                return 14;
            }
            Call call = calls.get(channel);
            if (call != null && !call.inviter.equals(from) && sessions.containsKey(call.inviter)) {
                return 11;
            }
            calls.put(channel, new Call(from, invited));
            for (String doc : invited) {
                push(doc, VIDEO_PUSH, msg);
            }
            return 0;
        }
        Call call = calls.get(channel);
        if (call == null) {
            return 12;
        }
        push(call.inviter, VIDEO_PUSH, msg);
        if (type == 2) {
            call.pending.remove(from);
            if (call.pending.isEmpty()) {
                calls.remove(channel, call);
            }
        }
        return 0;
    }

    private static class Call {
        final String inviter;
        final Set<String> pending;

        Call(String inviter, Set<String> pending) {
            this.inviter = inviter;
            this.pending = pending;
        }
    }

    private void push(String docid, int type, JsonObject body) {
        Session s = sessions.get(docid);
        if (s != null) {
            s.send(packet(type, 0, 0, gson.toJson(body).getBytes(StandardCharsets.UTF_8)));
        }
    }

    // --- packets ---

    private byte[] msgList(int errorCode, String errorMsg, JsonObject msg) {
        JsonObject list = new JsonObject();
        list.addProperty("errorCode", errorCode);
        list.addProperty("errorMsg", errorMsg);
        JsonArray msglst = new JsonArray();
        msglst.add(msg);
        list.add("msglst", msglst);
        return gson.toJson(list).getBytes(StandardCharsets.UTF_8);
    }

    private static String string(ByteBuffer in, int length) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** prefix + error_code, then data (u32 length + bytes) when given. */
    static byte[] packet(int type, int id, int errorCode, byte[] data) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        try {
            out.writeShort(31399);
            out.writeInt(0);
            out.writeByte(1);
            out.writeByte(0);
            out.writeShort(type);
            out.writeInt(id);
            out.writeInt(errorCode);
            if (data != null) {
                out.writeInt(data.length);
                out.write(data);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] packet = buf.toByteArray();
        ByteBuffer.wrap(packet).putInt(2, packet.length - 2);
        return packet;
    }
}
