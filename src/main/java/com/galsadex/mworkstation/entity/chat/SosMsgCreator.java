/*
 * Builds outgoing SosMsg objects through one lazily created instance. Each public factory method
 * calls create for the shared header fields, then fills only the content fields its message type
 * uses.
 */
package com.galsadex.mworkstation.entity.chat;

import android.text.TextUtils;

import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

/**
 * 生成要发出的消息：发送者为当前登录的医生，发送中的状态0，msgid由服务器在回执里给出
 */
public class SosMsgCreator {
    /**
     * Held in a static field for the life of the process and created on the first getInstance
     * call.
     */
    private static SosMsgCreator instance;

    private SosMsgCreator() {
    }

    /**
     * synchronized makes the null check and the assignment one step, so threads racing on the
     * first call still share a single instance.
     */
    public static synchronized SosMsgCreator getInstance() {
        if (instance == null) {
            instance = new SosMsgCreator();
        }
        return instance;
    }

    /**
     * Shared setup for every factory method: sets meid and type, then docid and docname from the
     * values kept in SharedPreferencesHelper.
     */
    private SosMsg create(long meid, int type) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        SosMsg sosMsg = new SosMsg();
        sosMsg.setMeid(meid);
        sosMsg.setType(type);
        // A null or empty stored docid leaves docid at the SosMsg default; a non-numeric one makes
        // Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(helper.getDocid())) {
            sosMsg.setDocid(Integer.parseInt(helper.getDocid()));
        }
        sosMsg.setDocname(helper.getNickname());
        // A fresh, empty Content is attached here so the factory methods can call getContent()
        // setters without a null check.
        sosMsg.setContent(new SosMsg.Content());
        return sosMsg;
    }

    /**
     * 绑定设备（105）：设备号放在content.deviceid，服务器回执的datadevice为设备名
     */
    public SosMsg createBindDeviceMsg(String deviceId, long meid) {
        SosMsg sosMsg = create(meid, SosMsgType.BIND_DEVICE_MSG);
        sosMsg.getContent().setDeviceid(deviceId);
        return sosMsg;
    }

    /**
     * 处理一键通知（122）
     */
    public SosMsg createDealOneKeyNoticeMsg(long meid, int docid, String noteid, String note) {
        SosMsg sosMsg = create(meid, SosMsgType.DEALT_ONE_KEY_NOTICE);
        // Replaces the docid that create took from preferences with the value the caller passed
        // in.
        sosMsg.setDocid(docid);
        sosMsg.getContent().setNoteid(noteid);
        sosMsg.getContent().setNote(note);
        return sosMsg;
    }

    /**
     * 文字消息（101）
     */
    public SosMsg createTextMsg(long meid, String text) {
        SosMsg sosMsg = create(meid, SosMsgType.TEXT_MSG);
        // The text goes into content.note, the same field that createDealOneKeyNoticeMsg uses for
        // its note.
        sosMsg.getContent().setNote(text);
        return sosMsg;
    }

    /**
     * 语音消息（103）：base64的音频和秒数
     */
    public SosMsg createVoiceMsg(long meid, String base64, int second) {
        SosMsg sosMsg = create(meid, SosMsgType.VOICE_MSG);
        sosMsg.getContent().setData(base64);
        sosMsg.getContent().setSecond(second);
        return sosMsg;
    }

    /**
     * 录音消息（113）
     */
    public SosMsg createRecordMsg(long meid, String base64, int second) {
        // Fills the same fields as createVoiceMsg; only the type constant differs.
        SosMsg sosMsg = create(meid, SosMsgType.RECORD_MSG);
        sosMsg.getContent().setData(base64);
        sosMsg.getContent().setSecond(second);
        return sosMsg;
    }

    /**
     * 撤回消息（109）：要撤回的msgid放在content.noteid
     */
    public SosMsg createWithdrawMsg(long meid, String msgid) {
        SosMsg sosMsg = create(meid, SosMsgType.WITHDRAW_MSG);
        sosMsg.getContent().setNoteid(msgid);
        return sosMsg;
    }
}
