/*
 * Caches each doctor's personal info keyed by the doctor id string. Reads load the row by that
 * key, and writes insert or replace it, first filling a missing id from the stored current doctor.
 */
package com.galsadex.mworkstation.database.manager;

import android.text.TextUtils;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.PersonalInfo;

import org.greenrobot.greendao.AbstractDao;

/**
 * 医生个人信息的缓存（取不到服务器时用）
 */
public class PersonalInfoManager {
    private static DBManager<PersonalInfo, String> personalInfoDao;

    public static DBManager<PersonalInfo, String> getPersonalInfoDao() {
        if (personalInfoDao == null) {
            personalInfoDao = new DBManager<PersonalInfo, String>() {
                @Override
                public AbstractDao<PersonalInfo, String> getAbstractDao() {
                    return MyApplication.getDaoSession().getPersonalInfoDao();
                }
            };
        }
        return personalInfoDao;
    }

    public static PersonalInfo queryPersonalInfo(String docid) {
        if (TextUtils.isEmpty(docid)) {
            return null;
        }
        // Loads by primary key and returns null if nothing has been stored for this id.
        return getPersonalInfoDao().load(docid);
    }

    /**
     * 按docid存（返回里没有docid时记为当前医生）
     */
    public static boolean insertPersonalInfo(PersonalInfo personalInfo) {
        if (TextUtils.isEmpty(personalInfo.getDocid())) {
            personalInfo.setDocid(com.galsadex.mworkstation.utils.SharedPreferencesHelper.getInstance().getDocid());
        }
        // If there is still no id after the fallback, nothing is written and false is returned.
        if (TextUtils.isEmpty(personalInfo.getDocid())) {
            return false;
        }
        return getPersonalInfoDao().insertOrReplace(personalInfo);
    }
}
