/*
 * Combines a map of app ratings into a whole-number score clamped to 50–150, and reads or writes a
 * stored score through ScorePrefs. calculate only computes and never persists; save stores
 * whatever int it is given without clamping, and get and isSaved read it back. The class keeps no
 * per-instance state, so every call works on what ScorePrefs.Companion.load returns for the given
 * context.
 */
package jp.co.alvador.trimtab_android.model;

import android.content.Context;

import jp.co.alvador.trimtab_android.entity.AppRating;
import jp.co.alvador.trimtab_android.prefs.ScorePrefs;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Score model class
 *
 */
public final class ScoreModel {

    public static final Companion Companion = new Companion();

    private static final ScoreModel sInstance = new ScoreModel();
    private static final int MIN_SCORE = 50;
    private static final int MAX_SCORE = 150;

    public ScoreModel() {
        // do nothing
    }

    /**
     * ScoreModel singleton instanceを取得する。
     *
     * @return ScoreModelのインスタンス
     */
    @NotNull
    public static ScoreModel getInstance() {
        return Companion.getInstance();
    }

    /**
     * SharedPreferencesから、スコアを取得する。
     *
     * @param context コンテキスト
     * @return 保存されているスコア。
     */
    public int get(@NotNull Context context) {
        return ScorePrefs.Companion.load(context).getPoint();
    }

    /**
     * 評価を集計し、50-150の範囲に丸めた数値を返す。
     *
     * @param appRatings 評価のマップ
     * @return 50-150の数値
     */
    public int calculate(@NotNull Map<String, AppRating> appRatings) {
        int sum = 0;
        int appCount = 0;
        int entryCount = 0;
        // Null ratings add nothing to sum or appCount, but they still count in entryCount, so they
        // raise the multiplier used below.
        for (AppRating rating : appRatings.values()) {
            if (rating != null) {
                sum += rating.getRatio();
                ++appCount;
            }
            ++entryCount;
        }
        int averageRatio = 0;
        if (appCount > 0) {
            averageRatio = sum / appCount;
        }
        // All of this is integer math truncating toward zero. Ratios 300 and 500 plus one null
        // entry give an average of 400, and (400*3-10000)/800+50 = -11+50 = 39, which is clamped
        // to 50. An average of 1000 over 20 entries gives 10000/800 = 12, so the score is 62. An
        // empty map gives 38, which is clamped to 50.
        int score = (averageRatio * entryCount - 10000) / 800 + 50;
        if (score < MIN_SCORE) {
            score = MIN_SCORE;
        }
        if (score > MAX_SCORE) {
            score = MAX_SCORE;
        }
        return score;
    }

    public void save(@NotNull Context context, int point) {
        ScorePrefs.Companion.load(context).setPoint(point);
    }

    /**
     * 保存されているスコアの存在確認。
     *
     * @param context コンテキスト
     * @return 存在していればtrue
     */
    public boolean isSaved(@NotNull Context context) {
        return ScorePrefs.Companion.load(context).hasPoint();
    }

    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public ScoreModel getSInstance() {
            return sInstance;
        }

        @NotNull
        public ScoreModel getInstance() {
            return getSInstance();
        }
    }
}
