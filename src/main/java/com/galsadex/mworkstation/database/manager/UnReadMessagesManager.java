/*
 * Tracks unread counts by comparing the server's message total for each emergency id with the last
 * total saved. The method here only reads the old total; the caller must save the returned record
 * for the next comparison to use the new total.
 */
package com.galsadex.mworkstation.database.manager;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.chat.UnReadMessages;

import org.greenrobot.greendao.AbstractDao;

import java.util.HashMap;

/**
 * 未读数：每个急救记下上次加载列表时服务器的消息总数，新的总数减去它即为这段时间的未读数
 */
public class UnReadMessagesManager {
    private static DBManager<UnReadMessages, Long> unReadMessagesDao;

    public static DBManager<UnReadMessages, Long> getUnReadMessagesDao() {
        if (unReadMessagesDao == null) {
            unReadMessagesDao = new DBManager<UnReadMessages, Long>() {
                @Override
                public AbstractDao<UnReadMessages, Long> getAbstractDao() {
                    return MyApplication.getDaoSession().getUnReadMessagesDao();
                }
            };
        }
        return unReadMessagesDao;
    }

    /**
     * 把emergencyId的未读数（messages减去上次记下的总数，从未记过时为messages）放进notReadNumList，
     * 返回要保存的新总数；没有id或总数时返回null
     */
    public static UnReadMessages insertUnReadMessages(HashMap<Long, Long> notReadNumList, Long emergencyId, Long messages) {
        if (emergencyId == null || messages == null) {
            return null;
        }
        // The previous total is read by emergency id; a missing row or a null total counts as 0.
        UnReadMessages last = getUnReadMessagesDao().load(emergencyId);
        long lastMessages = (last == null || last.getMessages() == null) ? 0 : last.getMessages();
        // Example: stored 10, now 15 gives 5; never stored gives 15; a total that fell to 8 gives
        // max(0, -2) = 0.
        notReadNumList.put(emergencyId, Math.max(0, messages - lastMessages));
        // Nothing is written here; if the caller does not save this, the next call still compares
        // against the old total.
        return new UnReadMessages(emergencyId, messages);
    }
}
