package jp.co.alvador.trimtab_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the program: Robolectric creates the manifest's Application and runs its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    private static SQLiteDatabase openFrameDb(Application app) {
        return SQLiteDatabase.openDatabase(app.getDatabasePath("trimtab_frame.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Test
    public void freshInstallSeedsTheDatabaseExtractsTheTermsAndStoresTheVersions() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertTrue(app == Application.getInstance());

        SQLiteDatabase db = openFrameDb(app);
        assertEquals(4, count(db, "SELECT COUNT(*) FROM theme_master"));
        assertEquals(4, count(db, "SELECT COUNT(*) FROM theme_state"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM theme_master WHERE is_default = 1"));
        assertEquals(4, count(db, "SELECT COUNT(*) FROM message_state"));
        assertTrue(count(db, "SELECT COUNT(*) FROM character_state") > 0);
        assertTrue(count(db, "SELECT COUNT(*) FROM collection_state") > 0);
        db.close();

        assertTrue(new File(app.getFilesDir(), "terms/v1.2.0/term01.html").isFile());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("2.5.0", prefs.getString("PREFKEY_VALUE_APPLICATION_VERSION", null));
        assertEquals("1.2.0", prefs.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null));
        assertEquals("127.0.0.1:6010", prefs.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", null));
    }

    @Test
    public void upgradeFrom232MovesTheOldPreferencesIntoTheFrameDatabase() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit()
                .putString("PREFKEY_VALUE_APPLICATION_VERSION", "2.3.2")
                .putString("PREFKEY_ARRAY_COLLECTION_NUM", "[3,0,1]")
                .putString("PREFKEY_VALUE_THEME_NAME", "Pink")
                .commit();

        app.onCreate();

        SQLiteDatabase db = openFrameDb(app);
        assertEquals(3, count(db, "SELECT count FROM collection_state WHERE _id = 1"));
        assertEquals(1, count(db, "SELECT count FROM collection_state WHERE _id = 3"));
        assertEquals(1, count(db, "SELECT is_selected FROM theme_state WHERE _id = 2"));
        db.close();
        assertEquals("2.5.0", prefs.getString("PREFKEY_VALUE_APPLICATION_VERSION", null));
        assertFalse(prefs.contains("PREFKEY_ARRAY_COLLECTION_NUM"));
        assertFalse(prefs.contains("PREFKEY_VALUE_THEME_NAME"));
    }

    @Test
    public void upgradeUnderALocaleWithOtherDigitsStillFindsTheSteps() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PREFKEY_VALUE_APPLICATION_VERSION", "2.3.2")
                .putString("PREFKEY_ARRAY_COLLECTION_NUM", "[3,0,1]")
                .commit();
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            app.onCreate();
        } finally {
            Locale.setDefault(before);
        }

        assertEquals(3, app.getDaoSession().getCollectionStateDao().load(1L).getCount());
    }

    @Test
    public void upgradeFrom140RunsEveryStepUpToTheCurrentVersion() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("PREFKEY_VALUE_APPLICATION_VERSION", "1.4.0").commit();
        // The collection counts of that version's trimtab.db.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("trimtab.db"), null);
        old.execSQL("CREATE TABLE collection_items (number INTEGER PRIMARY KEY, count INTEGER)");
        old.execSQL("INSERT INTO collection_items VALUES (1, 2), (3, 4), (6, 1)");
        old.close();

        app.onCreate();

        assertEquals("2.5.0", prefs.getString("PREFKEY_VALUE_APPLICATION_VERSION", null));
        assertEquals(4, app.getDaoSession().getCollectionStateDao().load(3L).getCount());
    }
}
