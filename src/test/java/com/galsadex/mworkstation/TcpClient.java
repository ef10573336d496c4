/*
 * A test TCP client that logs in as the given user inside its constructor, then sends and reads
 * packets framed by EmergencyMessageHeader. Each outgoing packet is started by header(), filled
 * with fields, and completed by write(), which sets the length field last. read() rebuilds packets
 * from a 2-byte identifier and a 4-byte length and skips packets of other types. This lets a test
 * wait for one kind of reply while other pushes are arriving.
 */
package com.galsadex.mworkstation;

import com.galsadex.mworkstation.tcp.EmergencyMessageHeader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** Test helper: another doctor, a plain TCP client with the app's own header, logged in to the stand-in. */
public class TcpClient {
    /**
     * Password digest sent at login, preceded by a field holding its length.
     */
    public static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    /**
     * Prefix shared by every field name in the header formats.
     */
    private static final String F = "emergency.header.field.";

    public final Socket socket;
    public final DataInputStream in;

    public TcpClient(int port, String user) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // A ten-second read timeout makes a missing reply fail the test instead of hanging it.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        EmergencyMessageHeader h = header("header_user_login", 16);
        h.packField(F + "username_length", user.length());
        h.packField(F + "username", user.getBytes(StandardCharsets.UTF_8));
        h.packField(F + "password_MD5_digest_length", MD5_123456.length());
        h.packField(F + "password_md5_digest", MD5_123456.getBytes(StandardCharsets.UTF_8));
        write(h);
        // The login reply is read as packet type 16, the same as the request; a nonzero error_code
        // fails the constructor.
        assertEquals(0, read(16).getIntField(F + "error_code"));
    }

    private EmergencyMessageHeader header(String format, int type) {
        EmergencyMessageHeader h = new EmergencyMessageHeader(
                EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header." + format));
        h.packField(F + "identifier", 31399);
        h.packField(F + "version", 1);
        h.packField(F + "packet_type", type);
        return h;
    }

    private void write(EmergencyMessageHeader h) throws IOException {
        // Packed after all other fields so the total size is final; the value leaves out the
        // 2-byte identifier, so a 40-byte packet carries 38.
        h.packField(F + "package_length", h.getLength() - 2);
        socket.getOutputStream().write(h.getBytes());
        socket.getOutputStream().flush();
    }

    public void send(int type, String json) throws IOException {
        EmergencyMessageHeader h = header("header_response_service_push_notification", type);
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        h.packField(F + "data_length", data.length);
        h.packField(F + "data", data);
        write(h);
    }

    /** The next packet of this type; others are skipped. */
    public EmergencyMessageHeader read(int type) throws IOException {
        while (true) {
            int id = in.readUnsignedShort();
            int length = in.readInt();
            // The length counts everything after the identifier, so the packet is length+2 bytes.
            // Six header bytes have already been read, which leaves length-4 to read. For example,
            // length 38 gives a 40-byte buffer and 34 more bytes to read.
            byte[] packet = new byte[length + 2];
            ByteBuffer.wrap(packet).putShort((short) id).putInt(length);
            in.readFully(packet, 6, length - 4);
            // Every packet is parsed with the push-notification layout; only packet_type is
            // checked before a packet is returned or skipped.
            EmergencyMessageHeader h = header("header_response_service_push_notification", 0);
            h.setBytes(packet);
            if (h.getIntField(F + "packet_type") == type) {
                return h;
            }
        }
    }

    public JsonObject data(int type) throws IOException {
        // The data field is decoded as UTF-8 and parsed as a JSON object.
        return new JsonParser().parse(new String(read(type).getByteArrayField(F + "data"), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
