/*
 * A mutable doctor profile that serves as a server reply with errorCode and errorMsg, as a cached
 * local row, and as a Parcel payload. writeToParcel and the Parcel constructor walk all twelve
 * fields in one fixed order, so a parcelled copy also keeps the result fields. docsex and
 * errorCode are ints and the rest are strings, so absent values read 0 or null.
 */
package com.galsadex.mworkstation.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生个人信息（GetDocInfoByDocId），缓存于本地库（PersonalInfoDao，主键docid）
 * status "1"在线；docsex 1男2女；docpic为相对服务器根的头像路径
 */
public class PersonalInfo implements Parcelable {
    private int errorCode;
    private String errorMsg;
    /**
     * docid is a String here, whereas OurDoctor and SosMsg hold doctor ids as int.
     */
    private String docid;
    private String docname;
    private String nickname;
    private int docsex;
    private String docpic;
    private String doctitle;
    private String docphone;
    private String hospitalname;
    private String officename;
    private String status;

    /**
     * Leaves every field at its default so the setters can fill it field by field.
     */
    public PersonalInfo() {
    }

    /**
     * Reads in the order writeToParcel writes, with docsex as the second int after errorCode. For
     * example, a profile written with errorCode 0 and docsex 2 reads back 0 and 2 in those slots.
     */
    protected PersonalInfo(Parcel in) {
        errorCode = in.readInt();
        errorMsg = in.readString();
        docid = in.readString();
        docname = in.readString();
        nickname = in.readString();
        docsex = in.readInt();
        docpic = in.readString();
        doctitle = in.readString();
        docphone = in.readString();
        hospitalname = in.readString();
        officename = in.readString();
        status = in.readString();
    }

    /**
     * Android rebuilds PersonalInfo from a Parcel and makes typed arrays through this static
     * field.
     */
    public static final Creator<PersonalInfo> CREATOR = new Creator<PersonalInfo>() {
        @Override
        public PersonalInfo createFromParcel(Parcel in) {
            return new PersonalInfo(in);
        }

        @Override
        public PersonalInfo[] newArray(int size) {
            return new PersonalInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor: errorCode, errorMsg, docid,
        // docname, nickname, docsex, docpic, doctitle, docphone, hospitalname, officename, status.
        // writeString keeps null strings null across the round trip.
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(docid);
        dest.writeString(docname);
        dest.writeString(nickname);
        dest.writeInt(docsex);
        dest.writeString(docpic);
        dest.writeString(doctitle);
        dest.writeString(docphone);
        dest.writeString(hospitalname);
        dest.writeString(officename);
        dest.writeString(status);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDocsex() {
        return docsex;
    }

    public void setDocsex(int docsex) {
        this.docsex = docsex;
    }

    public String getDocpic() {
        return docpic;
    }

    public void setDocpic(String docpic) {
        this.docpic = docpic;
    }

    public String getDoctitle() {
        return doctitle;
    }

    public void setDoctitle(String doctitle) {
        this.doctitle = doctitle;
    }

    public String getDocphone() {
        return docphone;
    }

    public void setDocphone(String docphone) {
        this.docphone = docphone;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
