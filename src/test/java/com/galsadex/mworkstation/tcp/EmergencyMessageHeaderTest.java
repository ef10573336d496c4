/*
 * Packs and parses EmergencyMessageHeader packets in the four formats the TCP service uses: login,
 * heartbeat, login response and push data. packed repeats the service's generic header fields, and
 * bytes adds a variable-length field together with its length. roundTrip sets package_length,
 * serialises the packet, checks its leading bytes and parses it with a fresh header of the same
 * format. Field names are passed exactly as the service spells them, including "unused " with its
 * trailing space.
 */
package com.galsadex.mworkstation.tcp;

import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The four packet formats as TCPCommunicationService packs and parses them, field names spelled as it spells them. */
public class EmergencyMessageHeaderTest {
    /**
     * Prefix for every field name; header() builds format names from the shorter
     * "emergency.header." prefix.
     */
    private static final String F = "emergency.header.field.";

    private static EmergencyMessageHeader header(String format) {
        return new EmergencyMessageHeader(EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header." + format));
    }

    /** The service's generic part; package_length, packet_type and packet_id are packed twice, the last value wins. */
    private static EmergencyMessageHeader packed(String format, int type) {
        EmergencyMessageHeader h = header(format);
        h.clear();
        h.packField(F + "identifier", 31399);
        h.packField(F + "package_length", 0);
        h.packField(F + "version", 1);
        h.packField(F + "unused ", 0);
        h.packField(F + "packet_type", 17);
        h.packField(F + "packet_id", 0);
        h.packField(F + "packet_type", type);
        h.packField(F + "packet_id", 7);
        return h;
    }

    /**
     * The length stored is the string's char count. It equals the byte count only for ASCII text
     * like the values used here.
     */
    private static void bytes(EmergencyMessageHeader h, String length, String field, String value) {
        h.packField(F + field, value.getBytes());
        h.packField(F + length, value.length());
    }

    private static EmergencyMessageHeader roundTrip(EmergencyMessageHeader h, String format, int type) {
        // package_length excludes the 2-byte identifier. The checks read the identifier as an
        // unsigned short at offset 0, then an int at offset 2 that must equal the total length
        // minus 2.
        h.packField(F + "package_length", h.getLength() - 2);
        byte[] b = h.getBytes();
        assertEquals(31399, ByteBuffer.wrap(b).getShort(0) & 0xffff);
        assertEquals(b.length - 2, ByteBuffer.wrap(b).getInt(2));
        EmergencyMessageHeader p = header(format);
        p.setBytes(b);
        assertEquals(type, p.getIntField(F + "packet_type"));
        assertEquals(7, p.getIntField(F + "packet_id"));
        return p;
    }

    @Test
    public void loginRoundTrip() {
        EmergencyMessageHeader h = packed("header_user_login", 16);
        bytes(h, "deviceToken_length", "deviceToken", "dev");
        bytes(h, "docid_length", "docid", "1001");
        bytes(h, "username_length", "username", "zhangsan");
        bytes(h, "password_MD5_digest_length", "password_md5_digest", "e10adc");
        EmergencyMessageHeader p = roundTrip(h, "header_user_login", 16);
        assertArrayEquals("dev".getBytes(), p.getByteArrayField(F + "deviceToken"));
        assertArrayEquals("1001".getBytes(), p.getByteArrayField(F + "docid"));
        assertArrayEquals("zhangsan".getBytes(), p.getByteArrayField(F + "username"));
        assertArrayEquals("e10adc".getBytes(), p.getByteArrayField(F + "password_md5_digest"));

        // without a device uuid the token is left out: empty on the wire
        h = packed("header_user_login", 16);
        bytes(h, "docid_length", "docid", "1001");
        p = roundTrip(h, "header_user_login", 16);
        assertEquals(0, p.getByteArrayField(F + "deviceToken").length);
        assertArrayEquals("1001".getBytes(), p.getByteArrayField(F + "docid"));
    }

    @Test
    public void heartbeatAndCheckRoundTrip() {
        EmergencyMessageHeader h = packed("header_send_heartbeat", 17);
        bytes(h, "docid_length", "docid", "1001");
        assertArrayEquals("1001".getBytes(), roundTrip(h, "header_send_heartbeat", 17).getByteArrayField(F + "docid"));
        h.clear();
        // A complete check packet built by CheckSocketPacket, parsed with the heartbeat format,
        // still yields packet_type 20.
        h.setBytes(new CheckSocketPacket().getCheckPacket(null));
        assertEquals(20, h.getIntField(F + "packet_type"));
    }

    @Test
    public void responseAndDataRoundTrip() {
        EmergencyMessageHeader h = packed("header_response_user_login", 16);
        h.packField(F + "error_code", 2);
        assertEquals(2, roundTrip(h, "header_response_user_login", 16).getIntField(F + "error_code"));

        h = packed("header_response_service_push_notification", 48);
        bytes(h, "data_length", "data", "{\"msglst\":[]}");
        EmergencyMessageHeader p = roundTrip(h, "header_response_service_push_notification", 48);
        assertArrayEquals("{\"msglst\":[]}".getBytes(), p.getByteArrayField(F + "data"));

        // every packet is parsed with the response format first; a short one leaves the rest unset
        EmergencyMessageHeader rsp = header("header_response_user_login");
        // The push packet parses under the login response format far enough to read its
        // packet_type of 48.
        rsp.setBytes(h.getBytes());
        assertEquals(48, rsp.getIntField(F + "packet_type"));
        p.clear();
        p.setBytes(new CheckSocketPacket().getCheckPacket("5"));
        assertEquals(20, p.getIntField(F + "packet_type"));
        assertNull(p.getByteArrayField(F + "data"));
    }
}
