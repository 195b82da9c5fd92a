/*
 * Walks the user through three help pages (character, task kill, uninstall) inside one activity,
 * replacing the whole content view at each step. The boolean extra set by createIntent or
 * createMenuIntent is required in onCreate. It decides whether each page reports the menu or the
 * help analytics tag of the current Page. Each show method assigns step first, because
 * setupCommonViews and currentHelpTag both read it. The first page is built on the first window
 * focus gain instead of in onCreate.
 */
package jp.co.alvador.trimtab_android.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;

public class HowToUseActivity extends BaseActivity {

    /**
     * Read from the required extra in onCreate; true makes currentHelpTag return menu tags instead
     * of help tags.
     */
    private boolean fromMenu;

    /**
     * Set once the first page has been built, so later focus gains do not reset the user back to
     * the character page.
     */
    private boolean pageShown;

    /**
     * Page currently on screen, read by currentHelpTag and setupCommonViews; starts as CHARACTER
     * in onCreate.
     */
    HowToUseActivity.Page step;

    /**
     * Each page carries two analytics tag ids, one used when launched from the menu and one when
     * launched as help.
     */
    enum Page {
        CHARACTER("MenuHelpCharacter", "HelpCharacter"),
        WORK("MenuHelpWork", "HelpWork"),
        DIET("MenuHelpDiet", "HelpDiet");

        /**
         * ヘルプ遷移時のタグID.
         */
        private final String helpTag;

        /**
         * メニュー起動時のタグID.
         */

        private final String menuTag;

        /**
         * The menu tag comes first and the help tag second, so WORK gets menu "MenuHelpWork" and
         * help "HelpWork"; swapping the arguments would swap every reported tag.
         */
        Page(String menuTagId, String helpTagId) {
            this.menuTag = menuTagId;
            this.helpTag = helpTagId;
        }

        /**
         * ヘルプタグを取得.
         */
        public final String getHelpTag() {
            return helpTag;
        }

        /**
         * メニュータグを取得.
         */
        public final String getMenuTag() {
            return menuTag;
        }
    }

    /**
     * オタスケとヘルプページを使い方ページを開始するためのインテント生成.
     *
     * @return Intent
     */
    public static final Intent createIntent(Context context) {
        // Always marks the launch as not from the menu, so pages report help tags.
        return createIntent(context, false);
    }

    /**
     * オタスケとヘルプページを使い方ページを開始するためのインテント生成.
     *
     * @return Intent
     */
    private static final Intent createIntent(Context context, boolean fromMenu) {
        Intent intent = new Intent(context, HowToUseActivity.class);
        // This key must match the one onCreate checks, or onCreate throws.
        intent.putExtra("jp.co.alvador.trimtab_android.activity.extra.IS_HELP_FROM_MENU", fromMenu);
        return intent;
    }

    /**
     * オタスケとメニューページから使い方ページを開始するためのインテント生成.
     *
     * @return Intent
     */
    public static final Intent createMenuIntent(Context context) {
        // Marks the launch as from the menu, so pages report menu tags.
        return createIntent(context, true);
    }



