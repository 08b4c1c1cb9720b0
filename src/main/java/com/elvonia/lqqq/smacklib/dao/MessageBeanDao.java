/*
 * Maps MessageBean objects to rows of the MESSAGE_BEAN table through greenDAO's AbstractDao, which
 * prepares statements, runs queries and calls back here to move values between entities and SQL.
 * bindValues puts fields into parameters 1 to 10 in Properties order, and readKey and both
 * readEntity methods read the same ten columns from a cursor at a given offset. An insert leaves
 * the key NULL when _id is null, then copies the assigned row id back through
 * updateKeyAfterInsert. Column positions must agree across Properties, createTable, both
 * bindValues overloads and both readEntity methods.
 */
package com.elvonia.lqqq.smacklib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elvonia.lqqq.smacklib.bean.MessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE_BEAN".
*/
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    /**
     * createTable and dropTable repeat this name as a literal and do not use this constant.
     */
    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset of its column and one less than its statement index,
         * so SendTimestamp with ordinal 8 is read at offset + 8 and bound at index 9.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Property names follow the entity's underscored field names such as msg_type, while the
         * columns are upper case such as MSG_TYPE.
         */
        public final static Property MsgType = new Property(1, String.class, "msg_type", false, "MSG_TYPE");
        public final static Property ReceiptType = new Property(2, String.class, "receiptType", false, "RECEIPT_TYPE");
        /**
         * QuestionStatus and Status are int fields on NOT NULL INTEGER columns, so every row
         * yields a number for them.
         */
        public final static Property QuestionStatus = new Property(3, int.class, "question_status", false, "QUESTION_STATUS");
        public final static Property MsgContentLocal = new Property(4, String.class, "msg_content_local", false, "MSG_CONTENT_LOCAL");
        public final static Property MsgId = new Property(5, String.class, "msg_id", false, "MSG_ID");
        public final static Property SenderId = new Property(6, String.class, "sender_id", false, "SENDER_ID");
        public final static Property ReceiverId = new Property(7, String.class, "receiver_id", false, "RECEIVER_ID");
        public final static Property SendTimestamp = new Property(8, long.class, "send_timestamp", false, "SEND_TIMESTAMP");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
    }


    protected MessageBeanDao() {
        super(null);
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this class keeps no field for it and does not
     * override attachEntity.
     */
    public MessageBeanDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table, with the columns of Properties in their order. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation do nothing on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Text columns allow NULL and are read back with isNull checks. QUESTION_STATUS,
        // SEND_TIMESTAMP and STATUS are NOT NULL because their fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"MSG_TYPE\" TEXT," + // 1: msg_type
                "\"RECEIPT_TYPE\" TEXT," + // 2: receiptType
                "\"QUESTION_STATUS\" INTEGER NOT NULL ," + // 3: question_status
                "\"MSG_CONTENT_LOCAL\" TEXT," + // 4: msg_content_local
                "\"MSG_ID\" TEXT," + // 5: msg_id
                "\"SENDER_ID\" TEXT," + // 6: sender_id
                "\"RECEIVER_ID\" TEXT," + // 7: receiver_id
                "\"SEND_TIMESTAMP\" INTEGER NOT NULL ," + // 8: send_timestamp
                "\"STATUS\" INTEGER NOT NULL );"); // 9: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the drop fails when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        // Clearing resets parameters from the last use of this statement, so a null field skipped
        // below is stored as NULL, not as the previous message's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // Leaving parameter 1 unbound for a null _id lets SQLite choose the row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindString(2, msg_type);
        }
 
        String receiptType = entity.getReceiptType();
        if (receiptType != null) {
            stmt.bindString(3, receiptType);
        }
        // Primitive values are bound without a null check, at fixed indexes 4, 9 and 10.
        stmt.bindLong(4, entity.getQuestion_status());
 
        String msg_content_local = entity.getMsg_content_local();
        if (msg_content_local != null) {
            stmt.bindString(5, msg_content_local);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(6, msg_id);
        }
 
        String sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindString(7, sender_id);
        }
 
        String receiver_id = entity.getReceiver_id();
        if (receiver_id != null) {
            stmt.bindString(8, receiver_id);
        }
        stmt.bindLong(9, entity.getSend_timestamp());
        stmt.bindLong(10, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Mirrors the DatabaseStatement version for an Android SQLiteStatement; any change to
        // indexes or fields must be made in both.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindString(2, msg_type);
        }
 
        String receiptType = entity.getReceiptType();
        if (receiptType != null) {
            stmt.bindString(3, receiptType);
        }
        stmt.bindLong(4, entity.getQuestion_status());
 
        String msg_content_local = entity.getMsg_content_local();
        if (msg_content_local != null) {
            stmt.bindString(5, msg_content_local);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(6, msg_id);
        }
 
        String sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindString(7, sender_id);
        }
 
        String receiver_id = entity.getReceiver_id();
        if (receiver_id != null) {
            stmt.bindString(8, receiver_id);
        }
        stmt.bindLong(9, entity.getSend_timestamp());
        stmt.bindLong(10, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset + 0; a NULL there returns null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Builds a new instance from columns offset + 0 to offset + 9; with offset 0, msg_id comes
        // from column 5 and status from column 9.
        MessageBean entity = new MessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg_type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // receiptType
            cursor.getInt(offset + 3), // question_status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg_content_local
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msg_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sender_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // receiver_id
            cursor.getLong(offset + 8), // send_timestamp
            cursor.getInt(offset + 9) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Overwrites each field of an existing instance from the same columns as the constructor
        // form, setting text fields to null where the column is NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReceiptType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestion_status(cursor.getInt(offset + 3));
        entity.setMsg_content_local(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsg_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSender_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReceiver_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSend_timestamp(cursor.getLong(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Writes the assigned row id into the entity so later updates and deletes by key find the
        // same row. A message inserted with _id null and given row 42 afterwards returns 42 from
        // get_id.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageBean entity) {
        // Tolerates a null entity and returns null for it.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MessageBean entity) {
        // Calls get_id directly, so the entity must not be null. A message that was never inserted
        // and has no id set by hand returns false.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks MessageBean instances as changeable after creation, as updateKeyAfterInsert and
        // the in-place readEntity need.
        return true;
    }
    
}
