/*
 * One message in an emergency group chat, stored locally and shown in a list that picks a row
 * layout per message. getItemType shifts the int type by SosMsgType.SND_OFFSET when the sender is
 * the logged-in doctor, so sent and received messages of one kind get different layouts. Text,
 * voice length and voice address live in the nested Content and are read through helpers that
 * tolerate a missing Content. doclst holds doctors named by the message.
 */
package com.galsadex.mworkstation.entity.chat;

import android.text.TextUtils;

import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import java.util.List;

/**
 * 急救群组里的一条消息（类型见SosMsgType），存于本地库（SosMsgDao，主键msgid）
 * status：1已送达，-1发送失败，其余为发送中
 */
public class SosMsg implements MultiItemEntity {
    /**
     * A boxed primary key; meid ties the message to its emergency.
     */
    private Long msgid;
    private Long meid;
    /**
     * The sender id as an int; getItemType turns it into text to compare it with the stored login
     * id.
     */
    private int docid;
    private String docname;
    private int type;
    private String time;
    private int status;
    private Content content;
    private List<Doctor> doclst;
    private String datadevice;

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public Long getMeid() {
        return meid;
    }

    public void setMeid(Long meid) {
        this.meid = meid;
    }

    public int getDocid() {
        return docid;
    }

    public void setDocid(int docid) {
        this.docid = docid;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public List<Doctor> getDoclst() {
        return doclst;
    }

    public void setDoclst(List<Doctor> doclst) {
        this.doclst = doclst;
    }

    public String getDatadevice() {
        return datadevice;
    }

    public void setDatadevice(String datadevice) {
        this.datadevice = datadevice;
    }

    /**
     * 文字消息的内容（图片消息为图片地址）
     */
    public String getContentText() {
        // Returns null when there is no Content, so callers get null rather than an exception for
        // messages without a body.
        return content == null ? null : content.getNote();
    }

    /**
     * 语音、录音的秒数
     */
    public int getSecond() {
        // Returns 0 when there is no Content, the same value as an unset second.
        return content == null ? 0 : content.getSecond();
    }

    /**
     * 语音、录音文件的地址
     */
    public String getVoiceUrl() {
        // Returns null when there is no Content.
        return content == null ? null : content.getUrl();
    }

    /**
     * 自己发的消息类型加上SND_OFFSET
     */
    @Override
    public int getItemType() {
        // The login id is read on every call, so after a different doctor logs in, the same
        // message switches between the sent and received layouts.
        String myId = SharedPreferencesHelper.getInstance().getDocid();
        // An empty or missing login id means no message counts as one's own. For example, login id
        // "15" and docid 15 both give "15", so a message of type t is shown as t + SND_OFFSET,
        // while docid 16 leaves it as t.
        if (!TextUtils.isEmpty(myId) && myId.equals(String.valueOf(docid))) {
            return type + SosMsgType.SND_OFFSET;
        }
        return type;
    }

    @Override
    public String toString() {
        // Content is printed through Content.toString, so only the fields that method includes
        // appear here.
        return "SosMsg{msgid=" + msgid + ", meid=" + meid + ", docid=" + docid + ", docname='" + docname
                + "', type=" + type + ", time='" + time + "', status=" + status + ", content=" + content
                + ", datadevice='" + datadevice + "'}";
    }

    /**
     * 消息内容：文字在note；一键通知带noteid、notename（患者）、noteaccount（患者ID）、notetemplet（类型）；
     * 语音、录音上行时带data（base64），服务器存下后给出url，second为秒数
     */
    public static class Content {
        private String note;
        private String noteid;
        private String notename;
        private String noteaccount;
        /**
         * notename, noteaccount and notetemplet have getters only, so they are filled from outside
         * this class's setters.
         */
        private String notetemplet;
        private String url;
        private int second;
        private String data;
        private String deviceid;

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getNoteid() {
            return noteid;
        }

        public void setNoteid(String noteid) {
            this.noteid = noteid;
        }

        public String getNotename() {
            return notename;
        }

        public String getNoteaccount() {
            return noteaccount;
        }

        public String getNotetemplet() {
            return notetemplet;
        }

        public String getUrl() {
            return url;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        @Override
        public String toString() {
            // Leaves out data, so a large base64 audio payload is not copied into the text; the
            // one-key fields and deviceid are left out as well.
            return "Content{note='" + note + "', noteid='" + noteid + "', url='" + url + "', second=" + second + "}";
        }
    }
}
