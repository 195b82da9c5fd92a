package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table collection_master.
 */
public class CollectionMasterDao extends AbstractDao<CollectionMaster, Long> {

    public static final String TABLENAME = "collection_master";

    /**
     * Properties of entity CollectionMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, int.class, "number", false, "number");
        public final static Property NameResource = new Property(2, String.class, "nameResource", false, "name_resource");
        public final static Property TipsResource = new Property(3, String.class, "tipsResource", false, "tips_resource");
        public final static Property UrlPath = new Property(4, String.class, "urlPath", false, "url_path");
        public final static Property ColorImageResource = new Property(5, String.class, "colorImageResource", false, "color_image_resource");
        public final static Property ShadowImageResource = new Property(6, String.class, "shadowImageResource", false, "shadow_image_resource");
    }


    public CollectionMasterDao(DaoConfig config) {
        super(config);
    }
    
    public CollectionMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'collection_master' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'number' INTEGER NOT NULL ," + // 1: number
                "'name_resource' TEXT NOT NULL ," + // 2: nameResource
                "'tips_resource' TEXT NOT NULL ," + // 3: tipsResource
                "'url_path' TEXT NOT NULL ," + // 4: urlPath
                "'color_image_resource' TEXT NOT NULL ," + // 5: colorImageResource
                "'shadow_image_resource' TEXT NOT NULL );"); // 6: shadowImageResource
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'collection_master'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CollectionMaster entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNumber());
        stmt.bindString(3, entity.getNameResource());
        stmt.bindString(4, entity.getTipsResource());
        stmt.bindString(5, entity.getUrlPath());
        stmt.bindString(6, entity.getColorImageResource());
        stmt.bindString(7, entity.getShadowImageResource());
    }

    @Override
    public Long getKey(CollectionMaster entity) {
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
    public CollectionMaster readEntity(Cursor cursor, int offset) {
        CollectionMaster entity = new CollectionMaster( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // number
            cursor.getString(offset + 2), // nameResource
            cursor.getString(offset + 3), // tipsResource
            cursor.getString(offset + 4), // urlPath
            cursor.getString(offset + 5), // colorImageResource
            cursor.getString(offset + 6) // shadowImageResource
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CollectionMaster entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.getInt(offset + 1));
        entity.setNameResource(cursor.getString(offset + 2));
        entity.setTipsResource(cursor.getString(offset + 3));
        entity.setUrlPath(cursor.getString(offset + 4));
        entity.setColorImageResource(cursor.getString(offset + 5));
        entity.setShadowImageResource(cursor.getString(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(CollectionMaster entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
