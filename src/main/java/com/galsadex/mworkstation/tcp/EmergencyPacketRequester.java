package com.galsadex.mworkstation.tcp;

/**
 * 数据包收发回调
 */
public interface EmergencyPacketRequester {
    /**
     * @param errcode 0 写入成功，其他为失败
     */
    void onPacketSent(int errcode);

    /**
     * @param reason 0 且 packet 非空时为一个完整的包，其他为读取失败
     */
    void onPacketReceived(int reason, byte[] packet);
}
