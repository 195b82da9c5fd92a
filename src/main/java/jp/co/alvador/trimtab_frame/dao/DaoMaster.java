/*
 * Defines the schema of ten entity tables at version 2 and hands out sessions over it. The static
 * create and drop helpers delegate to each DAO's own table SQL. OpenHelper runs the create path
 * when Android first creates the database, and DevOpenHelper answers a version change by dropping
 * and then recreating every table. Constructing DaoMaster on an open database registers each DAO
 * class into the inherited daoConfigMap, which every new DaoSession copies from, so a DAO left out
 * of the constructor cannot be used through a session.
 */
package jp.co.alvador.trimtab_frame.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value goes both to SQLiteOpenHelper and to the base master. Raising it makes Android
     * call onUpgrade on devices whose stored version is lower: a stored 1 against this 2 gives
     * onUpgrade(db, 1, 2).
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CollectionMasterDao.createTable(db, ifNotExists);
        CollectionStateDao.createTable(db, ifNotExists);
        MessageMasterDao.createTable(db, ifNotExists);
        MessageStateDao.createTable(db, ifNotExists);
        ThemeMasterDao.createTable(db, ifNotExists);
        ThemeStateDao.createTable(db, ifNotExists);
        CharacterMasterDao.createTable(db, ifNotExists);
        CharacterStateDao.createTable(db, ifNotExists);
        OrderLogDao.createTable(db, ifNotExists);
        DeveloperPayloadLogDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CollectionMasterDao.dropTable(db, ifExists);
        CollectionStateDao.dropTable(db, ifExists);
        MessageMasterDao.dropTable(db, ifExists);
        MessageStateDao.dropTable(db, ifExists);
        ThemeMasterDao.dropTable(db, ifExists);
        ThemeStateDao.dropTable(db, ifExists);
        CharacterMasterDao.dropTable(db, ifExists);
        CharacterStateDao.dropTable(db, ifExists);
        OrderLogDao.dropTable(db, ifExists);
        DeveloperPayloadLogDao.dropTable(db, ifExists);
    }
    
    /**
     * onUpgrade stays abstract, as SQLiteOpenHelper declares it, so each concrete subclass has to
     * decide how to migrate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here, because Android calls onCreate only when the database is first
            // created and has no tables of this schema.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed even for a table that the old schema never
            // created.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass builds the DaoConfig for one DAO from that class's table name and
     * properties and stores it in daoConfigMap. DaoSession later looks the configs up there by DAO
     * class.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CollectionMasterDao.class);
        registerDaoClass(CollectionStateDao.class);
        registerDaoClass(MessageMasterDao.class);
        registerDaoClass(MessageStateDao.class);
        registerDaoClass(ThemeMasterDao.class);
        registerDaoClass(ThemeStateDao.class);
        registerDaoClass(CharacterMasterDao.class);
        registerDaoClass(CharacterStateDao.class);
        registerDaoClass(OrderLogDao.class);
        registerDaoClass(DeveloperPayloadLogDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope gives each session its own identity cache, so loading the same key twice
        // within one session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
