package jp.co.alvador.trimtab_frame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table theme_master.
 */
public class ThemeMasterDao extends AbstractDao<ThemeMaster, Long> {

    public static final String TABLENAME = "theme_master";

    /**
     * Properties of entity ThemeMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Label = new Property(2, String.class, "label", false, "label");
        public final static Property StyleResource = new Property(3, String.class, "styleResource", false, "style_resource");
        public final static Property BackgroundImageResource = new Property(4, String.class, "backgroundImageResource", false, "background_image_resource");
        public final static Property SampleImageResource = new Property(5, String.class, "sampleImageResource", false, "sample_image_resource");
        public final static Property TitleImageResource = new Property(6, String.class, "titleImageResource", false, "title_image_resource");
        public final static Property MenuContentImageResource = new Property(7, String.class, "menuContentImageResource", false, "menu_content_image_resource");
        public final static Property IsDefault = new Property(8, boolean.class, "isDefault", false, "is_default");
    }


    public ThemeMasterDao(DaoConfig config) {
        super(config);
    }
    
    public ThemeMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'theme_master' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'name' TEXT NOT NULL ," + // 1: name
                "'label' TEXT NOT NULL ," + // 2: label
                "'style_resource' TEXT NOT NULL ," + // 3: styleResource
                "'background_image_resource' TEXT NOT NULL ," + // 4: backgroundImageResource
                "'sample_image_resource' TEXT NOT NULL ," + // 5: sampleImageResource
                "'title_image_resource' TEXT NOT NULL ," + // 6: titleImageResource
                "'menu_content_image_resource' TEXT NOT NULL ," + // 7: menuContentImageResource
                "'is_default' INTEGER NOT NULL );"); // 8: isDefault
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'theme_master'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ThemeMaster entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getLabel());
        stmt.bindString(4, entity.getStyleResource());
        stmt.bindString(5, entity.getBackgroundImageResource());
        stmt.bindString(6, entity.getSampleImageResource());
        stmt.bindString(7, entity.getTitleImageResource());
        stmt.bindString(8, entity.getMenuContentImageResource());
        stmt.bindLong(9, entity.getIsDefault() ? 1L: 0L);
    }

    @Override
    public Long getKey(ThemeMaster entity) {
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
    public ThemeMaster readEntity(Cursor cursor, int offset) {
        ThemeMaster entity = new ThemeMaster( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // label
            cursor.getString(offset + 3), // styleResource
            cursor.getString(offset + 4), // backgroundImageResource
            cursor.getString(offset + 5), // sampleImageResource
            cursor.getString(offset + 6), // titleImageResource
            cursor.getString(offset + 7), // menuContentImageResource
            cursor.getShort(offset + 8) != 0 // isDefault
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ThemeMaster entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setLabel(cursor.getString(offset + 2));
        entity.setStyleResource(cursor.getString(offset + 3));
        entity.setBackgroundImageResource(cursor.getString(offset + 4));
        entity.setSampleImageResource(cursor.getString(offset + 5));
        entity.setTitleImageResource(cursor.getString(offset + 6));
        entity.setMenuContentImageResource(cursor.getString(offset + 7));
        entity.setIsDefault(cursor.getShort(offset + 8) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(ThemeMaster entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
