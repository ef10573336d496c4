/*
 * Maps UnReadMessages objects to rows of UN_READ_MESSAGES for greenDAO's AbstractDao. Each row
 * pairs a Long key ID with a nullable Long messages value. bindValues and readEntity use the same
 * two-column order as Properties and CREATE TABLE, with bind indexes starting at 1 and cursor
 * offsets at 0.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.entity.chat.UnReadMessages;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "UN_READ_MESSAGES" (UnReadMessages), written by hand in greenDAO 3 form.
 */
public class UnReadMessagesDao extends AbstractDao<UnReadMessages, Long> {

    public static final String TABLENAME = "UN_READ_MESSAGES";

    /**
     * Properties of entity UnReadMessages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Both the property name and the column name are ID; as an INTEGER PRIMARY KEY it is
         * SQLite's row id.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "ID");
        public final static Property Messages = new Property(1, Long.class, "messages", false, "MESSAGES");
    }

    public UnReadMessagesDao(DaoConfig config) {
        super(config);
    }

    public UnReadMessagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MESSAGES has no NOT NULL, so a null count is stored as NULL and read back as null.
        db.execSQL("CREATE TABLE " + constraint + "\"UN_READ_MESSAGES\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + //
                "\"MESSAGES\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UN_READ_MESSAGES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UnReadMessages entity) {
        // Clearing first stops a null field from inheriting the value bound for the previous
        // entity on this reused statement.
        stmt.clearBindings();

        Long iD = entity.getID();
        // A null ID leaves parameter 1 unbound, so SQLite assigns a row id on insert.
        if (iD != null) {
            stmt.bindLong(1, iD);
        }

        Long messages = entity.getMessages();
        if (messages != null) {
            stmt.bindLong(2, messages);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UnReadMessages entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UnReadMessages readEntity(Cursor cursor, int offset) {
        UnReadMessages entity = new UnReadMessages();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UnReadMessages entity, int offset) {
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The isNull check keeps NULL as null rather than relying on what getLong returns for a
        // NULL column.
        entity.setMessages(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(UnReadMessages entity, long rowId) {
        // Returns the entity's own ID and ignores rowId, so insert does not change the entity.
        return entity.getID();
    }

    @Override
    public Long getKey(UnReadMessages entity) {
        if (entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UnReadMessages entity) {
        // True only when ID is set; AbstractDao's save uses this to choose update over insert.
        return entity.getID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
