package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import jp.co.alvador.trimtab_android.prefs.ReferrerPrefs;
import org.jetbrains.annotations.NotNull;

/**
 * Referrer model class
 *
 */
public final class ReferrerModel {

    /**
     * Companion only hands out sInstance, created once at class load, so getInstance and
     * getSInstance always return the same object.
     */
    public static final Companion Companion = new Companion();

    private static final ReferrerModel sInstance = new ReferrerModel();

    public ReferrerModel() {
        // do nothing.
    }

    /**
     * 経由パラメーターをSharedPreferencesに保存する。
     *
     * @param context コンテキスト
     * @param value 保存する経由パラメーター
     */
    public void setReferrerData(@NotNull Context context, @NotNull String value) {
        // Each method loads ReferrerPrefs again from the given context. The model keeps no state
        // of its own, so any Context that reaches the same preferences works.
        ReferrerPrefs.Companion.load(context).setReferrerData(value);
    }

    /**
     * 登録済みフラグをSharedPreferencesに保存する。
     *
     * @param context コンテキスト
     * @param isReg 保存する値
     */
    public void setRegistered(@NotNull Context context, boolean isReg) {
        ReferrerPrefs.Companion.load(context).setRegistered(isReg);
    }

    /**
     * 登録済みフラグを取得する。
     *
     * @param context コンテキスト
     */
    public boolean getRegistered(@NotNull Context context) {
        return ReferrerPrefs.Companion.load(context).getRegistered();
    }

    /**
     * 経由パラメーターをSharedPreferencesから取得する。
     *
     * @param context コンテキスト
     * @return 経由パラメーター
     */
    @NotNull
    public String getReferrerData(@NotNull Context context) {
        return ReferrerPrefs.Companion.load(context).getReferrerData();
    }

    /**
     * 経由パラメータの存在確認。
     * @param context コンテキスト
     * @return 存在していればtrue
     */
    public boolean hasReferrerData(@NotNull Context context) {
        return ReferrerPrefs.Companion.load(context).hasData();
    }

    /**
     * getInstance only delegates to getSInstance. Callers can use either one.
     */
    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public ReferrerModel getSInstance() {
            return sInstance;
        }

        /**
         * ReferrerModel singleton instanceを取得する。
         *
         * @return ReferrerModelのインスタンス
         */
        @NotNull
        public ReferrerModel getInstance() {
            return getSInstance();
        }
    }
}
