/*
 * Maps ManualInputEntity objects to rows of MANUAL_INPUT_ENTITY for greenDAO's AbstractDao, which
 * calls these methods to bind, read and key entities. The column order is fixed in four places
 * that must agree: the Properties ordinals, the CREATE TABLE columns, the 1-based bind indexes and
 * the 0-based cursor offsets. The key is the nullable Long id stored in _id. A null id lets SQLite
 * assign one on insert, and updateKeyAfterInsert then writes that value back into the entity.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.entity.ManualInputEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MANUAL_INPUT_ENTITY" (ManualInputEntity), written by hand in greenDAO 3 form.
 */
public class ManualInputEntityDao extends AbstractDao<ManualInputEntity, Long> {

    public static final String TABLENAME = "MANUAL_INPUT_ENTITY";

    /**
     * Properties of entity ManualInputEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks _id as the primary key; each ordinal here is the
         * cursor offset that readEntity reads from.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Docid = new Property(1, String.class, "docid", false, "DOCID");
        public final static Property DeviceNumber = new Property(2, String.class, "deviceNumber", false, "DEVICE_NUMBER");
        public final static Property DeviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
    }

    public ManualInputEntityDao(DaoConfig config) {
        super(config);
    }

    public ManualInputEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists;
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MANUAL_INPUT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"DOCID\" TEXT ," + //
                "\"DEVICE_NUMBER\" TEXT ," + //
                "\"DEVICE_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MANUAL_INPUT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ManualInputEntity entity) {
        // The statement is reused across entities, so old bindings are cleared first; otherwise a
        // null field here would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which is NULL, so SQLite picks the next _id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String docid = entity.getDocid();
        if (docid != null) {
            stmt.bindString(2, docid);
        }

        String deviceNumber = entity.getDeviceNumber();
        if (deviceNumber != null) {
            stmt.bindString(3, deviceNumber);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ManualInputEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id; the offset lets the same reader work when this entity's columns
        // start later in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ManualInputEntity readEntity(Cursor cursor, int offset) {
        ManualInputEntity entity = new ManualInputEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ManualInputEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ManualInputEntity entity, long rowId) {
        // Example: inserting an entity with id null that lands in row 12 sets its id to 12 and
        // returns 12, so later update or delete calls can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ManualInputEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ManualInputEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // AbstractDao checks this after insert to decide whether to call updateKeyAfterInsert on
        // the entity.
        return true;
    }

}
