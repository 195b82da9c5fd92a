/*
 * Holds the app's settings in SettingPrefs and tells registered observers when they change. get
 * assembles a Setting from the stored values and supplies defaults for missing ones. update writes
 * every field and then notifies observers with the same Setting it was given. The constructor is
 * private, so callers reach the single instance through getInstance, and all observers share one
 * list.
 */
package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import jp.co.alvador.trimtab_android.character.CharacterType;
import jp.co.alvador.trimtab_android.character.Theme;
import jp.co.alvador.trimtab_android.entity.Setting;
import jp.co.alvador.trimtab_android.prefs.SettingPrefs;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 設定値を表すmodelクラス。
 *
 */
public final class SettingModel {

    /**
     * 設定の更新を通知するobserver。
     */
    public interface Observer {

        /**
         * 設定内容の変更を通知する。
         *
         * @param setting 更新後の設定
         */
        void onSettingUpdated(@NotNull Setting setting);
    }

    public static final Companion Companion = new Companion();

    private static final SettingModel sInstance = new SettingModel();

    /**
     * This is a copy-on-write list, so notifyUpdate iterates over a snapshot. Observers may
     * register or unregister from inside onSettingUpdated without breaking the loop, and such
     * changes take effect from the next update.
     */
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();

    private SettingModel() {
        // do nothing
    }

    /**
     * SettingModel singleton instanceを取得する。
     *
     * @return SettingModelのインスタンス
     */
    @NotNull
    public static SettingModel getInstance() {
        return Companion.getInstance();
    }

    private void notifyUpdate(@NotNull Setting setting) {
        for (Observer obs : mObservers) {
            obs.onSettingUpdated(setting);
        }
    }

    /**
     * 設定内容を取得する。
     * 保存されている設定がない場合はデフォルト値を返す。
     *
     * @param context コンテキスト
     * @return 結果
     */
    @NotNull
    public Setting get(@NotNull Context context) {
        SettingPrefs prefs = SettingPrefs.Companion.load(context);
        Theme theme = prefs.getTheme();
        // A missing theme or character falls back to ORANGE, and a missing purchased list becomes
        // a new empty list. The returned Setting therefore never carries null for these three
        // values.
        if (theme == null) {
            theme = Theme.ORANGE;
        }
        CharacterType character = prefs.getCharacter();
        if (character == null) {
            character = CharacterType.ORANGE;
        }
        List<CharacterType> characters = prefs.getPurchasedCharacters();
        if (characters == null) {
            characters = new ArrayList<>();
        }
        boolean enabledTaskNotification = prefs.getIsEnabledTaskNotification();
        boolean enabledSound = prefs.getIsEnabledSound();
        return new Setting(theme, character, characters, enabledTaskNotification, enabledSound);
    }

    /**
     * 設定値を更新する。
     * 更新された設定値を{@link Observer}に通知する。
     *
     * @param context コンテキスト
     * @param setting 保存する設定値
     */
    public void update(@NotNull Context context, @NotNull Setting setting) {
        SettingPrefs prefs = SettingPrefs.Companion.load(context);
        prefs.setTheme(setting.getTheme());
        prefs.setCharacter(setting.getCharacter());
        prefs.setPurchasedCharacters(setting.getPurchasedCharacters());
        prefs.setIsEnabledTaskNotification(setting.isEnabled());
        prefs.setIsEnabledSound(setting.isVisible());
        // Observers run synchronously on the caller's thread, in registration order, after all the
        // writes above have been made.
        notifyUpdate(setting);
    }

    /**
     * Duplicates are allowed, so an observer added twice is called twice per update.
     * unregisterObserver removes one occurrence per call.
     */
    public void registerObserver(@NotNull Observer observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(@NotNull Observer observer) {
        mObservers.remove(observer);
    }

    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public SettingModel getSInstance() {
            return sInstance;
        }

        @NotNull
        public SettingModel getInstance() {
            return getSInstance();
        }
    }
}
