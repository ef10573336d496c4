/*
 * Stores scanned devices keyed by a String id. insertOrReplace overwrites a row with the same key,
 * and a query lists rows by their IsDefault value.
 */
package com.galsadex.mworkstation.database.manager;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.ScanHistoryEntity;
import com.galsadex.mworkstation.entity.dao.ScanHistoryEntityDao;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * 扫码验证过的设备
 */
public class ScanHistoryManager {
    private static DBManager<ScanHistoryEntity, String> scanHistoryDao;

    public static DBManager<ScanHistoryEntity, String> getScanHistoryDao() {
        if (scanHistoryDao == null) {
            scanHistoryDao = new DBManager<ScanHistoryEntity, String>() {
                @Override
                public AbstractDao<ScanHistoryEntity, String> getAbstractDao() {
                    return MyApplication.getDaoSession().getScanHistoryEntityDao();
                }
            };
        }
        return scanHistoryDao;
    }

    public static boolean insertOrReplace(ScanHistoryEntity entity) {
        // Returns false, after logging, when the write throws.
        return getScanHistoryDao().insertOrReplace(entity);
    }

    /**
     * isDefault为给定值的设备
     */
    public static List<ScanHistoryEntity> queryScanHistoryByDefault(boolean isDefault) {
        return getScanHistoryDao().queryBuilder()
                .where(ScanHistoryEntityDao.Properties.IsDefault.eq(isDefault)).build().list();
    }
}
