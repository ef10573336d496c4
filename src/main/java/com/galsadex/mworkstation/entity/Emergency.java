/*
 * A mutable record of one emergency case, passed between screens by Java serialization and kept as
 * a local row. Server fields such as patient, type, operator, page addresses and counters sit
 * beside the two local columns and the open flag. Equality and hashing use ID alone, so an object
 * from an old list can be found in a refreshed one. open is transient, so every deserialized copy
 * has it false.
 */
package com.galsadex.mworkstation.entity;

import java.io.Serializable;

/**
 * 一次急救（GetMedicalListForApp的列表项），存于本地库（EmergencyDao，主键ID），
 * 以"emergency"在Intent中传递
 * currentDoctorId、isHistorry为本地列：存入时的医生和是否为历史急救；open为列表展开的界面状态
 */
public class Emergency implements Serializable {
    /**
     * A fixed stream version; a serialized copy is accepted only while this value matches the
     * class that reads it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primary key and the only basis of equals and hashCode; it is boxed, so it stays null
     * until assigned.
     */
    private Long ID;
    private int accountID;
    private String accountName;
    private String age;
    private String sex;
    private String severity;
    private String sosSymptom;
    private String templetName;
    private String createTime;
    private String endTime;
    private int operatorID;
    private String operatorName;
    private String createName;
    private String firstaidCaseUrl;
    private String testDataUrl;
    private String timeNodeUrl;
    /**
     * messages is a boxed Long and may be null, unlike the int counters remind and ats, which read
     * 0 when unset.
     */
    private Long messages;
    private int remind;
    private int ats;
    private String currentDoctorId;
    private boolean isHistorry;
    /**
     * Being transient, this flag is skipped by serialization, so an Emergency sent in an Intent
     * always arrives collapsed, whatever the sender showed.
     */
    private transient boolean open;

    public Emergency() {
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public int getAccountID() {
        return accountID;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSosSymptom() {
        return sosSymptom;
    }

    public void setSosSymptom(String sosSymptom) {
        this.sosSymptom = sosSymptom;
    }

    public String getTempletName() {
        return templetName;
    }

    public void setTempletName(String templetName) {
        this.templetName = templetName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getFirstaidCaseUrl() {
        return firstaidCaseUrl;
    }

    public void setFirstaidCaseUrl(String firstaidCaseUrl) {
        this.firstaidCaseUrl = firstaidCaseUrl;
    }

    public String getTestDataUrl() {
        return testDataUrl;
    }

    public void setTestDataUrl(String testDataUrl) {
        this.testDataUrl = testDataUrl;
    }

    public String getTimeNodeUrl() {
        return timeNodeUrl;
    }

    public void setTimeNodeUrl(String timeNodeUrl) {
        this.timeNodeUrl = timeNodeUrl;
    }

    public Long getMessages() {
        return messages;
    }

    public void setMessages(Long messages) {
        this.messages = messages;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getAts() {
        return ats;
    }

    public void setAts(int ats) {
        this.ats = ats;
    }

    public String getCurrentDoctorId() {
        return currentDoctorId;
    }

    public void setCurrentDoctorId(String currentDoctorId) {
        this.currentDoctorId = currentDoctorId;
    }

    public boolean getIsHistorry() {
        return isHistorry;
    }

    public void setIsHistorry(boolean isHistorry) {
        this.isHistorry = isHistorry;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * 同一急救（ID相同）即相等，列表刷新后仍能找回选中的那一行
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Emergency)) return false;
        Emergency other = (Emergency) o;
        // A null ID never equals anything but the same instance, not even another Emergency whose
        // ID is also null. Two objects with the same ID are equal even if every other field
        // differs, for example a stale and a refreshed copy of case 7.
        return ID != null && ID.equals(other.ID);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null ID hashes to 0, and any other ID uses Long's hash.
        return ID == null ? 0 : ID.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the identifying fields, leaving the patient's age and sex and the page
        // addresses out of the text.
        return "Emergency{ID=" + ID + ", accountName='" + accountName + "', templetName='" + templetName
                + "', createTime='" + createTime + "', operatorID=" + operatorID + ", isHistorry=" + isHistorry + "}";
    }
}
