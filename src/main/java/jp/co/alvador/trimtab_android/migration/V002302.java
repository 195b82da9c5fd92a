/*
 * Renames the updated_at key in the recommended_applications preferences to update_completed_at,
 * keeping its long value.
 */
package jp.co.alvador.trimtab_android.migration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * レコメンドアプリの更新日時を格納するプリファレンスのキー名を変更します。
 */
public class V002302 {

    public static void migrate(Context context) {
        renamePreferencesKey(context);
    }

    /**
     * レコメンドアプリの更新日時を格納するプリファレンスのキー名を変更します。
     *
     * @param context コンテキスト
     */
    static void renamePreferencesKey(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("recommended_applications", Context.MODE_PRIVATE);

        if (prefs.contains("updated_at")) {
            long updatedAt = prefs.getLong("updated_at", 0);
            // The put and the remove go through one editor and one commit, so both changes are
            // written together; without the old key nothing is written.
            prefs.edit().putLong("update_completed_at", updatedAt)
                    .remove("updated_at")
                    .commit();
        }
    }
}
