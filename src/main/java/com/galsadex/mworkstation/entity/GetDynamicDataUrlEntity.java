/*
 * Reply carrying one page address for dynamic data beside the result code; url is null unless the
 * reply supplies it.
 */
package com.galsadex.mworkstation.entity;

/**
 * 动态数据页面地址（GetDynamicDataUrl）
 */
public class GetDynamicDataUrlEntity {
    private int errorCode;
    private String errorMsg;
    private String url;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getUrl() {
        return url;
    }
}
