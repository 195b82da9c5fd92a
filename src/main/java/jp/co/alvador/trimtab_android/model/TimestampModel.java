/*
 * Stores and reads long timestamps under caller-chosen string keys through TimestampPrefs, with a
 * shared instance exposed via getInstance and Companion. Nothing is cached here: each call loads
 * TimestampPrefs for the given context, so get with a key reads back what save stored under that
 * key.
 */
package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import jp.co.alvador.trimtab_android.prefs.TimestampPrefs;
import org.jetbrains.annotations.NotNull;

/**
 * Model class for timestamps
 *
 */
public final class TimestampModel {

    public static final Companion Companion = new Companion();

    private static final TimestampModel sInstance = new TimestampModel();

    /**
     * The constructor is public, but instances keep no state, so any extra instance behaves the
     * same as sInstance.
     */
    public TimestampModel() {
        // do nothing
    }

    /**
     * TimestampModelのインスタンス。
     *
     * @return インスタンス
     */
    @NotNull
    public static TimestampModel getInstance() {
        return Companion.getInstance();
    }

    /**
     * key値に対応するタイムスタンプを取得する。
     *
     * @param context Contextインスタンス。
     * @param key 取得するタイムスタンプのkey。
     * @return タイムスタンプ。
     */
    public long get(@NotNull Context context, @NotNull String key) {
        return TimestampPrefs.Companion.load(context).getTimestamp(key);
    }

    /**
     * タイムスタンプの保存
     *
     * @param context Contextインスタンス。
     * @param key 保存対象のkey。
     * @param timestamp 保存するタイムスタンプ。
     */
    public void save(@NotNull Context context, @NotNull String key, long timestamp) {
        TimestampPrefs.Companion.load(context).putTimestamp(key, timestamp);
    }

    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public TimestampModel getSInstance() {
            return sInstance;
        }

        @NotNull
        public TimestampModel getInstance() {
            return getSInstance();
        }
    }
}
