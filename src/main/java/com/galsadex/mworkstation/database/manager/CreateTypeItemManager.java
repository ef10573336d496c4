/*
 * Stores, per doctor id, the selected type records. Every query filters on Docid, and a blank id
 * returns an empty result or does nothing without touching the database. The DBManager is created
 * on first use and asks the application session for its DAO on each call.
 */
package com.galsadex.mworkstation.database.manager;

import android.text.TextUtils;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.entity.dao.CreateTypeItemEntityDao;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 急救时间设置里医生勾选的急救类型（带BqId）
 */
public class CreateTypeItemManager {
    /**
     * Created lazily by getCreateTypeDao; use that method rather than reading this field directly.
     */
    private static DBManager<CreateTypeItemEntity, Long> createTypeDao;

    public static DBManager<CreateTypeItemEntity, Long> getCreateTypeDao() {
        if (createTypeDao == null) {
            createTypeDao = new DBManager<CreateTypeItemEntity, Long>() {
                @Override
                public AbstractDao<CreateTypeItemEntity, Long> getAbstractDao() {
                    // The DAO is fetched on every call, so it follows whatever session
                    // MyApplication currently returns.
                    return MyApplication.getDaoSession().getCreateTypeItemEntityDao();
                }
            };
        }
        return createTypeDao;
    }

    /**
     * 该医生保存的全部类型，没有时为空列表
     */
    public static List<CreateTypeItemEntity> queryAllCreateType(String docid) {
        // A null or empty id gives a new empty list, not null.
        if (TextUtils.isEmpty(docid)) {
            return new ArrayList<>();
        }
        return getCreateTypeDao().queryBuilder()
                .where(CreateTypeItemEntityDao.Properties.Docid.eq(docid)).build().list();
    }

    /**
     * 按类型名找该医生保存的类型，没有时为null
     */
    public static CreateTypeItemEntity queryModelId(String docid, String moduleName) {
        // A blank doctor id or a null name gives null without running a query.
        if (TextUtils.isEmpty(docid) || moduleName == null) {
            return null;
        }
        List<CreateTypeItemEntity> list = getCreateTypeDao().queryBuilder()
                .where(CreateTypeItemEntityDao.Properties.Docid.eq(docid),
                        CreateTypeItemEntityDao.Properties.Modulename.eq(moduleName)).build().list();
        // If several rows match the doctor and name, the first one returned is used.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static void deleteCreateType(String docid) {
        if (TextUtils.isEmpty(docid)) {
            return;
        }
        // This is one bulk delete statement; entities already loaded stay in greenDAO's identity
        // cache.
        getCreateTypeDao().queryBuilder().where(CreateTypeItemEntityDao.Properties.Docid.eq(docid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static boolean insertOrUpDateCreateTypes(List<CreateTypeItemEntity> types) {
        // Returns false, after logging, if the transactional write throws.
        return getCreateTypeDao().insertOrReplaceInTx(types);
    }
}
