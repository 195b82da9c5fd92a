/*
 * Wraps one SharedPreferences file together with a single Editor made at construction, so reads go
 * straight to the preferences while every write goes through that shared editor. Each put, remove
 * and clear takes a commit flag; with false the change stays pending on the editor until a later
 * committing call. The AndCommit helpers, remove(String) and commit() write at once. The factories
 * open the default file, a named private file, or a named file with an explicit mode.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Wrapper class for SharedPreferences.
 *
 */
public class PreferenceStore {

    /**
     * SharedPreferences instance.
     */
    final SharedPreferences prefs;

    /**
     * SharedPreferences.Editor instance.
     */
    final SharedPreferences.Editor editor;

    /**
     * Build instance from SharedPreferences.
     *
     * @param prefs
     */
    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
        // The editor is created once and reused, so edits from separate calls with commit false
        // pile up here and are all written by the next commit on this same instance; another
        // PreferenceStore has its own editor and does not see them.
        editor = prefs.edit();
    }

    /**
     * Get default preferences.
     *
     * @param context
     * @return
     */
    public static PreferenceStore getDefault(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new PreferenceStore(prefs);
    }

    /**
     * @see Context#getSharedPreferences(String, int)
     * @param context
     * @param name
     * @return
     */
    public static PreferenceStore open(Context context, String name) {
        // Opens the named file in private mode, so it is accessible only to the calling app or
        // apps sharing its user id.
        return openWithMode(context, name, Context.MODE_PRIVATE);
    }

    /**
     * @see Context#getSharedPreferences(String, int)
     * @param context
     * @param name
     * @param mode
     * @return
     */
    public static PreferenceStore openWithMode(Context context, String name, int mode) {
        SharedPreferences prefs = context.getSharedPreferences(name, mode);
        return new PreferenceStore(prefs);
    }

    public final float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Commit is synchronous; with false the value is not yet visible to getInt until some
     * committing call on this instance runs.
     */
    public final void putInt(String key, int value, boolean commit) {
        editor.putInt(key, value);
        if (commit) {
            editor.commit();
        }
    }

    public final void putLong(String key, long value, boolean commit) {
        editor.putLong(key, value);
        if (commit) {
            editor.commit();
        }
    }

    public final void putFloat(String key, Float value, boolean commit) {
        editor.putFloat(key, value);
        if (commit) {
            editor.commit();
        }
    }

    public final void putString(String key, String value, boolean commit) {
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        }
    }

    public final void putBoolean(String key, boolean value, boolean commit) {
        editor.putBoolean(key, value);
        if (commit) {
            editor.commit();
        }
    }

    /**
     * When committed, the Editor performs the clear before the other pending edits, so puts on
     * this instance made before or after clear both survive.
     */
    public final void clear(boolean commit) {
        editor.clear();
        if (commit) {
            editor.commit();
        }
    }

    public final boolean contains(String key) {
        return prefs.contains(key);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public final void clearAndCommit() {
        clear(true);
    }

    /**
     * This single-argument overload commits immediately through remove(key, true).
     */
    public final void remove(String key) {
        remove(key, true);
    }

    public final void putFloatAndCommit(String key, float value) {
        putFloat(key, value, true);
    }

    public final void putIntAndCommit(String key, int value) {
        putInt(key, value, true);
    }

    public final void putLongAndCommit(String key, long value) {
        putLong(key, value, true);
    }

    public final void putStringAndCommit(String key, String value) {
        putString(key, value, true);
    }

    public final void putBooleanAndCommit(String key, boolean value) {
        putBoolean(key, value, true);
    }

    public final void commit() {
        editor.commit();
    }

    public final void remove(String key, boolean commit) {
        editor.remove(key);
        if (commit) {
            editor.commit();
        }
    }

}
