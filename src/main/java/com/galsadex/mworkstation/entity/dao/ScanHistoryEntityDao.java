/*
 * Maps ScanHistoryEntity objects to rows of SCAN_HISTORY_ENTITY for greenDAO's AbstractDao, keyed
 * by the String deivceId. The three columns keep one order across Properties, CREATE TABLE, the
 * bind indexes and the cursor offsets. SQLite has no boolean type, so isDefault is written as 0 or
 * 1 in an integer column and read back by comparing it with zero.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.entity.ScanHistoryEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCAN_HISTORY_ENTITY" (ScanHistoryEntity), written by hand in greenDAO 3 form.
 */
public class ScanHistoryEntityDao extends AbstractDao<ScanHistoryEntity, String> {

    public static final String TABLENAME = "SCAN_HISTORY_ENTITY";

    /**
     * Properties of entity ScanHistoryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a string supplied by the caller; SQLite will not generate it, so it must be
         * set before insert.
         */
        public final static Property DeivceId = new Property(0, String.class, "deivceId", true, "DEIVCE_ID");
        public final static Property DeviceName = new Property(1, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property IsDefault = new Property(2, boolean.class, "isDefault", false, "IS_DEFAULT");
    }

    public ScanHistoryEntityDao(DaoConfig config) {
        super(config);
    }

    public ScanHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IS_DEFAULT is NOT NULL, and bindValues always binds it to match.
        db.execSQL("CREATE TABLE " + constraint + "\"SCAN_HISTORY_ENTITY\" (" + //
                "\"DEIVCE_ID\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"DEVICE_NAME\" TEXT ," + //
                "\"IS_DEFAULT\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCAN_HISTORY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanHistoryEntity entity) {
        // Clearing first stops a null deviceName from inheriting the value bound for the previous
        // entity on this reused statement.
        stmt.clearBindings();

        String deivceId = entity.getDeivceId();
        if (deivceId != null) {
            stmt.bindString(1, deivceId);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }
        // Example: true binds 1 and false binds 0; it is bound even when false, because the column
        // forbids NULL.
        stmt.bindLong(3, entity.getIsDefault() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanHistoryEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ScanHistoryEntity readEntity(Cursor cursor, int offset) {
        ScanHistoryEntity entity = new ScanHistoryEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScanHistoryEntity entity, int offset) {
        entity.setDeivceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Any nonzero value reads as true, so the 1 written by bindValues reads back as true and 0
        // reads back as false.
        entity.setIsDefault(cursor.getShort(offset + 2) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(ScanHistoryEntity entity, long rowId) {
        // rowId is unused; the entity's own deivceId is the key and stays unchanged after insert.
        return entity.getDeivceId();
    }

    @Override
    public String getKey(ScanHistoryEntity entity) {
        if (entity != null) {
            return entity.getDeivceId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScanHistoryEntity entity) {
        // True only when deivceId is set; AbstractDao's save uses this to choose update over
        // insert.
        return entity.getDeivceId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
