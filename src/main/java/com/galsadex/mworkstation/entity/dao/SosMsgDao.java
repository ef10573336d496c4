/*
 * Maps SosMsg objects to rows of SOS_MSG for greenDAO's AbstractDao, keyed by the Long msgid. Most
 * fields are stored as plain columns. The nested content object and the doclst list of Doctor are
 * turned into JSON text with the shared Gson instance from GSONUtil on write and parsed back on
 * read, so both directions depend on the same Gson setup. The column order is shared by
 * Properties, CREATE TABLE, the 1-based bind indexes and the 0-based cursor offsets.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.common.GSONUtil;
import com.galsadex.mworkstation.entity.chat.Doctor;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "SOS_MSG" (SosMsg), written by hand in greenDAO 3 form.
 * Content and doclst are kept as JSON text.
 */
public class SosMsgDao extends AbstractDao<SosMsg, Long> {

    public static final String TABLENAME = "SOS_MSG";

    /**
     * Properties of entity SosMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * msgid maps to an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite treats it as the
         * row id.
         */
        public final static Property Msgid = new Property(0, Long.class, "msgid", true, "MSGID");
        public final static Property Meid = new Property(1, Long.class, "meid", false, "MEID");
        /**
         * docid, type and status are primitive ints held in NOT NULL columns, unlike the nullable
         * Long meid.
         */
        public final static Property Docid = new Property(2, int.class, "docid", false, "DOCID");
        public final static Property Docname = new Property(3, String.class, "docname", false, "DOCNAME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        /**
         * Typed String because the column holds the JSON form, while the entity field holds the
         * parsed object.
         */
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Doclst = new Property(8, String.class, "doclst", false, "DOCLST");
        public final static Property Datadevice = new Property(9, String.class, "datadevice", false, "DATADEVICE");
    }

    public SosMsgDao(DaoConfig config) {
        super(config);
    }

    public SosMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SOS_MSG\" (" + //
                "\"MSGID\" INTEGER PRIMARY KEY ," + //
                "\"MEID\" INTEGER ," + //
                "\"DOCID\" INTEGER NOT NULL ," + //
                "\"DOCNAME\" TEXT ," + //
                "\"TYPE\" INTEGER NOT NULL ," + //
                "\"TIME\" TEXT ," + //
                "\"STATUS\" INTEGER NOT NULL ," + //
                "\"CONTENT\" TEXT ," + //
                "\"DOCLST\" TEXT ," + //
                "\"DATADEVICE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOS_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SosMsg entity) {
        // The statement is reused between entities; clearing first makes each null field below end
        // up as NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindLong(1, msgid);
        }

        Long meid = entity.getMeid();
        if (meid != null) {
            stmt.bindLong(2, meid);
        }
        // Primitive ints are bound without a null check; their columns are NOT NULL.
        stmt.bindLong(3, entity.getDocid());

        String docname = entity.getDocname();
        if (docname != null) {
            stmt.bindString(4, docname);
        }
        stmt.bindLong(5, entity.getType());

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
        stmt.bindLong(7, entity.getStatus());

        if (entity.getContent() != null) {
            // Serialized to JSON each time an entity is bound; a null content leaves the column
            // NULL.
            stmt.bindString(8, GSONUtil.gson().toJson(entity.getContent()));
        }

        if (entity.getDoclst() != null) {
            // The list is written as a JSON array, so an empty list is stored as [] rather than
            // NULL and reads back as an empty list.
            stmt.bindString(9, GSONUtil.gson().toJson(entity.getDoclst()));
        }

        String datadevice = entity.getDatadevice();
        if (datadevice != null) {
            stmt.bindString(10, datadevice);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SosMsg entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SosMsg readEntity(Cursor cursor, int offset) {
        SosMsg entity = new SosMsg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SosMsg entity, int offset) {
        entity.setMsgid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDocid(cursor.getInt(offset + 2));
        entity.setDocname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        // Parsed into SosMsg.Content; text that is not valid JSON for that type makes Gson throw
        // and stops the read.
        entity.setContent(cursor.isNull(offset + 7) ? null : GSONUtil.gson().fromJson(cursor.getString(offset + 7), SosMsg.Content.class));
        // The anonymous TypeToken subclass keeps the generic type List<Doctor>, which erasure
        // would otherwise lose, so Gson builds Doctor elements instead of generic maps.
        entity.setDoclst(cursor.isNull(offset + 8) ? null : GSONUtil.gson().<List<Doctor>>fromJson(cursor.getString(offset + 8), new TypeToken<List<Doctor>>() {
        }.getType()));
        entity.setDatadevice(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(SosMsg entity, long rowId) {
        // Returns the msgid the entity already carries; rowId is not written back to the entity.
        return entity.getMsgid();
    }

    @Override
    public Long getKey(SosMsg entity) {
        if (entity != null) {
            return entity.getMsgid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SosMsg entity) {
        // True only when msgid is set; AbstractDao's save uses this to choose update over insert.
        return entity.getMsgid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
