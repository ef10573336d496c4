/*
 * Builds the connection-check packet: the common header with packet type 20, followed by the docid
 * as UTF-8 and its 2-byte length. One header object is reused and cleared on every call, which is
 * why the method is synchronized.
 */
package com.galsadex.mworkstation.tcp;

import java.nio.charset.Charset;

/**
 * 检测端口的数据包（类型 20）
 */
public class CheckSocketPacket {
    private static final int PACKET_TYPE_CHECK = 20;
    private final EmergencyMessageHeader checkHeader = new EmergencyMessageHeader(
            EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat(
                    "emergency.header.header_send_heartbeat"));

    public synchronized byte[] getCheckPacket(String docid) {
        // A null docid is sent as an empty docid with length 0.
        byte[] temp = docid == null ? new byte[0] : docid.getBytes(Charset.forName("UTF-8"));
        checkHeader.clear();
        checkHeader.packField("emergency.header.field.identifier", 31399);
        checkHeader.packField("emergency.header.field.version", 1);
        // The field name has a trailing space to match the name registered in makeFormat; without
        // the space, packField throws.
        checkHeader.packField("emergency.header.field.unused ", 0);
        checkHeader.packField("emergency.header.field.packet_type", PACKET_TYPE_CHECK);
        checkHeader.packField("emergency.header.field.packet_id", 0);
        checkHeader.packField("emergency.header.field.docid_length", temp.length);
        checkHeader.packField("emergency.header.field.docid", temp);
        // package_length counts every byte after the 2-byte identifier. For example, a 5-byte
        // docid gives 14 + 2 + 5 = 21 bytes in total, so package_length is 19.
        checkHeader.packField("emergency.header.field.package_length", checkHeader.getLength() - 2);
        return checkHeader.getBytes();
    }
}
