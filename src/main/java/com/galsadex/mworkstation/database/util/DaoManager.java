/*
 * Opens the local greenDAO database and hands out one DaoSession. getDaoSession opens it on first
 * use and again whenever a different Context object is passed, closing the old database first.
 * dropDataBase wipes every table but keeps the open session usable.
 */
package com.galsadex.mworkstation.database.util;

import android.content.Context;

import com.galsadex.mworkstation.entity.dao.DaoMaster;
import com.galsadex.mworkstation.entity.dao.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * 本地库（greenDAO）的唯一入口：按应用的Context打开一次，之后共用同一个DaoSession
 */
public class DaoManager {
    private static final String DB_NAME = "mworkstation.db";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DaoManager instance;

    private Context mContext;
    private Database mDatabase;
    private DaoSession mDaoSession;

    private DaoManager() {
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    /**
     * 换了Context（如应用重新创建）时重新打开
     */
    public synchronized DaoSession getDaoSession(Context context) {
        // Contexts are compared by reference, so passing the same application Context each time
        // keeps one session open.
        if (mDaoSession == null || mContext != context) {
            if (mDatabase != null) {
                mDatabase.close();
            }
            mContext = context;
            // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
            // changes.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            mDatabase = helper.getWritableDb();
            mDaoSession = new DaoMaster(mDatabase).newSession();
        }
        return mDaoSession;
    }

    /**
     * 清空本地库：删掉所有表再建好空表，之后可以照常使用
     */
    public synchronized void dropDataBase() {
        // Does nothing if getDaoSession has never opened the database.
        if (mDatabase == null) {
            return;
        }
        DaoMaster.dropAllTables(mDatabase, true);
        // The tables were just dropped, so they are created without the if-not-exists check.
        DaoMaster.createAllTables(mDatabase, false);
        // Clears the session's identity cache so that entities from before the wipe are not
        // returned.
        mDaoSession.clear();
    }
}
