package com.galsadex.mworkstation.tcp;

import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The packet layouts TCPCommunicationService packs and parses, field names exactly as it spells them. */
public class EmergencyMessageHeaderTest {
    private static final String F = "emergency.header.field.";

    private static EmergencyMessageHeader header(String format) {
        return new EmergencyMessageHeader(EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat(format));
    }

    /** The service's generic part: package_length and packet_type packed twice, the last value wins. */
    private static void prefix(EmergencyMessageHeader h, int type) {
        h.clear();
        h.packField(F + "identifier", 31399);
        h.packField(F + "package_length", 0);
        h.packField(F + "version", 1);
        h.packField(F + "unused ", 0);
        h.packField(F + "packet_type", 17);
        h.packField(F + "packet_id", 0);
        h.packField(F + "packet_type", type);
        h.packField(F + "packet_id", 7);
    }

    private static EmergencyMessageHeader roundTrip(EmergencyMessageHeader h, String format) {
        h.packField(F + "package_length", h.getLength() - 2);
        byte[] bytes = h.getBytes();
        assertEquals(h.getLength(), bytes.length);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        assertEquals(31399, buf.getShort(0) & 0xffff);
        assertEquals(bytes.length - 2, buf.getInt(2));
        EmergencyMessageHeader parsed = header(format);
        parsed.setBytes(bytes);
        assertEquals(7, parsed.getIntField(F + "packet_id"));
        assertEquals(1, parsed.getIntField(F + "version"));
        return parsed;
    }

    @Test
    public void loginPacketRoundTrip() {
        String format = "emergency.header.header_user_login";
        EmergencyMessageHeader h = header(format);
        prefix(h, 16);
        h.packField(F + "deviceToken_length", 3);
        h.packField(F + "deviceToken", "dev".getBytes());
        h.packField(F + "docid_length", 2);
        h.packField(F + "docid", "12".getBytes());
        h.packField(F + "username_length", 6);
        h.packField(F + "username", "张三".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // the password is packed before its length, with the length's name in another case
        h.packField(F + "password_md5_digest", "abc".getBytes());
        h.packField(F + "password_MD5_digest_length", 3);
        EmergencyMessageHeader p = roundTrip(h, format);
        assertEquals(16, p.getIntField(F + "packet_type"));
        assertArrayEquals("dev".getBytes(), p.getByteArrayField(F + "deviceToken"));
        assertArrayEquals("12".getBytes(), p.getByteArrayField(F + "docid"));
        assertEquals("张三", new String(p.getByteArrayField(F + "username"), java.nio.charset.StandardCharsets.UTF_8));
        assertArrayEquals("abc".getBytes(), p.getByteArrayField(F + "password_md5_digest"));

        // no device uuid: the token is left out and serialises empty
        prefix(h, 16);
        h.packField(F + "docid_length", 2);
        h.packField(F + "docid", "12".getBytes());
        p = roundTrip(h, format);
        assertEquals(0, p.getByteArrayField(F + "deviceToken").length);
        assertArrayEquals("12".getBytes(), p.getByteArrayField(F + "docid"));
    }

    @Test
    public void heartbeatAndCheckPacketsRoundTrip() {
        String format = "emergency.header.header_send_heartbeat";
        EmergencyMessageHeader h = header(format);
        prefix(h, 17);
        h.packField(F + "docid_length", 2);
        h.packField(F + "docid", "12".getBytes());
        EmergencyMessageHeader p = roundTrip(h, format);
        assertEquals(17, p.getIntField(F + "packet_type"));
        assertArrayEquals("12".getBytes(), p.getByteArrayField(F + "docid"));

        p.clear();
        p.setBytes(new CheckSocketPacket().getCheckPacket(null));
        assertEquals(20, p.getIntField(F + "packet_type"));
        assertEquals(0, p.getByteArrayField(F + "docid").length);
    }

    @Test
    public void dataPacketRoundTripAndCommonPrefix() {
        String format = "emergency.header.header_response_service_push_notification";
        EmergencyMessageHeader h = header(format);
        prefix(h, 48);
        byte[] json = "{\"msglst\":[]}".getBytes();
        h.packField(F + "data_length", json.length);
        h.packField(F + "data", json);
        EmergencyMessageHeader p = roundTrip(h, format);
        assertArrayEquals(json, p.getByteArrayField(F + "data"));

        // every packet is first parsed with the response format: type, id and error code from the common prefix
        EmergencyMessageHeader rsp = header("emergency.header.header_response_user_login");
        rsp.setBytes(h.getBytes());
        assertEquals(48, rsp.getIntField(F + "packet_type"));
        assertEquals(0, rsp.getIntField(F + "error_code"));
        prefix(rsp, 16);
        rsp.packField(F + "error_code", 2);
        p = roundTrip(rsp, "emergency.header.header_response_user_login");
        assertEquals(2, p.getIntField(F + "error_code"));

        // a packet shorter than the format leaves the rest unset
        p.clear();
        p.setBytes(new CheckSocketPacket().getCheckPacket("5"));
        assertEquals(20, p.getIntField(F + "packet_type"));
        h.clear();
        h.setBytes(new CheckSocketPacket().getCheckPacket("5"));
        assertNull(h.getByteArrayField(F + "data"));
    }
}
