/*
 * Records, per doctor, the devices entered by hand. insertOrUpdate fills a missing doctor id from
 * the stored preferences and reuses the id of any existing row with the same doctor and device
 * number, so a repeat entry overwrites that row instead of adding another. queryByDocId lists one
 * doctor's rows.
 */
package com.galsadex.mworkstation.database.manager;

import android.text.TextUtils;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.ManualInputEntity;
import com.galsadex.mworkstation.entity.dao.ManualInputEntityDao;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生绑定过的设备
 */
public class ManualInputManager {
    /**
     * Created lazily by getManualInputDao.
     */
    private static DBManager<ManualInputEntity, Long> manualInputDao;

    public static DBManager<ManualInputEntity, Long> getManualInputDao() {
        if (manualInputDao == null) {
            manualInputDao = new DBManager<ManualInputEntity, Long>() {
                @Override
                public AbstractDao<ManualInputEntity, Long> getAbstractDao() {
                    return MyApplication.getDaoSession().getManualInputEntityDao();
                }
            };
        }
        return manualInputDao;
    }

    /**
     * 记到当前医生名下；同一设备号已有时更新设备名
     */
    public static boolean insertOrUpdate(ManualInputEntity entity) {
        if (entity.getDocid() == null) {
            // The entity passed in is modified: it gets the current doctor's id.
            entity.setDocid(SharedPreferencesHelper.getInstance().getDocid());
        }
        // The lookup runs only for a new entity that has both a doctor id and a device number;
        // otherwise insertOrReplace uses whatever id the entity has.
        if (entity.getId() == null && entity.getDocid() != null && entity.getDeviceNumber() != null) {
            ManualInputEntity old = getManualInputDao().queryBuilder()
                    .where(ManualInputEntityDao.Properties.Docid.eq(entity.getDocid()),
                            ManualInputEntityDao.Properties.DeviceNumber.eq(entity.getDeviceNumber()))
                    .build().unique();
            if (old != null) {
                // Example: row 5 holds doctor D and device N1; a new entity for D and N1 gets id
                // 5, so row 5 is replaced with the new name.
                entity.setId(old.getId());
            }
        }
        return getManualInputDao().insertOrReplace(entity);
    }

    /**
     * 该医生绑定过的设备，没有时为空列表
     */
    public static List<ManualInputEntity> queryByDocId(String docid) {
        // A blank doctor id gives an empty list without querying.
        if (TextUtils.isEmpty(docid)) {
            return new ArrayList<>();
        }
        return getManualInputDao().queryBuilder()
                .where(ManualInputEntityDao.Properties.Docid.eq(docid)).build().list();
    }
}
