/*
 * Maps Drug objects to rows of the DRUG table through greenDAO's AbstractDao, which owns the
 * statements and cursors and calls back into this class. bindValues writes fields into numbered
 * statement parameters in the column order of Properties and createTable. readKey and both
 * readEntity methods read the same columns from a cursor, starting at a given offset. After an
 * insert, the base class passes the new row id to updateKeyAfterInsert, and attachEntity gives
 * entities the session kept here. A new column must take the same position in Properties,
 * createTable, both bindValues overloads and both readEntity methods.
 */
package com.elvonia.lqqq.smacklib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elvonia.lqqq.smacklib.bean.Drug;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DRUG".
*/
public class DrugDao extends AbstractDao<Drug, Long> {

    /**
     * The table name is repeated as a quoted literal in createTable and dropTable, which do not
     * read this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "DRUG";

    /**
     * Properties of entity Drug.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset of its column and one less than its statement index,
         * so RemindStatus with ordinal 3 is read at offset + 3 and bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Dosage = new Property(1, String.class, "dosage", false, "DOSAGE");
        public final static Property Dusage = new Property(2, String.class, "dusage", false, "DUSAGE");
        public final static Property RemindStatus = new Property(3, int.class, "remindStatus", false, "REMIND_STATUS");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        /**
         * Field id is a text column ID, separate from the numeric key column _id held in Id above;
         * a condition on StringId matches this text, not the row key.
         */
        public final static Property StringId = new Property(5, String.class, "id", false, "ID");
        public final static Property MedicineFrequency = new Property(6, String.class, "medicineFrequency", false, "MEDICINE_FREQUENCY");
        public final static Property Source = new Property(7, String.class, "source", false, "SOURCE");
        public final static Property OrderContent = new Property(8, String.class, "orderContent", false, "ORDER_CONTENT");
        /**
         * Open and Repeat are booleans kept in INTEGER columns as 1 or 0; see bindValues and
         * readEntity.
         */
        public final static Property Open = new Property(9, boolean.class, "open", false, "OPEN");
        public final static Property Account = new Property(10, String.class, "account", false, "ACCOUNT");
        public final static Property Repeat = new Property(11, boolean.class, "repeat", false, "REPEAT");
        public final static Property RepeatInterval = new Property(12, long.class, "repeatInterval", false, "REPEAT_INTERVAL");
    }

    /**
     * Only the two-argument constructor sets this; with the one-argument constructor it stays
     * null, and attachEntity passes it on as is.
     */
    private DaoSession daoSession;


    public DrugDao(DaoConfig config) {
        super(config);
    }

    public DrugDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table, with the columns of Properties in their order. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "DRUG", so running
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by primitive fields are NOT NULL because readEntity reads them without an
        // isNull check. _id is AUTOINCREMENT, so SQLite fills it when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"DRUG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"DOSAGE\" TEXT," + // 1: dosage
                "\"DUSAGE\" TEXT," + // 2: dusage
                "\"REMIND_STATUS\" INTEGER NOT NULL ," + // 3: remindStatus
                "\"START_TIME\" INTEGER NOT NULL ," + // 4: startTime
                "\"ID\" TEXT," + // 5: id
                "\"MEDICINE_FREQUENCY\" TEXT," + // 6: medicineFrequency
                "\"SOURCE\" TEXT," + // 7: source
                "\"ORDER_CONTENT\" TEXT," + // 8: orderContent
                "\"OPEN\" INTEGER NOT NULL ," + // 9: open
                "\"ACCOUNT\" TEXT," + // 10: account
                "\"REPEAT\" INTEGER NOT NULL ," + // 11: repeat
                "\"REPEAT_INTERVAL\" INTEGER NOT NULL );"); // 12: repeatInterval
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRUG\"");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Drug entity) {
        // The base class reuses statements, so clearing first makes every parameter skipped below
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, so an insert stores NULL and SQLite assigns the
        // next row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String dosage = entity.getDosage();
        if (dosage != null) {
            stmt.bindString(2, dosage);
        }
 
        String dusage = entity.getDusage();
        if (dusage != null) {
            stmt.bindString(3, dusage);
        }
        // Primitive fields are bound without a null check; they cannot be null and match the NOT
        // NULL columns.
        stmt.bindLong(4, entity.getRemindStatus());
        stmt.bindLong(5, entity.getStartTime());
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(6, id);
        }
 
        String medicineFrequency = entity.getMedicineFrequency();
        if (medicineFrequency != null) {
            stmt.bindString(7, medicineFrequency);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(8, source);
        }
 
        String orderContent = entity.getOrderContent();
        if (orderContent != null) {
            stmt.bindString(9, orderContent);
        }
        // Stored as 1 for true and 0 for false; readEntity turns any nonzero value back into true,
        // so open=true, repeat=false binds 1 at index 10 and 0 at index 12.
        stmt.bindLong(10, entity.getOpen() ? 1L: 0L);
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(11, account);
        }
        stmt.bindLong(12, entity.getRepeat() ? 1L: 0L);
        stmt.bindLong(13, entity.getRepeatInterval());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Drug entity) {
        // Binds the same values at the same indexes as the DatabaseStatement overload, for a plain
        // Android SQLiteStatement. The two must stay identical, or rows would differ depending on
        // which statement type the base class uses.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String dosage = entity.getDosage();
        if (dosage != null) {
            stmt.bindString(2, dosage);
        }
 
        String dusage = entity.getDusage();
        if (dusage != null) {
            stmt.bindString(3, dusage);
        }
        stmt.bindLong(4, entity.getRemindStatus());
        stmt.bindLong(5, entity.getStartTime());
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(6, id);
        }
 
        String medicineFrequency = entity.getMedicineFrequency();
        if (medicineFrequency != null) {
            stmt.bindString(7, medicineFrequency);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(8, source);
        }
 
        String orderContent = entity.getOrderContent();
        if (orderContent != null) {
            stmt.bindString(9, orderContent);
        }
        stmt.bindLong(10, entity.getOpen() ? 1L: 0L);
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(11, account);
        }
        stmt.bindLong(12, entity.getRepeat() ? 1L: 0L);
        stmt.bindLong(13, entity.getRepeatInterval());
    }

    @Override
    protected final void attachEntity(Drug entity) {
        super.attachEntity(entity);
        // Hands the entity the session from daoSession after the base attach; with the
        // one-argument constructor that value is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so they can follow other
        // columns in a wider row. A NULL key yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Drug readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 to offset + 12 in Properties order; with offset 3, dosage comes
        // from column 4 and repeatInterval from column 15. Nullable text is checked with isNull
        // first, and booleans are true for any nonzero short.
        Drug entity = new Drug( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dosage
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dusage
            cursor.getInt(offset + 3), // remindStatus
            cursor.getLong(offset + 4), // startTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // medicineFrequency
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // source
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // orderContent
            cursor.getShort(offset + 9) != 0, // open
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // account
            cursor.getShort(offset + 11) != 0, // repeat
            cursor.getLong(offset + 12) // repeatInterval
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Drug entity, int offset) {
        // Overwrites every field of an existing instance from the same columns as the constructor
        // form above; a NULL text column becomes null, not an empty string.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDosage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDusage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemindStatus(cursor.getInt(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMedicineFrequency(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSource(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOrderContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOpen(cursor.getShort(offset + 9) != 0);
        entity.setAccount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRepeat(cursor.getShort(offset + 11) != 0);
        entity.setRepeatInterval(cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Drug entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a Drug inserted with a null _id
        // carries its key afterwards; the returned value is the key the base class keeps.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Drug entity) {
        // Accepts null and returns null; hasKey below has no such check and needs a non-null
        // entity.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Drug entity) {
        // True once the entity has a row id, either set by hand or written by
        // updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells the base class that Drug instances may be changed after creation, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
