/*
 * Holds one one-key notice alert that can be passed inside a Parcel. writeToParcel and the Parcel
 * constructor list the six fields in one fixed order. The boxed ids go through writeValue and
 * readValue, so a null id survives the round trip. Identity depends only on noteId and meId, so
 * list and set lookups match any alert carrying the same two ids.
 */
package com.galsadex.mworkstation.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一键通知弹窗的一条：通知id、急救meid、患者、急救类型、患者ID和提示语
 * 同一通知（noteId与meId相同）即相等，处理后的移除只带noteId、meId
 */
public class AlertMessaeEntity implements Parcelable {
    private Integer noteId;
    private Long meId;
    private String name;
    private String type;
    private Integer accountID;
    private String message;

    public AlertMessaeEntity(Integer noteId, Long meId, String name, String type, Integer accountID, String message) {
        this.noteId = noteId;
        this.meId = meId;
        this.name = name;
        this.type = type;
        this.accountID = accountID;
        this.message = message;
    }

    protected AlertMessaeEntity(Parcel in) {
        // Reads in exactly the order writeToParcel writes: noteId, meId, name, type, accountID,
        // message. Reordering either side shifts every later field into the wrong slot.
        noteId = (Integer) in.readValue(Integer.class.getClassLoader());
        meId = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        type = in.readString();
        accountID = (Integer) in.readValue(Integer.class.getClassLoader());
        message = in.readString();
    }

    /**
     * Android rebuilds alerts from a Parcel through this static field, so it must stay public
     * static final with this name.
     */
    public static final Creator<AlertMessaeEntity> CREATOR = new Creator<AlertMessaeEntity>() {
        @Override
        public AlertMessaeEntity createFromParcel(Parcel in) {
            return new AlertMessaeEntity(in);
        }

        @Override
        public AlertMessaeEntity[] newArray(int size) {
            return new AlertMessaeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(noteId);
        dest.writeValue(meId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeValue(accountID);
        dest.writeString(message);
    }

    public Integer getNoteId() {
        return noteId;
    }

    public Long getMeId() {
        return meId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * 类型名去掉末尾的“急救”，如“胸痛急救”为“胸痛”
     */
    public String getTypeNameSub() {
        // The length check keeps a type that is exactly "急救" as it is rather than returning an
        // empty string. A null type, or one without the suffix, is returned unchanged.
        if (type != null && type.endsWith("急救") && type.length() > 2) {
            return type.substring(0, type.length() - 2);
        }
        return type;
    }

    public Integer getAccountID() {
        return accountID;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlertMessaeEntity)) return false;
        AlertMessaeEntity other = (AlertMessaeEntity) o;
        // Only the two ids take part, so alerts that differ in name, type or message but share
        // both ids are equal. A null id matches only a null id.
        return (noteId == null ? other.noteId == null : noteId.equals(other.noteId))
                && (meId == null ? other.meId == null : meId.equals(other.meId));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal alerts get equal hashes. A null id counts
        // as 0, so an alert with both ids null hashes to 0.
        return (noteId == null ? 0 : noteId.hashCode()) * 31 + (meId == null ? 0 : meId.hashCode());
    }
}
