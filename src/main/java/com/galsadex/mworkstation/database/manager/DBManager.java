/*
 * A base for the per-entity managers. A subclass supplies the DAO, and each method fetches it
 * anew. Write methods catch any exception, log it under the class name and return false, while
 * load and queryBuilder let exceptions reach the caller.
 */
package com.galsadex.mworkstation.database.manager;

import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 对一个实体的DAO的常用操作；写操作出错时记日志并返回false
 */
public abstract class DBManager<T, K> {
    private static final String TAG = DBManager.class.getSimpleName();

    /**
     * Called on every operation, so an implementation can return the current session's DAO.
     */
    public abstract AbstractDao<T, K> getAbstractDao();

    public boolean insertOrReplace(T entity) {
        try {
            getAbstractDao().insertOrReplace(entity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean insertOrReplaceInTx(List<T> list) {
        try {
            // The whole list is written in one greenDAO transaction.
            getAbstractDao().insertOrReplaceInTx(list);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean update(T entity) {
        try {
            getAbstractDao().update(entity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean delete(T entity) {
        try {
            getAbstractDao().delete(entity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean deleteInTx(List<T> list) {
        try {
            getAbstractDao().deleteInTx(list);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean deleteAll() {
        try {
            getAbstractDao().deleteAll();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Returns null when no row has this key.
     */
    public T load(K key) {
        return getAbstractDao().load(key);
    }

    public QueryBuilder<T> queryBuilder() {
        return getAbstractDao().queryBuilder();
    }
}
