/*
 * Saves and reads Emergency records in the local greenDAO database, scoped to the doctor id kept
 * in SharedPreferencesHelper. Every method goes through the DBManager built lazily by
 * getEmergencyDao, whose DAO comes from MyApplication's DaoSession. Inserts stamp records with the
 * doctor id and a history flag. The query methods filter on that id together with the history flag
 * or record ID, and return null when no doctor id is stored. Load, delete, deleteAll and update do
 * not filter by doctor.
 */
package com.galsadex.mworkstation.database.manager;

import android.text.TextUtils;
import android.util.Log;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.dao.EmergencyDao;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class EmergencyManager {

    private static final String TAG = EmergencyManager.class.getSimpleName();
    private static DBManager<Emergency, Long> emergencyDao;

    /**
     * Builds the manager on first use and reuses it on later calls.
     */
    public static DBManager<Emergency, Long> getEmergencyDao() {
        if (emergencyDao == null) {
            emergencyDao = new DBManager<Emergency, Long>() {
                @Override
                public AbstractDao<Emergency, Long> getAbstractDao() {
                    // The DAO is fetched from the application's session each time DBManager asks
                    // for it, rather than being held in the anonymous class.
                    return MyApplication.getDaoSession().getEmergencyDao();
                }
            };
        }
        return emergencyDao;
    }

    /**
     * 插入单条急救数据
     *
     * @param mEmergency
     * @return
     */
    public static Boolean insertEmergency(Emergency mEmergency, Boolean isHistory, String docid) {
        // Records with a null ID are not stored, and the method returns false for them.
        Boolean result = false;
        if (mEmergency.getID() != null) {
            // A true isHistory marks the record as history. A false value leaves the existing flag
            // unchanged, unlike insertEmergencys, which overwrites it. A null isHistory throws
            // NullPointerException on unboxing.
            if (isHistory) {
                mEmergency.setIsHistorry(true);
            }
            mEmergency.setCurrentDoctorId(docid);
            // Replaces any stored row with the same key.
            result = getEmergencyDao().insertOrReplace(mEmergency);
        }
        return result;
    }


    /**
     * 插入多条急救数据
     *
     * @param mEmergencys
     * @return
     */
    public static Boolean insertEmergencys(List<Emergency> mEmergencys, Boolean isHistory) {
        Boolean result = false;
        // The doctor id is read once and applied to every record in the list.
        String docid = SharedPreferencesHelper.getInstance().getDocid();
        // A null or empty list returns false without touching the database.
        if (mEmergencys != null && mEmergencys.size() > 0) {
            try {
                for (Emergency mEmergency : mEmergencys) {
                    // Changes the caller's objects in place before the batch write.
                    mEmergency.setIsHistorry(isHistory);
                    mEmergency.setCurrentDoctorId(docid);
                }
                // All records are written in one transaction. If it throws, the error is logged
                // and false is returned.
                getEmergencyDao().insertOrReplaceInTx(mEmergencys);
                result = true;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * 通过docid查询多条急救数据
     *
     * @return
     */
    public static List<Emergency> queryEmergencys(int currentPage, Boolean isHistory) {
        List<Emergency> list = null;
        String docid = SharedPreferencesHelper.getInstance().getDocid();
        // With no stored doctor id, the result is null rather than an empty list.
        if (!TextUtils.isEmpty(docid)) {
            list = getEmergencyDao().queryBuilder()
                    .where(EmergencyDao.Properties.CurrentDoctorId.eq(docid),
                            EmergencyDao.Properties.IsHistorry.eq(isHistory))
                    .offset(currentPage * 20)
                    .limit(20)
                    .orderDesc(EmergencyDao.Properties.CreateTime)
                    .build().list();
        }
        return list;
    }

    /**
     * 通过docid查询多条急救数据
     *
     * @return
     */
    public static List<Emergency> queryEmergencys(Boolean isHistory) {
        List<Emergency> list = null;
        String docid = SharedPreferencesHelper.getInstance().getDocid();
        Log.e("myDocid", "docid : " + docid);
        if (!TextUtils.isEmpty(docid)) {
            // No paging and no ordering are applied, so all matching rows come back in database
            // order.
            list = getEmergencyDao().queryBuilder()
                    .where(EmergencyDao.Properties.CurrentDoctorId.eq(docid),
                            EmergencyDao.Properties.IsHistorry.eq(isHistory)).build().list();
        }
        return list;
    }

    /**
     * 通过emergencyId和docid查询单条急救信息
     *
     * @return
     */
    public static Emergency queryEmergency(long emergencyId) {
        Emergency mEmergency = null;
        String docid = SharedPreferencesHelper.getInstance().getDocid();
        if (!TextUtils.isEmpty(docid)) {
            // unique() returns null when nothing matches and throws a greenDAO DaoException if
            // more than one row matches.
            mEmergency = getEmergencyDao().queryBuilder()
                    .where(EmergencyDao.Properties.CurrentDoctorId.eq(docid),
                            EmergencyDao.Properties.ID.eq(emergencyId)).build().unique();
        }
        return mEmergency;
    }

    /**
     * 查询是否紧急数据是否屏蔽
     *
     * @return
     */
    public static int queryIsDisturb(Long EmergencyId) {
        // Loads by primary key without checking the current doctor id.
        Emergency emergency = getEmergencyDao().load(EmergencyId);
        if (emergency != null) {
            return emergency.getRemind();
        } else {
            // A missing record is reported as remind value 0.
            return 0;
        }
    }

    /**
     * 删除传入的急救数据
     */
    public static Boolean deleteCurrentSoss(List<Emergency> current) {
        return getEmergencyDao().deleteInTx(current);
    }

    /**
     * 删除某一条紧急数据
     *
     * @param emergency
     * @return
     */
    public static Boolean delete(Emergency emergency) {
        return getEmergencyDao().delete(emergency);
    }

    /**
     * 删除所有急救数据
     *
     * @return
     */
    public static Boolean deleteAll() {
        // Removes stored emergencies for every doctor, not only the current one.
        return getEmergencyDao().deleteAll();
    }

    /**
     * 更新急救数据
     *
     * @param emergency
     * @return
     */
    public static Boolean update(Emergency emergency) {

        return getEmergencyDao().update(emergency);
    }
}
