/*
 * Maps MessageMaster objects to message_master rows with eight columns in Properties order.
 * text_resource and view_resource may be NULL, and all other columns are NOT NULL. Writes go
 * through bindValues, which leaves the nullable columns unbound when their values are null. Reads
 * go through the two readEntity forms, one building a new object and one overwriting an existing
 * instance, and both must use the same offsets. No index is created, so queries on tag scan the
 * whole table.
 */
package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table message_master.
 */
public class MessageMasterDao extends AbstractDao<MessageMaster, Long> {

    public static final String TABLENAME = "message_master";

    /**
     * Properties of entity MessageMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the column positions, and bindValues uses each ordinal plus one as
         * the SQLite parameter index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tag = new Property(1, String.class, "tag", false, "tag");
        public final static Property BackgroundImageResource = new Property(2, String.class, "backgroundImageResource", false, "background_image_resource");
        public final static Property TextResource = new Property(3, String.class, "textResource", false, "text_resource");
        public final static Property ViewResource = new Property(4, String.class, "viewResource", false, "view_resource");
        public final static Property AnalyticsAction = new Property(5, String.class, "analyticsAction", false, "analytics_action");
        public final static Property IsOneShot = new Property(6, boolean.class, "isOneShot", false, "is_one_shot");
        public final static Property NextId = new Property(7, int.class, "nextId", false, "next_id");
    }


    public MessageMasterDao(DaoConfig config) {
        super(config);
    }
    
    public MessageMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // is_one_shot is declared INTEGER because SQLite has no boolean type, and bindValues
        // stores 1 or 0 in it.
        db.execSQL("CREATE TABLE " + constraint + "'message_master' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'tag' TEXT NOT NULL ," + // 1: tag
                "'background_image_resource' TEXT NOT NULL ," + // 2: backgroundImageResource
                "'text_resource' TEXT," + // 3: textResource
                "'view_resource' TEXT," + // 4: viewResource
                "'analytics_action' TEXT NOT NULL ," + // 5: analyticsAction
                "'is_one_shot' INTEGER NOT NULL ," + // 6: isOneShot
                "'next_id' INTEGER NOT NULL );"); // 7: nextId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'message_master'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageMaster entity) {
        // Clearing makes NULL the value of any column not bound below. For example, an entity with
        // a null textResource gets NULL in text_resource rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // tag, backgroundImageResource and analyticsAction go to bindString without a null check,
        // so a null in any of them throws before reaching its NOT NULL column.
        stmt.bindString(2, entity.getTag());
        stmt.bindString(3, entity.getBackgroundImageResource());
 
        String textResource = entity.getTextResource();
        if (textResource != null) {
            stmt.bindString(4, textResource);
        }
 
        String viewResource = entity.getViewResource();
        if (viewResource != null) {
            stmt.bindString(5, viewResource);
        }
        stmt.bindString(6, entity.getAnalyticsAction());
        // true becomes 1 and false becomes 0.
        stmt.bindLong(7, entity.getIsOneShot() ? 1L: 0L);
        stmt.bindLong(8, entity.getNextId());
    }

    @Override
    public Long getKey(MessageMaster entity) {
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
    public MessageMaster readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL text and view columns as Java null. is_one_shot reads as
        // true for any nonzero value, so the stored 1 and 0 come back as true and false.
        MessageMaster entity = new MessageMaster( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // tag
            cursor.getString(offset + 2), // backgroundImageResource
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // textResource
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // viewResource
            cursor.getString(offset + 5), // analyticsAction
            cursor.getShort(offset + 6) != 0, // isOneShot
            cursor.getInt(offset + 7) // nextId
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance in place, which the base class may do because
     * isEntityUpdateable returns true.
     */
    @Override
    public void readEntity(Cursor cursor, MessageMaster entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTag(cursor.getString(offset + 1));
        entity.setBackgroundImageResource(cursor.getString(offset + 2));
        entity.setTextResource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setViewResource(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnalyticsAction(cursor.getString(offset + 5));
        entity.setIsOneShot(cursor.getShort(offset + 6) != 0);
        entity.setNextId(cursor.getInt(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(MessageMaster entity, long rowId) {
        // Stores the generated row id so the entity can then be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, returning null if it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
