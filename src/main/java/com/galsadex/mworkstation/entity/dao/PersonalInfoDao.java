/*
 * Maps PersonalInfo objects to rows of PERSONAL_INFO for greenDAO's AbstractDao. bindValues writes
 * an entity into an insert or update statement, readEntity fills one from a cursor, and the key
 * methods expose the String docid that is the primary key. The ten columns keep one order across
 * the Properties ordinals, CREATE TABLE, the 1-based bind indexes and the 0-based cursor offsets,
 * so a new column must go at the same position in all four. Nine columns are nullable text; docsex
 * is a primitive int kept in a NOT NULL integer column.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.entity.PersonalInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PERSONAL_INFO" (PersonalInfo), written by hand in greenDAO 3 form.
 */
public class PersonalInfoDao extends AbstractDao<PersonalInfo, String> {

    public static final String TABLENAME = "PERSONAL_INFO";

    /**
     * Properties of entity PersonalInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * docid is both the primary key and a text column; unlike a Long row id, SQLite never
         * generates it, so callers must set it before insert.
         */
        public final static Property Docid = new Property(0, String.class, "docid", true, "DOCID");
        public final static Property Docname = new Property(1, String.class, "docname", false, "DOCNAME");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        /**
         * int.class rather than Integer: docsex has no null state, which matches its NOT NULL
         * column.
         */
        public final static Property Docsex = new Property(3, int.class, "docsex", false, "DOCSEX");
        public final static Property Docpic = new Property(4, String.class, "docpic", false, "DOCPIC");
        public final static Property Doctitle = new Property(5, String.class, "doctitle", false, "DOCTITLE");
        public final static Property Docphone = new Property(6, String.class, "docphone", false, "DOCPHONE");
        public final static Property Hospitalname = new Property(7, String.class, "hospitalname", false, "HOSPITALNAME");
        public final static Property Officename = new Property(8, String.class, "officename", false, "OFFICENAME");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
    }

    public PersonalInfoDao(DaoConfig config) {
        super(config);
    }

    public PersonalInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DOCID is declared NOT NULL, so SQLite rejects an insert whose docid is null instead of
        // creating a row.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSONAL_INFO\" (" + //
                "\"DOCID\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"DOCNAME\" TEXT ," + //
                "\"NICKNAME\" TEXT ," + //
                "\"DOCSEX\" INTEGER NOT NULL ," + //
                "\"DOCPIC\" TEXT ," + //
                "\"DOCTITLE\" TEXT ," + //
                "\"DOCPHONE\" TEXT ," + //
                "\"HOSPITALNAME\" TEXT ," + //
                "\"OFFICENAME\" TEXT ," + //
                "\"STATUS\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSONAL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonalInfo entity) {
        // The statement is reused between entities; clearing first makes each null field below end
        // up as NULL rather than the previous entity's value.
        stmt.clearBindings();

        String docid = entity.getDocid();
        if (docid != null) {
            stmt.bindString(1, docid);
        }

        String docname = entity.getDocname();
        if (docname != null) {
            stmt.bindString(2, docname);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        // docsex is bound with no null check as a long, because a primitive int cannot be null and
        // the column forbids NULL.
        stmt.bindLong(4, entity.getDocsex());

        String docpic = entity.getDocpic();
        if (docpic != null) {
            stmt.bindString(5, docpic);
        }

        String doctitle = entity.getDoctitle();
        if (doctitle != null) {
            stmt.bindString(6, doctitle);
        }

        String docphone = entity.getDocphone();
        if (docphone != null) {
            stmt.bindString(7, docphone);
        }

        String hospitalname = entity.getHospitalname();
        if (hospitalname != null) {
            stmt.bindString(8, hospitalname);
        }

        String officename = entity.getOfficename();
        if (officename != null) {
            stmt.bindString(9, officename);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonalInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the docid at offset+0; the offset lets the same reader work when this table's
        // columns start later in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PersonalInfo readEntity(Cursor cursor, int offset) {
        PersonalInfo entity = new PersonalInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersonalInfo entity, int offset) {
        entity.setDocid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDocname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No isNull check: the column is NOT NULL, so getInt reads the integer straight into the
        // primitive field.
        entity.setDocsex(cursor.getInt(offset + 3));
        entity.setDocpic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDoctitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDocphone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHospitalname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOfficename(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final String updateKeyAfterInsert(PersonalInfo entity, long rowId) {
        // rowId is ignored: the key is the docid the caller supplied, which SQLite stores as
        // given, so nothing needs writing back.
        return entity.getDocid();
    }

    @Override
    public String getKey(PersonalInfo entity) {
        if (entity != null) {
            return entity.getDocid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonalInfo entity) {
        // True only when docid is set; AbstractDao's save uses this to choose update over insert.
        return entity.getDocid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // AbstractDao checks this after insert to decide whether to call updateKeyAfterInsert on
        // the entity.
        return true;
    }

}
