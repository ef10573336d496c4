/*
 * Keeps group messages keyed by msgid, so saving the same msgid again replaces the row. Messages
 * are read back per meid in ascending msgid order, and deletes are by key.
 */
package com.galsadex.mworkstation.database.manager;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.dao.SosMsgDao;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * 本地保存的群组消息（主键msgid，同一条再存即覆盖）
 */
public class SosMsgManager {
    private static DBManager<SosMsg, Long> sosMsgDao;

    public static DBManager<SosMsg, Long> getSosMsgDao() {
        if (sosMsgDao == null) {
            sosMsgDao = new DBManager<SosMsg, Long>() {
                @Override
                public AbstractDao<SosMsg, Long> getAbstractDao() {
                    return MyApplication.getDaoSession().getSosMsgDao();
                }
            };
        }
        return sosMsgDao;
    }

    public static boolean insertSosMsg(SosMsg sosMsg) {
        return getSosMsgDao().insertOrReplace(sosMsg);
    }

    public static boolean deleteSosMsg(SosMsg sosMsg) {
        // Deleting is by key, so a message without a msgid returns false without calling the DAO.
        if (sosMsg.getMsgid() == null) {
            return false;
        }
        return getSosMsgDao().delete(sosMsg);
    }

    /**
     * 某急救保存的消息，按msgid从早到晚
     */
    public static List<SosMsg> querySosMsgByMeid(long meid) {
        // Ascending msgid gives the stored order shown here as earliest to latest.
        return getSosMsgDao().queryBuilder()
                .where(SosMsgDao.Properties.Meid.eq(meid))
                .orderAsc(SosMsgDao.Properties.Msgid)
                .build().list();
    }
}
