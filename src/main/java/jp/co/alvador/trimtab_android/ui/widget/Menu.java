/*
 * A sliding drawer menu that create() attaches to an activity. It adds a hidden full-screen
 * overlay view and the inflated menu, connects the open and close listeners to the overlay and
 * arrow images, then fills the recommended-app grid. onMenuItemSelected compares the selected tag
 * with string resources and opens a dialog or an activity, playing a sound and logging an
 * analytics event. "New" badges come from the unread notices and from the clicked-element set,
 * stored as JSON in preferences. activity is set only by create, and soundManager only by
 * setSoundManager, so each must be set before the methods that use it.
 */
package jp.co.alvador.trimtab_android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Set;
import java.util.TreeSet;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.NonObfuscation;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.Theme;
import jp.co.alvador.trimtab_android.ui.activity.LineRecommendationActivity;
import jp.co.alvador.trimtab_android.ui.activity.NoticeListActivity;
import jp.co.alvador.trimtab_android.ui.activity.QuestionActivity;
import jp.co.alvador.trimtab_android.ui.custom.CharacterSettingActivity;
import jp.co.alvador.trimtab_android.ui.custom.HowToUseActivity;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_android.util.SoundManager;

public class Menu extends MultiDirectionSlidingDrawer {

    // 新着メニューの記憶のキー
    private static final String PREFKEY_SET_CLICKED_MENU = "PREFKEY_SET_CLICKED_MENU";

    /**
     * The constructor's context, used for resources, inflation and starting activities.
     */
    private Context context;

    /**
     * Assigned only in create; populateAppGrid and updateNewBadges look up views through it.
     */
    private Activity activity;

    /**
     * Null until setSoundManager is called, and onMenuItemSelected calls play on it
     * unconditionally.
     */
    SoundManager soundManager;

