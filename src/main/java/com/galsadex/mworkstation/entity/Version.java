/*
 * Reply from the update server with a result code and a relative file path; url holds only the
 * tail of the address.
 */
package com.galsadex.mworkstation.entity;

/**
 * 更新服务器返回的版本信息文件路径（拼在NetConfig.getUpdatePath()之后）
 */
public class Version {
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
