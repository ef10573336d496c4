/*
 * Plain Serializable bean for a video-call signal: type, channel, a docid and docname, a doctor
 * list, an error code and message, and heartType. It only stores and returns values, and it checks
 * nothing.
 */
package com.galsadex.mworkstation.entity.chat;

import com.galsadex.mworkstation.entity.OurDoctor;

import java.io.Serializable;
import java.util.List;

/**
 * 视频通话的信令（TCP 21上行/22推送）
 * type 1、3为来电邀请；heartType 1表示是自己发出的邀请包的回执
 */
public class VideoMsg implements Serializable {
    private int type;
    private String channel;
    /**
     * Held as a String here, whereas SosMsgCreator sets an int docid on SosMsg, so code moving ids
     * between the two must convert them.
     */
    private String docid;
    private String docname;
    /**
     * Stays null until setDoclst is called; no empty list is created by default.
     */
    private List<OurDoctor> doclst;
    /**
     * The matching message field is named errMsg, unlike errorMsg in SosMsgList, so code that
     * reads both must use the right getter.
     */
    private int errorCode;
    private String errMsg;
    private int heartType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public List<OurDoctor> getDoclst() {
        return doclst;
    }

    public void setDoclst(List<OurDoctor> doclst) {
        this.doclst = doclst;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getHeartType() {
        return heartType;
    }

    public void setHeartType(int heartType) {
        this.heartType = heartType;
    }
}
