/*
 * Reply to creating an emergency. It carries the result code, the case-record, test-data and
 * time-node page addresses, and the case's template name and start and end times. These mirror the
 * same-named fields of Emergency, whose setters can take them one for one.
 */
package com.galsadex.mworkstation.entity;

/**
 * 新建急救的各页面地址（GetUrlByCreate）
 */
public class GetUrlByCreateEntity {
    private int errorCode;
    private String errorMsg;
    private String firstaidCaseUrl;
    private String testDataUrl;
    private String createTime;
    private String endTime;
    private String templetName;
    private String timeNodeUrl;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFirstaidCaseUrl() {
        return firstaidCaseUrl;
    }

    public String getTestDataUrl() {
        return testDataUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTempletName() {
        return templetName;
    }

    public String getTimeNodeUrl() {
        return timeNodeUrl;
    }
}
