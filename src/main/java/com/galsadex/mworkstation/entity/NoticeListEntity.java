/*
 * Reply listing referral notices; the outer class only carries the result code and the list. Each
 * nested NoticeEntity can be written to a Parcel to hand it to another component. Its
 * writeToParcel and Parcel constructor keep one order: three ints, then six strings.
 */
package com.galsadex.mworkstation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 转诊通知列表（GetReferralNoticeListForApp）
 */
public class NoticeListEntity {
    private int errorCode;
    private String errorMsg;
    private List<NoticeEntity> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<NoticeEntity> getResult() {
        return result;
    }

    /**
     * 一条转诊通知：ID为转诊急救的id，MEID为急救id
     */
    public static class NoticeEntity implements Parcelable {
        /**
         * The three ids are plain ints, so a missing value reads as 0 rather than null and goes
         * through writeInt without boxing.
         */
        private int ID;
        private int MEID;
        private int OperatorID;
        private String TempletName;
        private String AccountName;
        private String FromHospital;
        private String FirstaidCaseUrl;
        private String CreateTime;
        private String EndTime;

        /**
         * This is the only constructor, and it reads fields in the same order writeToParcel writes
         * them; for example, the third int read becomes OperatorID.
         */
        protected NoticeEntity(Parcel in) {
            ID = in.readInt();
            MEID = in.readInt();
            OperatorID = in.readInt();
            TempletName = in.readString();
            AccountName = in.readString();
            FromHospital = in.readString();
            FirstaidCaseUrl = in.readString();
            CreateTime = in.readString();
            EndTime = in.readString();
        }

        /**
         * Android uses this static field to rebuild NoticeEntity from a Parcel and to make typed
         * arrays of it.
         */
        public static final Creator<NoticeEntity> CREATOR = new Creator<NoticeEntity>() {
            @Override
            public NoticeEntity createFromParcel(Parcel in) {
                return new NoticeEntity(in);
            }

            @Override
            public NoticeEntity[] newArray(int size) {
                return new NoticeEntity[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the Parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with the Parcel constructor: ID, MEID, OperatorID, then
            // the strings from TempletName to EndTime. Inserting a field on one side only makes
            // every later value land in the wrong field.
            dest.writeInt(ID);
            dest.writeInt(MEID);
            dest.writeInt(OperatorID);
            dest.writeString(TempletName);
            dest.writeString(AccountName);
            dest.writeString(FromHospital);
            dest.writeString(FirstaidCaseUrl);
            dest.writeString(CreateTime);
            dest.writeString(EndTime);
        }

        public int getID() {
            return ID;
        }

        public int getMEID() {
            return MEID;
        }

        public int getOperatorID() {
            return OperatorID;
        }

        public String getTempletName() {
            return TempletName;
        }

        public String getAccountName() {
            return AccountName;
        }

        public String getFromHospital() {
            return FromHospital;
        }

        public String getFirstaidCaseUrl() {
            return FirstaidCaseUrl;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getEndTime() {
            return EndTime;
        }
    }
}
