package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table character_master.
 */
public class CharacterMasterDao extends AbstractDao<CharacterMaster, Long> {

    public static final String TABLENAME = "character_master";

    /**
     * Properties of entity CharacterMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sku = new Property(1, String.class, "sku", false, "sku");
        public final static Property NameResource = new Property(2, String.class, "nameResource", false, "name_resource");
        public final static Property DescriptionResource = new Property(3, String.class, "descriptionResource", false, "description_resource");
        public final static Property Level1ImageResource = new Property(4, String.class, "level1ImageResource", false, "level1_image_resource");
        public final static Property Level2ImageResource = new Property(5, String.class, "level2ImageResource", false, "level2_image_resource");
        public final static Property Level3ImageResource = new Property(6, String.class, "level3ImageResource", false, "level3_image_resource");
        public final static Property Level4ImageResource = new Property(7, String.class, "level4ImageResource", false, "level4_image_resource");
    }


    public CharacterMasterDao(DaoConfig config) {
        super(config);
    }
    
    public CharacterMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'character_master' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'sku' TEXT NOT NULL ," + // 1: sku
                "'name_resource' TEXT NOT NULL ," + // 2: nameResource
                "'description_resource' TEXT NOT NULL ," + // 3: descriptionResource
                "'level1_image_resource' TEXT NOT NULL ," + // 4: level1ImageResource
                "'level2_image_resource' TEXT NOT NULL ," + // 5: level2ImageResource
                "'level3_image_resource' TEXT NOT NULL ," + // 6: level3ImageResource
                "'level4_image_resource' TEXT NOT NULL );"); // 7: level4ImageResource
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'character_master'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CharacterMaster entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSku());
        stmt.bindString(3, entity.getNameResource());
        stmt.bindString(4, entity.getDescriptionResource());
        stmt.bindString(5, entity.getLevel1ImageResource());
        stmt.bindString(6, entity.getLevel2ImageResource());
        stmt.bindString(7, entity.getLevel3ImageResource());
        stmt.bindString(8, entity.getLevel4ImageResource());
    }

    @Override
    public Long getKey(CharacterMaster entity) {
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
    public CharacterMaster readEntity(Cursor cursor, int offset) {
        CharacterMaster entity = new CharacterMaster( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // sku
            cursor.getString(offset + 2), // nameResource
            cursor.getString(offset + 3), // descriptionResource
            cursor.getString(offset + 4), // level1ImageResource
            cursor.getString(offset + 5), // level2ImageResource
            cursor.getString(offset + 6), // level3ImageResource
            cursor.getString(offset + 7) // level4ImageResource
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CharacterMaster entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSku(cursor.getString(offset + 1));
        entity.setNameResource(cursor.getString(offset + 2));
        entity.setDescriptionResource(cursor.getString(offset + 3));
        entity.setLevel1ImageResource(cursor.getString(offset + 4));
        entity.setLevel2ImageResource(cursor.getString(offset + 5));
        entity.setLevel3ImageResource(cursor.getString(offset + 6));
        entity.setLevel4ImageResource(cursor.getString(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(CharacterMaster entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