    public Menu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Menu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.0 gives 10.5,
     * then 10; at density 1.5 it gives 8.0, then 8.
     */
    private int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)((dp * scale) + 0.5f);
    }

    public static Menu create(Activity activity) {
        // The overlay is added before the menu, so it lies below the menu in content order while
        // covering the whole screen; its clicks go to MenuClickListener.
        final View overray = new View(activity);
        overray.setVisibility(View.GONE);
        activity.addContentView(overray, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Inflated without a parent; addContentView supplies the layout params.
        Menu menu = (Menu)activity.getLayoutInflater().inflate(R.layout.menu, null);
        activity.addContentView(menu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must be set before populateAppGrid, which reads views through activity.
        menu.activity = activity;

        // arrow
        ImageView arrowDown = (ImageView)menu.activity.findViewById(R.id.iv_menu_arrow_down);
        ImageView arrowUp = (ImageView)menu.activity.findViewById(R.id.iv_menu_arrow_up);
        
        // The open listener receives the arrows as (down, up) and the close listener as (up,
        // down).
        menu.setOnDrawerOpenListener(new MenuOpenListener(menu,
                overray, arrowDown, arrowUp));
        menu.setOnDrawerCloseListener(new MenuCloseListener(menu,
                overray, arrowUp, arrowDown));
        overray.setOnClickListener(new MenuClickListener(menu));

        menu.populateAppGrid();

        return menu;
    }

    public static void openStorePage(Context context, String githubName) {
        // Example: "calculator_ojisan" gives the package "jp.co.alvador.calculator_ojisan_android".
        final String packageName = "jp.co.alvador." + githubName + "_android";

        // Adds a fixed referrer parameter that marks the visit as coming from this menu.
        final Uri uri = Uri.parse(String.format(
                "https://play.google.com/store/apps/details?id=%s&referrer=trimtab_menu", packageName));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);

        // Logged only after startActivity returns; if no app handles the view intent,
        // startActivity throws ActivityNotFoundException and no event is sent.
        AnalyticsTracker.trackEvent("Menu", githubName);
    }

    /**
     * おすすめアプリのセットアップ.
     */
    private void populateAppGrid() {
        // おすすめの表示・非表示を制御
        final View recommendView = activity.findViewById(R.id.ll_menu_recommend);
        if (AppUtil.shouldShowRecommend() == true) {
            recommendView.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE keeps the recommendation block's space in the layout, unlike GONE.
            recommendView.setVisibility(View.INVISIBLE);
        }
        updateNewBadges();

        final int columns = 3;

        final TableLayout table_layout = (TableLayout)findViewById(R.id.menu_content);
        final LayoutInflater inflater
                = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each name needs resources named btn_menu_<name> (drawable), <name> (string) and
        // tag_menu_<name> (string). getIdentifier returns 0 for a missing one, and getString(0)
        // then throws Resources.NotFoundException.
        final String apps = "light_ojisan,calculator_ojisan";
        final String[] app = apps.split(",");

        final Resources res = context.getResources();

        // 要素をつめこむ
        table_layout.setStretchAllColumns(true);
        // Rounds up: 2 apps with 3 columns gives (2 + 2) / 3 = 1 row, and 4 apps would give 2.
        final int rows = (app.length + (columns - 1)) / columns;
        for (int y = 0; y < rows; y++) {
            final TableRow row = new TableRow(context);
            row.setPadding(0, dpToPx(5), 0, dpToPx(10));
            for (int x = 0; x < columns; x++) {
                // Cell index is x + y * columns; with 2 apps, cell x=2 of row 0 is index 2, past
                // the end, so it gets an empty placeholder and every row keeps 3 cells.
                if (x + y * columns < app.length) {
                    // アイコンと文字列の定義
                    final String name = app[x + y * columns];
                    final int icon_id = res.getIdentifier("btn_menu_" + name, "drawable",
                            context.getPackageName());
                    final int name_id = res.getIdentifier(name, "string", context.getPackageName());
                    final int tag_id = res.getIdentifier("tag_menu_" + name, "string",
                            context.getPackageName());
                    final LinearLayout ll = (LinearLayout)inflater.inflate(
                            R.layout.menu_app, null);
                    // The cell is tagged with the string value of tag_menu_<name>.
                    ll.setTag(res.getString(tag_id));
                    ImageView iv = (ImageView)ll.findViewById(R.id.iv_menu_icon);
                    TextView tv = (TextView)ll.findViewById(R.id.tv_menu_title);
                    iv.setImageResource(icon_id);
                    tv.setText(name_id);
                    // アイコンを加える
                    row.addView(ll);
                } else {
                    // 空欄を加える
                    View empty = inflater.inflate(
                            R.layout.menu_empty, null);
                    row.addView(empty);
                }
            }
            table_layout.addView(row);
        }
    }

    /**
     * Viewツリーを走査してNewマークを出し分ける.
     */
    public final void updateNewBadges() {
        // ニュースNew
        final View vNews = activity.findViewById(R.id.iv_menu_news_new);
        // The news badge shows whenever there is at least one unread notice.
        if (AppUtil.getUnreadNotices().isEmpty()) {
            vNews.setVisibility(View.GONE);
        } else {
            vNews.setVisibility(View.VISIBLE);
        }

        // 新着メニューをロードする。
        final Set<MenuElements> clickedSet = MenuElements.getClickedSet();

        // おすすめNew
        final View vRecommend = activity.findViewById(R.id.iv_menu_recommend_new);
        // The recommend badge shows only until the item is clicked once, and only while
        // recommendations are shown at all.
        if (!clickedSet.contains(MenuElements.RECOMMEND) && AppUtil.shouldShowRecommend()) {
            vRecommend.setVisibility(View.VISIBLE);
        } else {
            vRecommend.setVisibility(View.GONE);
        }

        // キャラクター設定New
        final View vCharacterSetting = activity.findViewById(R.id.iv_menu_character_setting_new);
        // The character-setting badge shows until that item has been clicked once.
        if (!clickedSet.contains(MenuElements.CHARACTER_SETTING)) {
            vCharacterSetting.setVisibility(View.VISIBLE);
        } else {
            vCharacterSetting.setVisibility(View.GONE);
        }
    }

    /**
     * メニュー項目選択時の処理.
     * @param context コンテキスト
     * @param tag 選択項目のタグ
     */
    public final void onMenuItemSelected(Context context, String tag) {
        Resources res = context.getResources();
        // The tag is compared against each string resource in turn; a tag matching none of them
        // does nothing.
        if (tag.equals(res.getString(R.string.tag_menu_settings))) {
            AnalyticsTracker.trackEvent("Menu", "setting");
            soundManager.play(R.raw.forward);
            activity.showDialog(65535);

        } else if (tag.equals(res.getString(R.string.tag_menu_term))) {
            AnalyticsTracker.trackEvent("Menu", "term");
            soundManager.play(R.raw.forward);
            activity.showDialog(65534);

        } else if (tag.equals(res.getString(R.string.tag_menu_how_to_use))) {
            AnalyticsTracker.trackEvent("Menu", "help");
            soundManager.play(R.raw.forward);
            // The menu variant makes the help pages report their menu analytics tags.
            Intent intent = HowToUseActivity.createMenuIntent(this.context);
            this.context.startActivity(intent);

        } else if (tag.equals(res.getString(R.string.tag_menu_help))) {
            AnalyticsTracker.trackEvent("Menu", "question");
            soundManager.play(R.raw.forward);
            Intent intent = new Intent(this.context, QuestionActivity.class);
            this.context.startActivity(intent);

        } else if (tag.equals(res.getString(R.string.tag_menu_news))) {
            AnalyticsTracker.trackEvent("Menu", "notice");
            soundManager.play(R.raw.forward);
            // The intent names its target through the application context but is started from this
            // menu's context.
            this.context.startActivity(new Intent(Application.getContext(),
                    NoticeListActivity.class));

        } else if (tag.equals(res.getString(R.string.tag_menu_recommend))) {
            AnalyticsTracker.trackEvent("Menu", "recommend");
            soundManager.play(R.raw.forward);
            this.context.startActivity(LineRecommendationActivity.createIntent(this.context));
            // The click is recorded before the badges are refreshed, so the recommend badge
            // disappears immediately.
            MenuElements.RECOMMEND.recordClickedInfo();
            updateNewBadges();

        } else if (tag.equals(res.getString(R.string.tag_menu_character_setting))) {
            AnalyticsTracker.trackEvent("Menu", "character_setting");
            soundManager.play(R.raw.forward);
            MenuElements.CHARACTER_SETTING.recordClickedInfo();
            updateNewBadges();
            this.context.startActivity(new Intent(Application.getContext(),
                    CharacterSettingActivity.class));
        }
    }

    /**
     * Menu items whose first click clears a "New" badge; Gson stores them in preferences by
     * constant name.
     */
    enum MenuElements implements NonObfuscation {
        RECOMMEND,
        CHARACTER_SETTING;

        /**
         * クリックされた事のある要素を取得する.
         * @return Set<MenuElements>
         */
        static Set<MenuElements> getClickedSet() {
            Set<MenuElements> clickedSet;
            // Each call builds a fresh set: parsed from the stored JSON when the key exists,
            // otherwise an empty TreeSet.
            if (Preferences.hasKey(Menu.PREFKEY_SET_CLICKED_MENU)) {
                String jsonData = Preferences.getString(Menu.PREFKEY_SET_CLICKED_MENU, null);
                Type listType = new ClickedSetTypeToken().getType();
                clickedSet = new Gson().fromJson(jsonData, listType);
            } else {
                clickedSet = new TreeSet<MenuElements>();
            }
            return clickedSet;
        }

        /**
         * クリックした情報を記録する.
         */
        final void recordClickedInfo() {
            Set<MenuElements> clickedSet = getClickedSet();
            // The whole set is read, extended and written back; adding an element that is already
            // present leaves the stored set unchanged.
            clickedSet.add(this);

            // 保存する。
            Preferences.putString(PREFKEY_SET_CLICKED_MENU, new Gson().toJson(clickedSet));
        }

    }

    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /**
     * Looks the views up inside this menu rather than through the activity, so it works before
     * create has set activity.
     */
    public void setTheme(final Theme currentTheme) {
        // メニューのコンテンツ部分
        findViewById(R.id.menu_content)
                .setBackgroundResource(currentTheme.getMenuContentImageId());

        // メニューの上部のボタン
        findViewById(R.id.menu_title)
                .setBackgroundResource(currentTheme.getTitleImageId());
    }
}
