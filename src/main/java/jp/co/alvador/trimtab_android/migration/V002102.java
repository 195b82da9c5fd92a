package jp.co.alvador.trimtab_android.migration;

import android.content.Context;

import java.io.File;

/**
 * <p>キャラクターを一度でも選択したかのフラグ情報を保持するファイルを削除します。</p>
 *
 */
public class V002102 {

    public static void migrate(Context context) {
        removeCharacterClickedInfo(context);
    }

    /**
     * <p>キャラクターを一度でも選択したかのフラグ情報を保持するファイルを削除します。</p>
     *
     * @param context コンテキスト
     */
    static void removeCharacterClickedInfo(Context context) {

        // The path is built from the app's data directory in the shared preferences directory.
        String baseDir = context.getApplicationInfo().dataDir + "/shared_prefs";

        File characterInfoFile = new File(baseDir, "HOME_ACTIVITY.xml");

        // If the file does not exist, nothing happens. The result of delete is ignored.
        if (characterInfoFile.exists()) {
            characterInfoFile.delete();
        }
    }
}
