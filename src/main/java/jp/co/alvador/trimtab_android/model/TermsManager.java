/*
 * Decides whether the user must accept, re-accept or be notified about the terms by comparing the
 * accepted and notification versions stored in TermsPrefs against required versions. checkTerms
 * runs its checks in a fixed order, and checkLatestTerms feeds it CURRENT_VERSION and
 * NOTIFICATION_VERSION. acceptTerms and acceptNotification write those constants back, so the next
 * check passes. restoreTermsAcceptance carries a boolean from the default SharedPreferences over
 * into TermsPrefs.
 */
package jp.co.alvador.trimtab_android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import jp.co.alvador.trimtab_android.prefs.TermsPrefs;

/**
 * アプリの利用規約の管理を行うクラス。
 *<p>
 * アプリ固有のバージョン値を比較することで、アプリ側で同意が必要な利用規約の改定が発生しているかを判定する。
 */
public class TermsManager {

    /**
     * アプリの利用規約の状態。
     */
    public enum TermsState {
        // 利用規約への同意が発生していない
        NoAccept,
        // 利用規約への再同意が必要
        NeedReAccept,
        // 利用規約による通知が必要
        NeedNotification,
        // 最新の利用規約への同意が完了
        AcceptedLatest
    }

    /** 利用規約未同意のバージョン。 */
    private static final int NO_ACCEPT_VERSION = 0;
    /** 同意済みとみなす最低の利用規約バージョン。 */
    private static final int REACCEPT_VERSION = 1;
    /** 現在の利用規約バージョン。 */
    private static final int CURRENT_VERSION = 2;
    /** 現在の通知バージョン。 */
    private static final int NOTIFICATION_VERSION = 1;

    /** 当クラスのインスタンス。 */
    private static TermsManager sInstance = new TermsManager();

    /**
     * 当クラスのインスタンスを返す。
     *
     * @return 当クラスのインスタンス。
     */
    public static TermsManager getInstance() {
        return sInstance;
    }

    /**
     * 利用規約の現在の同意状態を確認するための、同意バージョンの確認メソッド。
     *
     * @param context Contextインスタンス。
     * @param reqVersion 利用規約への再同意が必要となるバージョン。
     * @param reqNotifyVersion 利用規約の未読通知が必要となるバージョン。
     * @return 利用規約の同意状態を表す{@link TermsState}のフラグ。
     */
    public TermsState checkTerms(final Context context, final int reqVersion, final int reqNotifyVersion) {
        // isTermsAccepted loads TermsPrefs again from the context. NoAccept is returned before any
        // version is read.
        TermsPrefs termsPrefs = TermsPrefs.load(context);
        // 利用規約に同意しているか？
        if (!isTermsAccepted(context)) {
            // そもそも利用規約に同意していない場合は早期リターン
            return TermsState.NoAccept;
        }

        // すでに同意は行い、現在保存されている利用規約の同意バージョンを取得
        final int currentVersion = termsPrefs.getAcceptedVersion();
        // 保存されているバージョンは、再同意が必要なバージョンと同等以上であるか？
        if (currentVersion < reqVersion) {
            // 低い場合は利用規約の再同意が必要な場合としてリターン
            return TermsState.NeedReAccept;
        }

        // 利用規約の再同意が不要な場合は、通知が必要か否かを確認
        final int notifyVersion = termsPrefs.getNotificationVersion();
        // Stored versions above the requested ones pass both this check and the previous one, then
        // reach the IllegalStateException below. With checkLatestTerms, stored 2/1 gives
        // AcceptedLatest, 2/0 gives NeedNotification, 1/1 gives NeedReAccept, and 3/1 throws.
        if (notifyVersion < reqNotifyVersion) {
            // 低い場合は通知が必要な状態としてリターン
            return TermsState.NeedNotification;
        }

        // 保存されたバージョンが要求バージョンと一致しない場合の判定
        if (currentVersion != reqVersion || notifyVersion != reqNotifyVersion) {
            // 当状態になってはならない旨をthrow文で吐く
            throw new IllegalStateException("Terms version is invalid.");
        }

        // 上記全ての判定を行った上で、問題がない場合は「最新の利用規約に同意済み」というステータスとしてリターン
        return TermsState.AcceptedLatest;
    }

    /**
     * アプリの利用規約に同意する。<br>
     * {@link #CURRENT_VERSION}と{@link #NOTIFICATION_VERSION}を保存する。
     *
     * @param context Contextインスタンス。
     */
    public void acceptTerms(final Context context) {
        // Saves both versions in one call, so a fresh acceptance also satisfies the notification
        // check in checkLatestTerms.
        TermsPrefs.load(context).saveVersions(CURRENT_VERSION, NOTIFICATION_VERSION);
    }

    /**
     * アプリの利用規約の通知に同意する。<br>
     *
     * @param context Contextインスタンス。
     */
    public void acceptNotification(final Context context) {
        TermsPrefs.load(context).setNotificationVersion(NOTIFICATION_VERSION);
    }

    /**
     * 利用規約への同意が行われているかを判定する。
     *
     * @param context Contextインスタンス。
     * @return 同意が一度でも行われている場合はtrue、同意させる前の場合はfalse。
     */
    public boolean isTermsAccepted(final Context context) {
        return TermsPrefs.load(context).hasAcceptedVersion();
    }

    /**
     * 利用規約の通知に同意しているかを判定する。
     *
     * @param context Contextインスタンス。
     * @return 同意済みバージョンが{@link #REACCEPT_VERSION}以上の場合はtrue、それ以外の場合はfalse。
     */
    public boolean hasAcceptedNotification(final Context context) {
        // Reads the accepted terms version, not the notification version, so any stored value of 1
        // or more returns true.
        return TermsPrefs.load(context).getAcceptedVersion() >= REACCEPT_VERSION;
    }

    /**
     * 最新の利用規約バージョンに対する同意状態を確認する。
     *
     * @param context Contextインスタンス。
     * @return 利用規約への同意状態を取得する{@link TermsState}フラグ。詳細は{@link #checkTerms(Context, int, int)}を参照。
     */
    public TermsState checkLatestTerms(final Context context) {
        return checkTerms(context, CURRENT_VERSION, NOTIFICATION_VERSION);
    }

    /**
     * 保存されている利用規約の同意バージョンを返す。
     *
     * @param context Contextインスタンス。
     * @return 利用規約の同意バージョン。
     */
    public int getTermsVersion(final Context context) {
        return TermsPrefs.load(context).getAcceptedVersion();
    }

    /**
     * 利用規約への同意状態を復元する。
     *
     * @param context Contextインスタンス。
     */
    public void restoreTermsAcceptance(final Context context) {
        // 旧フラグで同意済みとされている場合は、同意バージョンを保存し直す
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The legacy flag is read as false when absent. When it is true, version 1 is written over
        // whatever accepted version is already stored. Provided hasAcceptedVersion then reports
        // true, checkLatestTerms returns NeedReAccept, because 1 is below CURRENT_VERSION.
        if (defaultPrefs.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
            TermsPrefs.load(context).setAcceptedVersion(REACCEPT_VERSION);
        }
    }
}
