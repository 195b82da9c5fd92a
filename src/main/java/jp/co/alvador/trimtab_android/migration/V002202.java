/*
 * Deletes the installed_apps key from the recommended_applications preferences, committing only
 * when the key exists so an absent key causes no write.
 */
package jp.co.alvador.trimtab_android.migration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * インストールしたレコメンドアプリのリストを保持するプリファレンスを削除します。
 */
public class V002202 {

    public static void migrate(Context context) {
        removeInstalledRecommendApps(context);
    }

    /**
     * インストールしたレコメンドアプリのリストを保持するプリファレンスを削除します。
     *
     * @param context コンテキスト
     */
    static void removeInstalledRecommendApps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("recommended_applications", Context.MODE_PRIVATE);

        if (prefs.contains("installed_apps")) {
            prefs.edit().remove("installed_apps").commit();
        }
    }
}
