/*
 * Plain bean holding an error code, an error message and a list of SosMsg items, with exist() as
 * the check to make before reading the list.
 */
package com.galsadex.mworkstation.entity.chat;

import java.util.List;

/**
 * 消息列表：TCP推送、发送回执和GetSosMsgList的返回
 * errorCode 0成功，1用户名错误，2密码错误，4掉线/别处登录
 */
public class SosMsgList {
    private int errorCode;
    private String errorMsg;
    private List<SosMsg> msglst;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<SosMsg> getMsglst() {
        return msglst;
    }

    public void setMsglst(List<SosMsg> msglst) {
        this.msglst = msglst;
    }

    /**
     * 是否带有消息
     */
    public boolean exist() {
        // Returns false for both a null list and an empty one, so callers need no separate null
        // check.
        return msglst != null && msglst.size() > 0;
    }

    @Override
    public String toString() {
        return "SosMsgList{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', msglst=" + msglst + "}";
    }
}
