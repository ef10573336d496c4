/*
 * Reply holding a list of emergencies with the result code; result is null when the reply has no
 * list, and its elements compare by ID.
 */
package com.galsadex.mworkstation.entity;

import java.util.List;

/**
 * 急救列表（GetMedicalListForApp、GetUserInformation）
 */
public class EmergencyList {
    private int errorCode;
    private String errorMsg;
    private List<Emergency> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<Emergency> getResult() {
        return result;
    }
}
