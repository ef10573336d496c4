/*
 * A read-only login reply holding the result code, the doctor's id, names and hospital, an online
 * status and a boolean flag. status is held as text, not a number. iswarkman is read through
 * isWarkman and is false when the reply omits it.
 */
package com.galsadex.mworkstation.entity;

/**
 * 登录（DoctorNameLogin）的返回：登录医生和所在医院；status "1"在线
 */
public class LoginEntity {
    private int errorCode;
    private String errorMsg;
    private String docid;
    private String docname;
    private String nickname;
    private String hospitalid;
    private String hospitalname;
    private String status;
    private boolean iswarkman;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDocid() {
        return docid;
    }

    public String getDocname() {
        return docname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHospitalid() {
        return hospitalid;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public String getStatus() {
        return status;
    }

    public boolean isWarkman() {
        return iswarkman;
    }
}
