/*
 * Runs versioned upgrade steps one version at a time by loading a class for each version through
 * reflection and calling its static migrate(Context). runMigrations walks every version after
 * fromVersion up to toVersion and skips versions that have no class. It records each finished step
 * in the default shared preferences under the application-version key. A step that throws stops
 * the walk, so the stored version stays at the last step that succeeded, and toVersion is written
 * only when no step has failed.
 */
package jp.co.alvador.trimtab_frame.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.util.AppVersion;

public class MigrationExecuter {

    private static final String logTag = "MigrationExecuter";

    private final Context context;
    private final int fromVersion;
    private final int toVersion;

    public MigrationExecuter(Context context, int fromVersion, int toVersion) {
        this.context = context;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    /**
     * コードベースの変更とともにバージョンアップ移行処理を実行する
     *
     * パッケージミドル名にmigrationを含むクラスを生成し、pendingになっているバージョンアップ移行処理をコードベースから起動する。<br>
     *
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     */
    public void runMigrations() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchMethodException {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final PreferenceStore preferenceStore = new PreferenceStore(sharedPref);

        // Class names are the app package plus ".migration.V" and a six-digit zero-padded version,
        // so version 42 looks up "<package>.migration.V000042".
        final String classNameFormat = context.getPackageName() + ".migration.V%06d";

        final String currentVersion = AppVersion.formatVersion(fromVersion);
        final String nextVersion = AppVersion.formatVersion(toVersion);
        Logger.info(logTag, String.format("Update from %s to %s", currentVersion, nextVersion));

        Logger.info(logTag, "Start migration.");

        // With fromVersion 3 and toVersion 5 the loop tries versions 4 and 5; when fromVersion is
        // not below toVersion no step runs, but toVersion is still written at the end.
        for (int migrationVersion = fromVersion + 1; migrationVersion <= toVersion; migrationVersion++) {
            // Locale.ROOT keeps the digits ASCII whatever the device locale is, so the built name
            // matches the class name.
            final String className = String.format(Locale.ROOT, classNameFormat, migrationVersion);
            final Class<?> migrationClass;
            try {
                migrationClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                // No migration for the version
                continue;
            }

            final String migrationVersionName = AppVersion.formatVersion(migrationVersion);
            try {
                // Invoking with a null receiver needs migrate to be static; a missing or
                // inaccessible public migrate(Context) escapes as NoSuchMethodException or
                // IllegalAccessException instead of being logged.
                Method migrateMethod = migrationClass.getMethod("migrate", Context.class);
                migrateMethod.invoke(null, context);
                Logger.info(logTag, String.format("Migrate to %s succeeded", migrationVersionName));
            } catch (InvocationTargetException e) {
                Logger.error(logTag, String.format("Migrate to %s failed", migrationVersionName), e.getCause());
                // Returning here skips both the per-step write and the final preference write.
                return;
            }
            preferenceStore.putStringAndCommit("PREFKEY_VALUE_APPLICATION_VERSION", migrationVersionName);
        }
        preferenceStore.putStringAndCommit("PREFKEY_VALUE_APPLICATION_VERSION", nextVersion);

        Logger.info(logTag, "Migration completed.");
    }
}
