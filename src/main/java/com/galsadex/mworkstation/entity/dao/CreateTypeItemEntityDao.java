/*
 * Maps CreateTypeItemEntity objects to rows of the CREATE_TYPE_ITEM_ENTITY table for greenDAO.
 * createTable and dropTable manage the schema; bindValues writes the seven fields into statement
 * slots 1 to 7 in column order, and readEntity reads them back from a cursor starting at a given
 * offset. The _id column is an autoincrement key, so after an insert updateKeyAfterInsert copies
 * the new row id into the entity.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.entity.CreateTypeItemEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CREATE_TYPE_ITEM_ENTITY" (CreateTypeItemEntity), written by hand in greenDAO 3 form.
 */
public class CreateTypeItemEntityDao extends AbstractDao<CreateTypeItemEntity, Long> {

    public static final String TABLENAME = "CREATE_TYPE_ITEM_ENTITY";

    /**
     * Properties of entity CreateTypeItemEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (0 to 6) in each Property must match both the column order in createTable
         * and the cursor offsets in readEntity; the primary key lives in the column named _id, not
         * id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Docid = new Property(1, String.class, "docid", false, "DOCID");
        public final static Property Moduleid = new Property(2, int.class, "moduleid", false, "MODULEID");
        public final static Property Modulename = new Property(3, String.class, "modulename", false, "MODULENAME");
        public final static Property Moduleurl = new Property(4, String.class, "moduleurl", false, "MODULEURL");
        public final static Property BqId = new Property(5, String.class, "bqId", false, "BQ_ID");
        public final static Property Checked = new Property(6, boolean.class, "checked", false, "CHECKED");
    }

    public CreateTypeItemEntityDao(DaoConfig config) {
        super(config);
    }

    public CreateTypeItemEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Boxed Java types map to nullable columns, while the primitives moduleid and checked map
        // to NOT NULL INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"CREATE_TYPE_ITEM_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"DOCID\" TEXT ," + //
                "\"MODULEID\" INTEGER NOT NULL ," + //
                "\"MODULENAME\" TEXT ," + //
                "\"MODULEURL\" TEXT ," + //
                "\"BQ_ID\" TEXT ," + //
                "\"CHECKED\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CREATE_TYPE_ITEM_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CreateTypeItemEntity entity) {
        // Clearing first means any field skipped below for being null is bound as NULL, rather
        // than keeping the value left from the previous entity when greenDAO reuses the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so SQLite assigns the next autoincrement value on
            // insert.
            stmt.bindLong(1, id);
        }

        String docid = entity.getDocid();
        if (docid != null) {
            stmt.bindString(2, docid);
        }
        // moduleid is a primitive int, so it is always bound and never null.
        stmt.bindLong(3, entity.getModuleid());

        String modulename = entity.getModulename();
        if (modulename != null) {
            stmt.bindString(4, modulename);
        }

        String moduleurl = entity.getModuleurl();
        if (moduleurl != null) {
            stmt.bindString(5, moduleurl);
        }

        String bqId = entity.getBqId();
        if (bqId != null) {
            stmt.bindString(6, bqId);
        }
        // The boolean is stored as 1 for true and 0 for false.
        stmt.bindLong(7, entity.getChecked() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CreateTypeItemEntity entity) {
        // Wraps the Android statement so both bind paths share one implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's part of the row, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CreateTypeItemEntity readEntity(Cursor cursor, int offset) {
        CreateTypeItemEntity entity = new CreateTypeItemEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CreateTypeItemEntity entity, int offset) {
        // Each column is read at offset plus its ordinal; for example, with offset 3 moduleid is
        // read from cursor column 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModuleid(cursor.getInt(offset + 2));
        entity.setModulename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModuleurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBqId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any non-zero stored value reads back as true, which matches the 1 and 0 written by
        // bindValues.
        entity.setChecked(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CreateTypeItemEntity entity, long rowId) {
        // Copies SQLite's row id into the entity; with INTEGER PRIMARY KEY the row id and _id are
        // the same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CreateTypeItemEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CreateTypeItemEntity entity) {
        // Unlike getKey, this dereferences entity without a null check, so it needs a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
