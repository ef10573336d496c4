/*
 * Serialises each SosMsg to JSON, wraps it in a type-32 data packet and queues it on its own
 * transmitter. Every reply or failure is then reported as a SosMsgList to DataSendHelper's
 * listeners. A successful write starts a reader on the connection, and each data reply lowers the
 * pending count. A lost connection or a reconnect reports one failure for each packet still
 * pending. Login and logout go to the separate TCP service, and both first reset this data
 * connection.
 */
package com.galsadex.mworkstation.tcp;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * 发送数据：登录/注销交给 TCP 服务；每条 SosMsg 以 JSON 放在数据包（类型 32）里发给服务器，
 * 服务器回复的 SosMsgList 交给 DataSendHelper 的所有监听
 */
public class DataSender implements EmergencyPacketRequester {
    private static final int PACKET_TYPE_DATA = 32;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static DataSender instance;

    private final Gson mGson = new Gson();
    private final EmergencyMessageHeader dataHeader;
    private final EmergencyMessageHeader rspHeader;
    private final EmergencySockPacketTransmitter sender;
    /**
     * Increments once per packet and is written as a 4-byte field; after Integer.MAX_VALUE it
     * wraps, and the sent bytes are the int's two's-complement bits.
     */
    private int packetId;
    // 已发送、尚未收到回复的包数
    private int pending;

    public static synchronized DataSender getInstance() {
        if (instance == null) {
            instance = new DataSender();
        }
        return instance;
    }

    /**
     * Both headers use the data format, but rspHeader is a separate object, so parsing a reply
     * never overwrites a packet being built. The send thread starts here, while the socket is only
     * opened on the first send.
     */
    private DataSender() {
        EmergencyMessageHeader.EmergencyMessageHeaderFormat format = EmergencyMessageHeader
                .EmergencyMessageHeaderFormat.makeFormat("emergency.header.header_response_service_push_notification");
        dataHeader = new EmergencyMessageHeader(format);
        rspHeader = new EmergencyMessageHeader(format);
        sender = new EmergencySockPacketTransmitter();
        sender.registerRequester(this);
        sender.initsendTask();
    }

    /**
     * TCP 登录（服务未绑定时先绑定，之后由定时检测登录）；数据连接按新的服务器地址重连
     */
    public void login() {
        // reconnect runs first, so later sends open a new socket to the server address in effect
        // at that moment, and every pending send is reported as failed.
        reconnect();
        TCPCommunicationService tcp = DataSendHelper.getInstance().getTcp();
        if (tcp != null) {
            tcp.login();
        } else {
            MyApplication.getInstance().getTcpService();
        }
    }

    public void logout() {
        reconnect();
        TCPCommunicationService tcp = DataSendHelper.getInstance().getTcp();
        if (tcp != null) {
            tcp.logout();
        }
    }

    /**
     * 绑定设备
     */
    public void sendDataDevices(SosMsg sosMsg) {
        sendSosMsg(sosMsg);
    }

    /**
     * 处理一键通知
     */
    public void sendDealOneKeyNoticeMsg(SosMsg sosMsg) {
        sendSosMsg(sosMsg);
    }

    /**
     * 发送一条消息，结果经 DataSendHelper.SendDataListener 返回
     */
    public synchronized void sendSosMsg(SosMsg sosMsg) {
        // data_length holds the UTF-8 byte count, not the character count; Chinese text, for
        // example, is three bytes per character.
        byte[] data = mGson.toJson(sosMsg).getBytes(UTF8);
        dataHeader.clear();
        dataHeader.packField("emergency.header.field.identifier", 31399);
        dataHeader.packField("emergency.header.field.version", 1);
        dataHeader.packField("emergency.header.field.unused ", 0);
        dataHeader.packField("emergency.header.field.packet_type", PACKET_TYPE_DATA);
        dataHeader.packField("emergency.header.field.packet_id", packetId++);
        dataHeader.packField("emergency.header.field.data_length", data.length);
        dataHeader.packField("emergency.header.field.data", data);
        // A 100-byte JSON gives 14 + 4 + 4 + 100 = 122 bytes and package_length 120; error_code is
        // left unset and is written as 0.
        dataHeader.packField("emergency.header.field.package_length", dataHeader.getLength() - 2);
        // Counted before queuing, so a failure reported by the send thread always finds this
        // packet already counted.
        pending++;
        sender.sendPacket(dataHeader.getBytes());
    }

    @Override
    public void onPacketSent(int errcode) {
        if (errcode == 0) {
            // Requests a reader with no timeout that runs until the connection drops.
            // receivePacket returns at once when that socket is already being read, so only the
            // first write on each socket starts a reader.
            sender.receivePacket(0, false);
        } else {
            // A failed write reports exactly one failure, for the packet that was just written.
            sendFailed(1);
        }
    }

    @Override
    public void onPacketReceived(int reason, byte[] packet) {
        // A read error ends the reader, and every outstanding packet is failed because the socket
        // has been closed.
        if (reason != 0 || packet == null) {
            failPending();
            return;
        }
        SosMsgList result;
        synchronized (this) {
            rspHeader.clear();
            rspHeader.setBytes(packet);
            // Packets of any other type on this connection are ignored and leave pending
            // unchanged.
            if (rspHeader.getIntField("emergency.header.field.packet_type") != PACKET_TYPE_DATA) {
                return;
            }
            if (pending > 0) {
                pending--;
            }
            byte[] data = rspHeader.getByteArrayField("emergency.header.field.data");
            // A missing body throws inside new String and invalid JSON throws in Gson; both, and
            // Gson's null for empty input, become an error result, so the listener still gets one
            // result for the send.
            try {
                result = mGson.fromJson(new String(data, UTF8), SosMsgList.class);
            } catch (Exception e) {
                result = null;
            }
        }
        if (result == null) {
            result = failure("数据错误格式错误");
        }
        // Listeners are notified outside the lock, on the reader thread.
        DataSendHelper.getInstance().notifySendDataResult(result);
    }

    // 关闭数据连接，下次发送时重连
    private void reconnect() {
        sender.reset();
        failPending();
    }

    // 未回复的发送都按失败通知
    private void failPending() {
        int lost;
        synchronized (this) {
            lost = pending;
        }
        // pending is read under the lock and then cleared by sendFailed, which sends one failure
        // per lost packet; for example, three unanswered sends produce three callbacks.
        sendFailed(lost);
    }

    private void sendFailed(int count) {
        synchronized (this) {
            // Clamped so that a count larger than pending cannot drive it negative.
            pending = Math.max(0, pending - count);
        }
        for (int i = 0; i < count; i++) {
            DataSendHelper.getInstance().notifySendDataResult(failure("网络链接错误,发送失败"));
        }
    }

    /**
     * Failure results carry error code -1 together with the given message.
     */
    private static SosMsgList failure(String errMsg) {
        SosMsgList sosMsgList = new SosMsgList();
        sosMsgList.setErrorCode(-1);
        sosMsgList.setErrorMsg(errMsg);
        return sosMsgList;
    }
}
