/*
 * A read-only result of a server call with no payload; with no setters, errorCode starts at 0 and
 * errorMsg at null.
 */
package com.galsadex.mworkstation.entity;

/**
 * 只带结果码的返回：errorCode 0成功，其余errorMsg为原因
 */
public class BaseResponse {
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
