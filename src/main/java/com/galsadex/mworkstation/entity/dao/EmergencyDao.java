/*
 * Maps Emergency objects to rows of the 21-column EMERGENCY table for greenDAO. createTable and
 * dropTable manage the schema; bindValues writes the fields into statement slots 1 to 21 in column
 * order, and readEntity reads them back at offset plus the same ordinal. Unlike
 * CreateTypeItemEntityDao, the key column ID is a plain INTEGER PRIMARY KEY whose value comes from
 * the entity, and updateKeyAfterInsert returns the entity's own ID rather than the row id SQLite
 * reports.
 */
package com.galsadex.mworkstation.entity.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsadex.mworkstation.entity.Emergency;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EMERGENCY" (Emergency), written by hand in greenDAO 3 form.
 */
public class EmergencyDao extends AbstractDao<Emergency, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EMERGENCY";

    /**
     * Properties of entity Emergency.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID is both the field name and the column name and serves as the primary key; ordinals 0
         * to 20 give the column order that bindValues and readEntity rely on, and each statement
         * slot is the ordinal plus one.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "ID");
        public final static Property AccountID = new Property(1, int.class, "accountID", false, "ACCOUNT_ID");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property Age = new Property(3, String.class, "age", false, "AGE");
        public final static Property Sex = new Property(4, String.class, "sex", false, "SEX");
        public final static Property Severity = new Property(5, String.class, "severity", false, "SEVERITY");
        public final static Property SosSymptom = new Property(6, String.class, "sosSymptom", false, "SOS_SYMPTOM");
        public final static Property TempletName = new Property(7, String.class, "templetName", false, "TEMPLET_NAME");
        public final static Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public final static Property EndTime = new Property(9, String.class, "endTime", false, "END_TIME");
        public final static Property OperatorID = new Property(10, int.class, "operatorID", false, "OPERATOR_ID");
        public final static Property OperatorName = new Property(11, String.class, "operatorName", false, "OPERATOR_NAME");
        public final static Property CreateName = new Property(12, String.class, "createName", false, "CREATE_NAME");
        public final static Property FirstaidCaseUrl = new Property(13, String.class, "firstaidCaseUrl", false, "FIRSTAID_CASE_URL");
        public final static Property TestDataUrl = new Property(14, String.class, "testDataUrl", false, "TEST_DATA_URL");
        public final static Property TimeNodeUrl = new Property(15, String.class, "timeNodeUrl", false, "TIME_NODE_URL");
        /**
         * messages is a boxed Long, so its column is nullable, unlike remind and ats, which are
         * primitive ints.
         */
        public final static Property Messages = new Property(16, Long.class, "messages", false, "MESSAGES");
        public final static Property Remind = new Property(17, int.class, "remind", false, "REMIND");
        public final static Property Ats = new Property(18, int.class, "ats", false, "ATS");
        public final static Property CurrentDoctorId = new Property(19, String.class, "currentDoctorId", false, "CURRENT_DOCTOR_ID");
        /**
         * The field and column keep the spelling isHistorry, so queries must use this Property or
         * the column name IS_HISTORRY exactly as written.
         */
        public final static Property IsHistorry = new Property(20, boolean.class, "isHistorry", false, "IS_HISTORRY");
    }

    public EmergencyDao(DaoConfig config) {
        super(config);
    }

    public EmergencyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields (ACCOUNT_ID, OPERATOR_ID, REMIND, ATS, IS_HISTORRY) get NOT NULL and
        // the object fields allow NULL. ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is
        // an alias for SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "\"EMERGENCY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + //
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + //
                "\"ACCOUNT_NAME\" TEXT ," + //
                "\"AGE\" TEXT ," + //
                "\"SEX\" TEXT ," + //
                "\"SEVERITY\" TEXT ," + //
                "\"SOS_SYMPTOM\" TEXT ," + //
                "\"TEMPLET_NAME\" TEXT ," + //
                "\"CREATE_TIME\" TEXT ," + //
                "\"END_TIME\" TEXT ," + //
                "\"OPERATOR_ID\" INTEGER NOT NULL ," + //
                "\"OPERATOR_NAME\" TEXT ," + //
                "\"CREATE_NAME\" TEXT ," + //
                "\"FIRSTAID_CASE_URL\" TEXT ," + //
                "\"TEST_DATA_URL\" TEXT ," + //
                "\"TIME_NODE_URL\" TEXT ," + //
                "\"MESSAGES\" INTEGER ," + //
                "\"REMIND\" INTEGER NOT NULL ," + //
                "\"ATS\" INTEGER NOT NULL ," + //
                "\"CURRENT_DOCTOR_ID\" TEXT ," + //
                "\"IS_HISTORRY\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; otherwise dropping a table that is
        // missing makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMERGENCY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Emergency entity) {
        // Clearing all slots first means a null field skipped below is bound as NULL, rather than
        // keeping the value bound for the previous entity when greenDAO reuses the statement.
        stmt.clearBindings();

        Long iD = entity.getID();
        if (iD != null) {
            // A null ID leaves slot 1 NULL, and SQLite then picks a row id on insert.
            stmt.bindLong(1, iD);
        }
        // accountID is an int and is always bound; primitive columns have no null case.
        stmt.bindLong(2, entity.getAccountID());

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }

        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(4, age);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(5, sex);
        }

        String severity = entity.getSeverity();
        if (severity != null) {
            stmt.bindString(6, severity);
        }

        String sosSymptom = entity.getSosSymptom();
        if (sosSymptom != null) {
            stmt.bindString(7, sosSymptom);
        }

        String templetName = entity.getTempletName();
        if (templetName != null) {
            stmt.bindString(8, templetName);
        }

        // Times are stored as the text the entity already holds; nothing is parsed or formatted
        // here.
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(10, endTime);
        }
        stmt.bindLong(11, entity.getOperatorID());

        String operatorName = entity.getOperatorName();
        if (operatorName != null) {
            stmt.bindString(12, operatorName);
        }

        String createName = entity.getCreateName();
        if (createName != null) {
            stmt.bindString(13, createName);
        }

        String firstaidCaseUrl = entity.getFirstaidCaseUrl();
        if (firstaidCaseUrl != null) {
            stmt.bindString(14, firstaidCaseUrl);
        }

        String testDataUrl = entity.getTestDataUrl();
        if (testDataUrl != null) {
            stmt.bindString(15, testDataUrl);
        }

        String timeNodeUrl = entity.getTimeNodeUrl();
        if (timeNodeUrl != null) {
            stmt.bindString(16, timeNodeUrl);
        }

        // Keeps null distinct from 0: a null Long leaves MESSAGES as NULL rather than storing
        // zero.
        Long messages = entity.getMessages();
        if (messages != null) {
            stmt.bindLong(17, messages);
        }
        // remind and ats have ordinals 17 and 18, so they go into slots 18 and 19, between
        // MESSAGES and CURRENT_DOCTOR_ID.
        stmt.bindLong(18, entity.getRemind());
        stmt.bindLong(19, entity.getAts());

        String currentDoctorId = entity.getCurrentDoctorId();
        if (currentDoctorId != null) {
            stmt.bindString(20, currentDoctorId);
        }
        // The boolean is written as 1 or 0 in an INTEGER column.
        stmt.bindLong(21, entity.getIsHistorry() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Emergency entity) {
        // Adapts the Android SQLiteStatement so both overloads share the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's part of the row; a NULL ID gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Emergency readEntity(Cursor cursor, int offset) {
        // Creates an empty Emergency and fills it through the three-argument overload, so both
        // read paths stay in step.
        Emergency entity = new Emergency();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Emergency entity, int offset) {
        // Each column is read at offset plus its ordinal; for example, with offset 7 ACCOUNT_ID is
        // read from cursor column 8 and IS_HISTORRY from column 27.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Primitive columns are read without an isNull check because createTable declares them NOT
        // NULL.
        entity.setAccountID(cursor.getInt(offset + 1));
        entity.setAccountName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAge(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSeverity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSosSymptom(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTempletName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEndTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOperatorID(cursor.getInt(offset + 10));
        entity.setOperatorName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreateName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFirstaidCaseUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTestDataUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTimeNodeUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // A NULL MESSAGES column reads back as null rather than 0, so callers can tell a count
        // that was never set from zero.
        entity.setMessages(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setRemind(cursor.getInt(offset + 17));
        entity.setAts(cursor.getInt(offset + 18));
        entity.setCurrentDoctorId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // Any non-zero value reads as true, which matches the 1 and 0 written by bindValues.
        entity.setIsHistorry(cursor.getShort(offset + 20) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Emergency entity, long rowId) {
        // Returns the ID already on the entity and ignores rowId. When the caller supplied an ID
        // the two are equal, because ID is an alias for the row id; with a null ID the entity
        // stays without a key after insert.
        return entity.getID();
    }

    @Override
    public Long getKey(Emergency entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Emergency entity) {
        // Needs a non-null entity; a null ID means the entity has no key yet.
        return entity.getID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
