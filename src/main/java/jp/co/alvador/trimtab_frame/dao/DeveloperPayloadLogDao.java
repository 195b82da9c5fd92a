/*
 * Maps DeveloperPayloadLog objects to rows of developer_payload_log, which holds an autoincrement
 * id, a payload, a time and a SKU. createTable also indexes the payload column so lookups by
 * payload avoid a full scan. The base AbstractDao drives inserts, loads and updates through
 * bindValues, readEntity, readKey and updateKeyAfterInsert. All of these rely on the same column
 * order, 0 to 3, declared in Properties.
 */
package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table developer_payload_log.
 */
public class DeveloperPayloadLogDao extends AbstractDao<DeveloperPayloadLog, Long> {

    public static final String TABLENAME = "developer_payload_log";

    /**
     * Properties of entity DeveloperPayloadLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. The readEntity offsets follow it, and the
         * bindValues indexes are one higher, so reordering here without them would misread rows.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeveloperPayload = new Property(1, String.class, "developerPayload", false, "developer_payload");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Sku = new Property(3, String.class, "sku", false, "SKU");
    }


    public DeveloperPayloadLogDao(DaoConfig config) {
        super(config);
    }
    
    public DeveloperPayloadLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and its index, so with true a repeated call is a
        // no-op for both.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'developer_payload_log' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'developer_payload' TEXT NOT NULL ," + // 1: developerPayload
                "'TIME' INTEGER NOT NULL ," + // 2: time
                "'SKU' TEXT NOT NULL );"); // 3: sku
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_developer_payload_log_developer_payload ON developer_payload_log" +
                " (developer_payload);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'developer_payload_log'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeveloperPayloadLog entity) {
        // Statements are reused across entities, so old bindings are cleared first. An id left
        // unbound then stays NULL, and SQLite assigns the next autoincrement key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null, so developerPayload and sku must be set before
        // saving, in line with their NOT NULL columns.
        stmt.bindString(2, entity.getDeveloperPayload());
        stmt.bindLong(3, entity.getTime());
        stmt.bindString(4, entity.getSku());
    }

    @Override
    public Long getKey(DeveloperPayloadLog entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public DeveloperPayloadLog readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the id column, e.g. 0 for a plain query, which puts
        // payload at 1, time at 2 and SKU at 3.
        DeveloperPayloadLog entity = new DeveloperPayloadLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // developerPayload
            cursor.getLong(offset + 2), // time
            cursor.getString(offset + 3) // sku
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeveloperPayloadLog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeveloperPayload(cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setSku(cursor.getString(offset + 3));
     }
    
    /**
     * Writes the row id SQLite generated back into the entity, so after an insert getId returns
     * the new key.
     */
    @Override
    protected Long updateKeyAfterInsert(DeveloperPayloadLog entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
