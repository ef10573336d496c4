/*
 * Reply listing the emergency types the hospital can create, beside the result code; typeList
 * stays null when the reply carries no list.
 */
package com.galsadex.mworkstation.entity;

import java.util.List;

/**
 * 本院可创建的急救类型（GetTypeList）
 */
public class CreateTypeEntity {
    private int errorCode;
    private String errorMsg;
    private List<CreateTypeItemEntity> typeList;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<CreateTypeItemEntity> getTypeList() {
        return typeList;
    }
}
