package jp.co.alvador.trimtab_android.migration;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;

/**
 * Runs the migration class for each version after fromVersion up to toVersion, in ascending order,
 * and records the reached version in preferences.
 */
public class MigrationExecuter {
    private final int fromVersion;
    private final int toVersion;
    private final Context context;

    public MigrationExecuter(Context context, int fromVersion, int toVersion) {
        this.context = context;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    public final void runMigrations()
            throws IllegalAccessException, NoSuchMethodException {
        String packageName = context.getPackageName();
        // Format pattern for migration class names, with the version zero-padded to six digits;
        // version 1203 gives "<package>.migration.V001203".
        String className = packageName + ".migration.V%06d";

        // バージョンの文字列表現を取得
        String previousVersionStr = AppUtil.formatVersion(fromVersion);
        String newVersionStr = AppUtil.formatVersion(toVersion);

        // アップデートの開始を告げる
        AppUtil.logInfo("TrimtabAndroid",
                String.format("Update from %s to %s", previousVersionStr, newVersionStr));
        AppUtil.logInfo("TrimtabAndroid", "Start migration.");

        // fromVersion itself is excluded; if toVersion is not above fromVersion, no migration runs
        // but toVersion is still stored.
        for (int version = fromVersion + 1; version <= toVersion; ++version) {
            String klassName = String.format(Locale.ROOT, className, version);
            Class klass;

            try {
                // クラス名からClassインスタンスを取得
                klass = Class.forName(klassName);
            } catch (ClassNotFoundException e) {
                // A version without a migration class is skipped and its version is not stored.
                continue;
            }

            String versionStr = AppUtil.formatVersion(version);
            try {
                // migrate must be a public static method taking a Context; invoke passes null as
                // the receiver, and a missing method ends the whole run with
                // NoSuchMethodException.
                Method migrate = klass.getMethod("migrate", Context.class);

                // マイグレーションメソッドを実行
                migrate.invoke(null, context);

                // 途中で失敗しても成功した分のバージョンが残るよう
                // バージョン番号をマイグレーションループ内で更新する
                AppUtil.logInfo("TrimtabAndroid",
                        String.format("Migrate to %s succeeded", versionStr));
                Preferences.putString("PREFKEY_VALUE_APPLICATION_VERSION", versionStr);
            } catch (InvocationTargetException e) {
                AppUtil.logError("TrimtabAndroid",
                        String.format("Migrate to %s failed", versionStr), e.getCause());
                // The stored version stays at the last successful step, and the final write below
                // is skipped.
                return;
            }
        }

        // Reached only when every migration that exists has succeeded.
        Preferences.putString("PREFKEY_VALUE_APPLICATION_VERSION", newVersionStr);

        // アップデートの終了を告げる
        AppUtil.logInfo("TrimtabAndroid", "Migration completed.");
    }
}
