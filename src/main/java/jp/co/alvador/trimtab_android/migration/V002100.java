/*
 * Runs three separate preference migrations for 2.1.0, each with its own editor and commit. Old
 * task-kill and uninstall counters are folded into a collection point. The JSON set of clicked
 * menu entries becomes per-item booleans in the "menu_new" file. Recommended-application updates
 * are switched on only when the user file holds all three demographic keys.
 */
package jp.co.alvador.trimtab_android.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Set;
import java.util.TreeSet;

import jp.co.alvador.trimtab_android.R;

public class V002100 {

    private static final String PREF_NAME_USER = "user";

    private static final String PREF_KEY_DEMOGRAPHIC_BIRTH_YEAR = "demographic_birth_year";

    private static final String PREF_KEY_DEMOGRAPHIC_REGISTERED_AT = "demographic_registered_at";

    private static final String PREF_KEY_DEMOGRAPHIC_SEX = "demographic_sex";

    private static final String PREF_NAME_RECOMMENDED_APPLICATIONS = "recommended_applications";

    private static final String PREF_KEY_UPDATE_ENABLED = "update_enabled";

    private static final String PREF_KEY_COLLECTION_POINT = "collection_point";

    public static void migrate(Context context) {
        migrateCounters(context);
        migrateMenuClickedInfo(context);
        migrateRecommendStatus(context);
    }

    /**
     * 旧プリファレンスのタスクキル/アンインストールのポイントをマージしてマイグレーションします。 <br> タスクキルで1、アンインストールで5。
     *
     * @param context コンテキスト
     */
    static void migrateCounters(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        int taskCounter = 0;
        int uninstallCounter = 0;

        if (prefs.contains("PREFKEY_VALUE_TASKKILL_COUNTER")) {
            taskCounter = prefs.getInt("PREFKEY_VALUE_TASKKILL_COUNTER", 0);
            editor.remove("PREFKEY_VALUE_TASKKILL_COUNTER");
        }

        if (prefs.contains("PREFKEY_VALUE_UNINSTALL_COUNTER")) {
            uninstallCounter = prefs.getInt("PREFKEY_VALUE_UNINSTALL_COUNTER", 0);
            editor.remove("PREFKEY_VALUE_UNINSTALL_COUNTER");
        }

        // Long arithmetic keeps the weighted sum from overflowing int; for example, 3 task kills
        // and 2 uninstalls give 3 + 10 = 13.
        long originalPoint = (taskCounter * 1L) + (uninstallCounter * 5L);

        if (originalPoint > 0) {
            // Continuing the example, (13 - 1) % 10 = 2 is stored, so the result is always 0 to 9;
            // with no points the key is not written.
            int remainder = (int) ((originalPoint - 1) % 10);
            editor.putInt(PREF_KEY_COLLECTION_POINT, remainder);
        }

        // Commits even when no point was written, so the counter removals still take effect.
        editor.commit();
    }

    private static void migrateMenuClickedInfo(Context context) {

        Set<MenuElements> clickedSet = MenuElements.getClickedSet(context);

        SharedPreferences prefs = context.getSharedPreferences("menu_new", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Resources res = context.getResources();

        if (clickedSet.contains(MenuElements.RECOMMEND)) {
            // Entries are keyed by the text of their string resource, and only clicked entries get
            // a false value; unclicked ones get no key.
            editor.putBoolean(res.getString(R.string.menu_item_recommend), false);
        }

        if (clickedSet.contains(MenuElements.CHARACTER_SETTING)) {
            editor.putBoolean(res.getString(R.string.menu_item_character_setting), false);
        }

        // The new file is committed before the old JSON key is deleted.
        editor.commit();

        // 情報をマイグレーションしたので、旧情報を削除
        SharedPreferences prefsOld = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefsOld.contains("PREFKEY_SET_CLICKED_MENU")) {
            SharedPreferences.Editor prefsEditor = prefsOld.edit();
            prefsEditor.remove("PREFKEY_SET_CLICKED_MENU");
            prefsEditor.commit();
        }
    }

    private static void migrateRecommendStatus(Context context) {
        SharedPreferences userPrefs = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);

        // All three demographic keys must be present, otherwise the recommended-applications file
        // is left unchanged.
        if (userPrefs.contains(PREF_KEY_DEMOGRAPHIC_SEX)
                && userPrefs.contains(PREF_KEY_DEMOGRAPHIC_BIRTH_YEAR)
                && userPrefs.contains(PREF_KEY_DEMOGRAPHIC_REGISTERED_AT)) {

            SharedPreferences recommendPrefs = context.getSharedPreferences(PREF_NAME_RECOMMENDED_APPLICATIONS, Context.MODE_PRIVATE);
            recommendPrefs.edit().putBoolean(PREF_KEY_UPDATE_ENABLED, true).commit();
        }
    }

    enum MenuElements {
        RECOMMEND, CHARACTER_SETTING;

        static Set<MenuElements> getClickedSet(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            Set<MenuElements> clickedSet;

            // A missing key yields an empty TreeSet; otherwise Gson maps the stored enum names
            // back to MenuElements.
            if (prefs.contains("PREFKEY_SET_CLICKED_MENU")) {
                String JSON = prefs.getString("PREFKEY_SET_CLICKED_MENU", null);
                Type type = new TypeToken<Set<MenuElements>>() {}.getType();
                clickedSet = new Gson().fromJson(JSON, type);
            } else {
                clickedSet = new TreeSet<MenuElements>();
            }

            return clickedSet;
        }
    }
}
