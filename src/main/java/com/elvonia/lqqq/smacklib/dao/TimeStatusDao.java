/*
 * Maps TimeStatus objects to rows of the TIME_STATUS table through greenDAO's AbstractDao, and
 * adds queryByDrugId, which returns all rows with a given DRUG_ID. Every column except the key is
 * numeric and NOT NULL, so binding and reading check for null only on _id. The lookup query is
 * built once under a lock, then taken per thread before its parameter is set.
 */
package com.elvonia.lqqq.smacklib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elvonia.lqqq.smacklib.bean.TimeStatus;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "TIME_STATUS".
*/
public class TimeStatusDao extends AbstractDao<TimeStatus, Long> {

    public static final String TABLENAME = "TIME_STATUS";

    /**
     * Properties of entity TimeStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * drugId is a plain number; the schema declares no foreign key, so values are not checked
         * against the DRUG table.
         */
        public final static Property DrugId = new Property(1, long.class, "drugId", false, "DRUG_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
    }

    /**
     * Built on the first queryByDrugId call and reused afterwards; creation is guarded by
     * synchronized on this DAO.
     */
    private Query<TimeStatus> drugIdQuery;

    public TimeStatusDao(DaoConfig config) {
        super(config);
    }

    public TimeStatusDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; no field here keeps it.
        super(config, daoSession);
    }

    /** Creates the underlying database table, with the columns of Properties in their order. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column besides _id is NOT NULL, matching the primitive fields that readEntity
        // reads without isNull checks.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_STATUS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"DRUG_ID\" INTEGER NOT NULL ," + // 1: drugId
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_STATUS\"");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeStatus entity) {
        // Clearing first drops the previous binding of parameter 1, so an entity with a null _id
        // inserts NULL and gets a fresh row id.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Indexes 2 to 5 are Properties ordinals 1 to 4 plus one.
        stmt.bindLong(2, entity.getDrugId());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getUpdateTime());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeStatus entity) {
        // Must stay identical to the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDrugId());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getUpdateTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TimeStatus readEntity(Cursor cursor, int offset) {
        // With offset 0, drugId comes from column 1 and updateTime from column 4.
        TimeStatus entity = new TimeStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // drugId
            cursor.getLong(offset + 2), // time
            cursor.getInt(offset + 3), // status
            cursor.getLong(offset + 4) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimeStatus entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDrugId(cursor.getLong(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TimeStatus entity, long rowId) {
        // Stores the new row id so the entity can be updated or deleted by key afterwards.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TimeStatus entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TimeStatus entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the time statuses belonging to the given drug id; the query is built once and reused. */
    public List<TimeStatus> queryByDrugId(long drugId) {
        // Locks this DAO so that two threads calling at once build the query only once.
        synchronized (this) {
            if (drugIdQuery == null) {
                QueryBuilder<TimeStatus> queryBuilder = queryBuilder();
                // null is a placeholder for the single parameter, which is set per call at index 0
                // below.
                queryBuilder.where(Properties.DrugId.eq(null));
                drugIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here does not
        // disturb another thread's call.
        Query<TimeStatus> query = drugIdQuery.forCurrentThread();
        query.setParameter(0, drugId);
        // Returns an empty list when no row has this drugId.
        return query.list();
    }

}
