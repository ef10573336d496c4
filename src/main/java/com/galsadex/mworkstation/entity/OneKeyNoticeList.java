/*
 * Reply listing unhandled one-key notices. Each notice names the initiating doctor, the emergency,
 * the patient and the emergency type with its short form. toString prints the result code, the
 * message and every notice through OneKeyNotice.toString.
 */
package com.galsadex.mworkstation.entity;

import java.util.List;

/**
 * 未处理的一键通知（GetOneKeyNotificationList）
 */
public class OneKeyNoticeList {
    private int errorCode;
    private String errorMsg;
    private List<OneKeyNotice> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<OneKeyNotice> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "OneKeyNoticeList{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', result=" + result + "}";
    }

    /**
     * 一条一键通知：发起医生docid/docname，急救meid，患者accountid/accountname/sex（1男2女），
     * 急救类型templetname及其简称templetnameSub
     */
    public static class OneKeyNotice {
        /**
         * noteid and accountid are boxed and may be null, while meid and sex are primitives that
         * read 0 when absent.
         */
        private Integer noteid;
        private int meid;
        private String docid;
        private String docname;
        private Integer accountid;
        private String accountname;
        private int sex;
        private String templetname;
        private String templetnameSub;
        private String timeNodeUrl;

        public Integer getNoteid() {
            return noteid;
        }

        public int getMeid() {
            return meid;
        }

        public String getDocid() {
            return docid;
        }

        public String getDocname() {
            return docname;
        }

        public Integer getAccountid() {
            return accountid;
        }

        public String getAccountname() {
            return accountname;
        }

        public int getSex() {
            return sex;
        }

        public String getTempletname() {
            return templetname;
        }

        public String getTempletnameSub() {
            return templetnameSub;
        }

        public String getTimeNodeUrl() {
            return timeNodeUrl;
        }

        @Override
        public String toString() {
            // Prints only noteid, meid, docid and templetname, leaving out the patient's name and
            // sex.
            return "OneKeyNotice{noteid=" + noteid + ", meid=" + meid + ", docid='" + docid + "', templetname='" + templetname + "'}";
        }
    }
}
