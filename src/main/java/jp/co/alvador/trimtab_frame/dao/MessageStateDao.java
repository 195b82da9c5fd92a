package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table message_state.
 */
public class MessageStateDao extends AbstractDao<MessageState, Long> {

    public static final String TABLENAME = "message_state";

    /**
     * Properties of entity MessageState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Status = new Property(1, int.class, "status", false, "status");
        public final static Property ClickCount = new Property(2, int.class, "clickCount", false, "click_count");
    }

    private DaoSession daoSession;


    public MessageStateDao(DaoConfig config) {
        super(config);
    }
    
    public MessageStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'message_state' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'status' INTEGER NOT NULL ," + // 1: status
                "'click_count' INTEGER NOT NULL );"); // 2: clickCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'message_state'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageState entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getClickCount());
    }

    /**
     * Hands the session to every entity this DAO loads or inserts, so its update() and to-one
     * getter work.
     */
    @Override
    protected void attachEntity(MessageState entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(MessageState entity) {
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
    public MessageState readEntity(Cursor cursor, int offset) {
        MessageState entity = new MessageState( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // status
            cursor.getInt(offset + 2) // clickCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageState entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setClickCount(cursor.getInt(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(MessageState entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
