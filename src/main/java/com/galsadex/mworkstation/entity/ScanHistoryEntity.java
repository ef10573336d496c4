/*
 * A mutable local row for a device checked by scanning, keyed by its device id string. isDefault
 * is false on a new object until it is set.
 */
package com.galsadex.mworkstation.entity;

/**
 * 扫码验证过的设备，存于本地库（ScanHistoryEntityDao，主键设备号）；isDefault的设备在本人新建急救时自动绑定
 */
public class ScanHistoryEntity {
    private String deivceId;
    private String deviceName;
    private boolean isDefault;

    public ScanHistoryEntity() {
    }

    public String getDeivceId() {
        return deivceId;
    }

    public void setDeivceId(String deivceId) {
        this.deivceId = deivceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
