/*
 * A read-only pair of id and name for a doctor named in a group message; the id is a string here.
 */
package com.galsadex.mworkstation.entity.chat;

/**
 * 消息里的医生（如被移出群组的医生）
 */
public class Doctor {
    private String docid;
    private String docname;

    public String getDocid() {
        return docid;
    }

    public String getDocname() {
        return docname;
    }

    @Override
    public String toString() {
        return "Doctor{docid='" + docid + "', docname='" + docname + "'}";
    }
}
