package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table order_log.
 */
public class OrderLogDao extends AbstractDao<OrderLog, Long> {

    public static final String TABLENAME = "order_log";

    /**
     * Properties of entity OrderLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property DeveloperPayload = new Property(2, String.class, "developerPayload", false, "developer_payload");
        public final static Property Sku = new Property(3, String.class, "sku", false, "SKU");
        public final static Property Response = new Property(4, int.class, "response", false, "RESPONSE");
        public final static Property OriginalJson = new Property(5, String.class, "originalJson", false, "original_json");
        public final static Property Signature = new Property(6, String.class, "signature", false, "SIGNATURE");
        public final static Property OrderStatus = new Property(7, int.class, "orderStatus", false, "order_status");
    }


    public OrderLogDao(DaoConfig config) {
        super(config);
    }
    
    public OrderLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'order_log' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TIME' INTEGER NOT NULL ," + // 1: time
                "'developer_payload' TEXT," + // 2: developerPayload
                "'SKU' TEXT," + // 3: sku
                "'RESPONSE' INTEGER NOT NULL ," + // 4: response
                "'original_json' TEXT," + // 5: originalJson
                "'SIGNATURE' TEXT," + // 6: signature
                "'order_status' INTEGER NOT NULL );"); // 7: orderStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'order_log'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OrderLog entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        String developerPayload = entity.getDeveloperPayload();
        if (developerPayload != null) {
            stmt.bindString(3, developerPayload);
        }
 
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(4, sku);
        }
        stmt.bindLong(5, entity.getResponse());
 
        String originalJson = entity.getOriginalJson();
        if (originalJson != null) {
            stmt.bindString(6, originalJson);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(7, signature);
        }
        stmt.bindLong(8, entity.getOrderStatus());
    }

    @Override
    public Long getKey(OrderLog entity) {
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
    public OrderLog readEntity(Cursor cursor, int offset) {
        OrderLog entity = new OrderLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // developerPayload
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sku
            cursor.getInt(offset + 4), // response
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // originalJson
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // signature
            cursor.getInt(offset + 7) // orderStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrderLog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setDeveloperPayload(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSku(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResponse(cursor.getInt(offset + 4));
        entity.setOriginalJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSignature(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrderStatus(cursor.getInt(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(OrderLog entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
