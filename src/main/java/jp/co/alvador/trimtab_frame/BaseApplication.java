/*
 * Builds process-wide state in onCreate, in this order: a sound manager with two raw sounds, a
 * writable database and DAO session, a version migration check, the HTTP user agent, the two
 * subclass setup hooks, and extraction of the bundled terms. The instance is kept in a static
 * field, so other code reaches the session and sound manager through getInstance(). Version and
 * term bookkeeping live in the default PreferenceStore under string keys. Subclasses must
 * implement setupTrimtabCore and setupTrimtabFrame, and may override guessApplicationVersion to
 * report a version installed before the preference key existed.
 */
package jp.co.alvador.trimtab_frame;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import jp.co.alvador.trimtab_core.http.HttpClientProvider;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.db.DatabaseHelper;
import jp.co.alvador.trimtab_frame.dao.DaoMaster;
import jp.co.alvador.trimtab_frame.dao.DaoSession;
import jp.co.alvador.trimtab_frame.migration.MigrationExecuter;
import jp.co.alvador.trimtab_frame.util.AppVersion;
import jp.co.alvador.trimtab_frame.util.SoundManager;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public abstract class BaseApplication extends Application {

    private static final String LOG_TAG = "Application";

    /**
     * Computed once when the class loads: true on SDK levels above 8.
     */
    public static final boolean NEWER_IS_THAN_VERSION_8 = Build.VERSION.SDK_INT > 8;

    /**
     * Assigned at the start of onCreate; getInstance() returns null before that.
     */
    private static BaseApplication sInstance = null;

    private DaoSession mSession;

    private Context mContext;

    private SoundManager mSoundManager;

    /**
     * Finds the version the data was last written by: the stored preference if present, otherwise
     * guessApplicationVersion(). With neither, the install is treated as fresh, the current
     * version name is stored and no migration runs.
     */
    private void checkAndExecuteMigration() {

        PreferenceStore prefs = PreferenceStore.getDefault(this.mContext);

        String oldVersionString;
        if (prefs.contains("PREFKEY_VALUE_APPLICATION_VERSION")) {
            oldVersionString = prefs.getString("PREFKEY_VALUE_APPLICATION_VERSION", null);
        } else {
            oldVersionString = guessApplicationVersion();

            if (oldVersionString == null) {
                Logger.info(LOG_TAG, "Migration is unnecessary. (Application was clean-installed)");

                prefs.putStringAndCommit(
                    "PREFKEY_VALUE_APPLICATION_VERSION",
                    AppVersion.getVersionName(this.mContext)
                );
                return;
            } else {
                // Stores the guessed version so later launches read the key instead of guessing
                // again.
                prefs.putStringAndCommit(
                    "PREFKEY_VALUE_APPLICATION_VERSION",
                    oldVersionString
                );
            }
        }

        // The stored value is a version name. AppVersion.parseVersion turns it into a number,
        // which is compared with the current version code; when they are equal, nothing runs.
        int oldVersion = AppVersion.parseVersion(oldVersionString);
        int currentVersion = AppVersion.getVersionCode(this.mContext);

        if (currentVersion == oldVersion) {
            Logger.info(LOG_TAG, "Migration is unnecessary.");
            return;
        }

        // A failing migration is logged and swallowed, so onCreate goes on with the rest of
        // startup.
        try {
            new MigrationExecuter(this.mContext, oldVersion, currentVersion).runMigrations();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Can't execute migration script.", e);
        }
    }

    /**
     * Extracts the bundled terms when no version is stored or when DEFAULT_TERM_VERSION is newer
     * than the stored one. For example, a stored "1.1.0" against "1.2.0" gives compareVersions > 0
     * and extraction runs, while a stored "1.2.0" skips it.
     */
    private void decompressDefaultTermIfNeed() {

        PreferenceStore prefs = PreferenceStore.getDefault(this.mContext);

        String oldVersion = prefs.getString(
            "PREFKEY_VALUE_LATEST_STORED_TERM_VERISON",
            null
        );

        boolean needsExtraction;
        if (oldVersion == null) {
            needsExtraction = true;
        } else {
            needsExtraction = (AppVersion.compareVersions(AppConfig.DEFAULT_TERM_VERSION, oldVersion) > 0);
        }

        if (needsExtraction == false) {
            return;
        }

        try {
            TermsHelper.extractTerms(this.mContext);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Decompress default term failed", e);
            // Returning before the preferences are written leaves the version unrecorded, so
            // extraction is tried again on the next launch.
            return;
        }

        // The version and domain are both written before the single commit() call below.
        prefs.putString(
            "PREFKEY_VALUE_LATEST_STORED_TERM_VERISON",
            AppConfig.DEFAULT_TERM_VERSION,
            false
        );

        prefs.putString(
            "PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM",
            AppConfig.DEFAULT_TERM_DOMAIN,
            false
        );

        prefs.commit();
    }

    public static BaseApplication getInstance() {
        return BaseApplication.sInstance;
    }

    /**
     * The HTTP client's user agent is set to the device id only once a device id exists; otherwise
     * it is left untouched.
     */
    private void setupTrimtabCoreHttpClient() {

        if (UserStore.hasDeviceId(this.mContext) == false) {
            return;
        }

        HttpClientProvider.getInstance().setUserAgent(
            UserStore.getDeviceId(this.mContext)
        );
    }

    public DaoSession getDaoSession() {
        return this.mSession;
    }

    public SoundManager getSoundManager() {
        return this.mSoundManager;
    }

    /**
     * The default reports no earlier version, so a missing preference key counts as a clean
     * install.
     */
    protected String guessApplicationVersion() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns this from here on, but getDaoSession() stays null until the
        // session below is created.
        sInstance = this;

        this.mContext = this.getApplicationContext();

        this.mSoundManager = new SoundManager(this.getApplicationContext());
        this.mSoundManager.loadRawResources("forward", "back");

        // The database and session are set up before checkAndExecuteMigration, so migrations run
        // with the session already attached.
        DatabaseHelper helper = new DatabaseHelper(this.getApplicationContext(), null);

        SQLiteDatabase db = helper.getWritableDatabase();
        this.mSession = new DaoMaster(db).newSession();

        // A failure to attach the session is rethrown unchecked, which aborts onCreate.
        try {
            helper.attachSession(this.mSession);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        this.checkAndExecuteMigration();

        this.setupTrimtabCoreHttpClient();

        // The subclass hooks run after the user agent is set and before the default terms are
        // extracted.
        this.setupTrimtabCore();
        this.setupTrimtabFrame();

        this.decompressDefaultTermIfNeed();
    }

    protected abstract void setupTrimtabCore();

    protected abstract void setupTrimtabFrame();
}
