/*
 * Packs named fields into a big-endian byte layout and parses received bytes back into the same
 * names. A format is an ordered list of names with widths; makeFormat builds it from a shared
 * 14-byte prefix plus fields chosen by format name. Width 0 marks a byte field whose length is the
 * value of the field just before it. Values live in one map that clear empties, so callers clear,
 * pack every field and call getBytes, or clear, call setBytes and read the fields.
 */
package com.galsadex.mworkstation.tcp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TCP 数据包：按格式的字段顺序打包/解析，整数为大端无符号数，
 * 字节字段的长度写在它前面的长度字段里
 */
public class EmergencyMessageHeader {
    /**
     * Added to every field name, so callers pass the full prefixed name to packField and to the
     * getters.
     */
    private static final String FIELD = "emergency.header.field.";

    private final EmergencyMessageHeaderFormat mFormat;
    /**
     * Holds an Integer for a fixed-width field and a byte[] for a byte field; a missing entry
     * reads as 0 or null.
     */
    private final HashMap<String, Object> mValues = new HashMap<>();

    public EmergencyMessageHeader(EmergencyMessageHeaderFormat format) {
        this.mFormat = format;
    }

    /**
     * 数据包格式：字段名与宽度（字节）
     */
    public static class EmergencyMessageHeaderFormat {
        private final List<String> names = new ArrayList<>();
        // 0 表示字节字段，其长度为前一个字段的值
        private final List<Integer> widths = new ArrayList<>();

        private EmergencyMessageHeaderFormat addInt(String name, int width) {
            names.add(FIELD + name);
            widths.add(width);
            return this;
        }

        /**
         * Adds a length field immediately followed by its byte field, which is the pairing
         * setBytes relies on when it reads the previous field as the length.
         */
        private EmergencyMessageHeaderFormat addBytes(String lengthName, int width, String name) {
            addInt(lengthName, width);
            return addInt(name, 0);
        }

        /**
         * 公共头部：identifier(2) package_length(4) version(1) unused(1) packet_type(2) packet_id(4)
         */
        public static EmergencyMessageHeaderFormat makeFormat(String formatName) {
            EmergencyMessageHeaderFormat format = new EmergencyMessageHeaderFormat()
                    .addInt("identifier", 2).addInt("package_length", 4).addInt("version", 1)
                    .addInt("unused ", 1).addInt("packet_type", 2).addInt("packet_id", 4);
            // An unknown name throws IllegalArgumentException, so a misspelt format name fails
            // when the header is created rather than when a packet is sent.
            switch (formatName) {
                // 登录
                case "emergency.header.header_user_login":
                    format.addBytes("deviceToken_length", 2, "deviceToken")
                            .addBytes("docid_length", 2, "docid")
                            .addBytes("username_length", 2, "username")
                            .addBytes("password_MD5_digest_length", 2, "password_md5_digest");
                    break;
                // 服务器响应
                case "emergency.header.header_response_user_login":
                    format.addInt("error_code", 4);
                    break;
                // 心跳包、检测包
                case "emergency.header.header_send_heartbeat":
                    format.addBytes("docid_length", 2, "docid");
                    break;
                // 数据（推送、视频、发送数据）
                case "emergency.header.header_response_service_push_notification":
                    format.addInt("error_code", 4).addBytes("data_length", 4, "data");
                    break;
                default:
                    throw new IllegalArgumentException("unknown format " + formatName);
            }
            return format;
        }
    }

    private int indexOf(String name) {
        int i = mFormat.names.indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("unknown field " + name);
        }
        return i;
    }

    public void packField(String name, int value) {
        // indexOf rejects names that are not in the format, but the value is not checked against
        // the field's kind; an int stored under a byte field's name is written as an empty field.
        indexOf(name);
        mValues.put(name, value);
    }

    public void packField(String name, byte[] value) {
        indexOf(name);
        mValues.put(name, value);
    }

    public void clear() {
        mValues.clear();
    }

    public int getIntField(String name) {
        Object value = mValues.get(name);
        // An unset entry, or one holding a byte array, reads as 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public byte[] getByteArrayField(String name) {
        Object value = mValues.get(name);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /**
     * A fixed-width field counts its full width even when unset, and a byte field counts its
     * actual length. For the heartbeat format with a 5-byte docid this gives 14 + 2 + 5 = 21.
     */
    public int getLength() {
        int length = 0;
        for (int i = 0; i < mFormat.names.size(); i++) {
            int width = mFormat.widths.get(i);
            if (width > 0) {
                length += width;
            } else {
                byte[] bytes = getByteArrayField(mFormat.names.get(i));
                length += bytes == null ? 0 : bytes.length;
            }
        }
        return length;
    }

    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(getLength());
        for (int i = 0; i < mFormat.names.size(); i++) {
            String name = mFormat.names.get(i);
            int width = mFormat.widths.get(i);
            if (width > 0) {
                int value = getIntField(name);
                // Writes the low width bytes of the value, most significant first; for example,
                // width 2 with 31399 gives 0x7A then 0xA7, and any bits above the width are
                // dropped.
                for (int shift = (width - 1) * 8; shift >= 0; shift -= 8) {
                    out.write(value >>> shift);
                }
            } else {
                byte[] bytes = getByteArrayField(name);
                // An unset byte field writes nothing, while its length field is still written, as
                // 0 unless it was set.
                if (bytes != null) {
                    out.write(bytes, 0, bytes.length);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * 按格式解析收到的包；包比格式短时，余下字段不设置
     */
    public void setBytes(byte[] bytes) {
        int pos = 0;
        for (int i = 0; i < mFormat.names.size(); i++) {
            String name = mFormat.names.get(i);
            int width = mFormat.widths.get(i);
            if (width > 0) {
                // A field that would run past the end of the packet stops parsing, leaving it and
                // every later field unset; the getters then read them as 0 or null.
                if (pos + width > bytes.length) {
                    return;
                }
                int value = 0;
                for (int j = 0; j < width; j++) {
                    // Each byte is masked to unsigned before shifting, but a 4-byte field with its
                    // top bit set still comes out as a negative Java int.
                    value = (value << 8) | (bytes[pos++] & 0xff);
                }
                mValues.put(name, value);
            } else {
                // Only addBytes creates width-0 entries, so the field before one is always its
                // length field. A negative length, from a 4-byte length with its top bit set,
                // stops parsing.
                int length = getIntField(mFormat.names.get(i - 1));
                if (length < 0 || pos + length > bytes.length) {
                    return;
                }
                byte[] value = new byte[length];
                System.arraycopy(bytes, pos, value, 0, length);
                pos += length;
                mValues.put(name, value);
            }
        }
    }
}
