/*
 * A mutable local row recording a device a doctor has bound, with its own row id. The docid field
 * lets rows be selected per doctor.
 */
package com.galsadex.mworkstation.entity;

/**
 * 医生已绑定过的设备（设备号和设备名），存于本地库（ManualInputEntityDao）
 */
public class ManualInputEntity {
    /**
     * Boxed, so a row can carry a null key.
     */
    private Long id;
    private String docid;
    private String deviceNumber;
    private String deviceName;

    public ManualInputEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
