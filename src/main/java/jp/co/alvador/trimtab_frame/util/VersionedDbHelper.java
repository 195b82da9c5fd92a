/*
 * Builds and upgrades a SQLite schema by replaying one step per version: onCreate runs versions 1
 * to version, and onUpgrade runs oldVersion+1 to newVersion. Each step creates tables, then
 * indexes, then seed data for that version, so each subclass hook must apply only the changes that
 * belong to its own version.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class VersionedDbHelper extends SQLiteOpenHelper{
    protected static final String TEMP_NAME = "tmp";
    private int version;

    protected VersionedDbHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
        this.version = version;
    }

    protected abstract void createTables(SQLiteDatabase sqLiteDatabase, int version);
    protected abstract void seedData(SQLiteDatabase sqLiteDatabase, int version);
    protected abstract void createIndexes( SQLiteDatabase sqLiteDatabase, int version );

    private void migrateStep(SQLiteDatabase sqLiteDatabase, int newVersion){
        createTables( sqLiteDatabase, newVersion );
        createIndexes( sqLiteDatabase, newVersion );
        seedData( sqLiteDatabase, newVersion );
    }

    @Override
    public void onCreate( SQLiteDatabase sqLiteDatabase )
    {
        // Example: a new database at version 3 runs steps 1, 2 and 3, while an upgrade from 1 to 3
        // runs steps 2 and 3 only.
        for(int i=1; i <= version; ++i ){
            migrateStep( sqLiteDatabase, i );
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }

    @Override
    public void onUpgrade( SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion )
    {
        for(int i= oldVersion+ 1; i <= newVersion; ++i ){
            migrateStep( sqLiteDatabase, i );
        }
    }

}