    /**
     * キャラクターページを表示.
     */
    final void showCharacterPage() {
        // Must precede setupCommonViews and currentHelpTag, which read step to pick the tag.
        step = HowToUseActivity.Page.CHARACTER;
        // setContentView replaces the view tree, so animations, tracked views and click listeners
        // are set up again on every visit.
        setContentView(R.layout.help_smartphone);

        startAnimation(R.drawable.mov_common_character_3, R.id.iv_help_character);

        setupCommonViews();

        // GA計測用のタグID
        final String tagId = currentHelpTag();
        // tagId was taken before the click, so "next" is reported under the tag of the page being
        // left, e.g. CHARACTER's tag even though showWorkPage has already changed step.
        findViewById(R.id.iv_help_smartphone_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkPage();
                AnalyticsTracker.trackEvent(tagId, "next");
            }
        });
    }

    /**
     * タスクキルのページを表示.
     */
    private void showWorkPage() {
        step = HowToUseActivity.Page.WORK;
        setContentView(R.layout.help_task_kill);

        startAnimation(R.drawable.mov_common_character_3, R.id.iv_help_character);
        startAnimation(R.drawable.mov_help_task_kill_smartphone, R.id.iv_help_smartphone);

        setupCommonViews();

        // GA計測用のタグID
        final String tagId = currentHelpTag();
        findViewById(R.id.iv_help_task_kill_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDietPage();
                AnalyticsTracker.trackEvent(tagId, "next");
            }
        });
        findViewById(R.id.iv_help_task_kill_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCharacterPage();
                AnalyticsTracker.trackEvent(tagId, "back");
            }
        });
    }

    /**
     * アンインストールのページを表示.
     */
    private void showDietPage() {
        step = HowToUseActivity.Page.DIET;
        setContentView(R.layout.help_uninstall);

        startAnimation(R.drawable.mov_common_character_3, R.id.iv_help_character);
        startAnimation(R.drawable.mov_help_uninstall_smartphone, R.id.iv_help_smartphone);

        setupCommonViews();

        // GA計測用のタグID
        final String tagId = currentHelpTag();
        findViewById(R.id.iv_help_uninstall_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last page's next button closes the activity and, unlike the other buttons,
                // sends no event.
                finish();
            }
        });
        findViewById(R.id.iv_help_uninstall_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkPage();
                AnalyticsTracker.trackEvent(tagId, "back");
            }
        });
    }

    /**
     * ヘルプ・メニュー共通のViewの設定をする(GA計測用).
     */
    final void setupCommonViews() {
        final String tagId = currentHelpTag();

        AnalyticsTracker.trackView(findViewById(R.id.iv_help_smartphone), tagId, "smartphone");
        AnalyticsTracker.trackView(findViewById(R.id.iv_help_arrow), tagId, "arrow");
        AnalyticsTracker.trackView(findViewById(R.id.iv_help_character), tagId, "character");
        AnalyticsTracker.trackView(findViewById(R.id.iv_help_comment), tagId, "comment");
        // The hand view is tracked only on the WORK and DIET pages.
        if (step != HowToUseActivity.Page.CHARACTER) {
            AnalyticsTracker.trackView(findViewById(R.id.iv_help_hand), tagId, "hand");
        }
    }

    /**
     * 現在表示中のヘルプTagを取得.
     *
     * @return ヘルプTag
     */
    final String currentHelpTag() {
        // Example: fromMenu true and step DIET gives "MenuHelpDiet"; fromMenu false gives
        // "HelpDiet".
        return fromMenu ? step.getMenuTag() : step.getHelpTag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // テーマを設定する
        setTheme(getCurrentTheme().getStyleId());
        // The theme is applied before super.onCreate so that it takes effect for this activity's
        // views.
        super.onCreate(savedInstanceState);

        // Gives currentHelpTag a valid page before the first page is shown.
        step = HowToUseActivity.Page.CHARACTER;

        // 起動元で処理を分ける。
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a missing extra means the activity was not started through
        // createIntent or createMenuIntent, and startup fails.
        if (bundle == null || !bundle.containsKey("jp.co.alvador.trimtab_android.activity.extra.IS_HELP_FROM_MENU")) {
            // 指定Extraがない場合、エラーを出す。
            throw new IllegalArgumentException();
        }
        // メニュータブからか判定
        fromMenu = bundle.getBoolean("jp.co.alvador.trimtab_android.activity.extra.IS_HELP_FROM_MENU");

        setKeyEventCallBack(new BackKeyListener(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pages are built on focus gain, not in onCreate. The character page is shown on the first
        // focus gain only, so later focus changes keep the current page.
        if (hasFocus == true && !pageShown) {
            pageShown = true;
            showCharacterPage();
        }
    }
}
