/*
 * Lets the user pick a theme from a grid of AppSettings and applies it at once to the title bar,
 * window background and saved settings. The first pick across launches stores a flag and its time
 * in a private preferences file. recordThemeUsage later reads that time to report, once each, how
 * many days of use have passed. The current theme is checked in the grid only after the window
 * gains focus, when the grid cells have been laid out.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.AppVersion;

public class ThemeSettingActivity extends BaseActivity {
    static final String PREFS_NAME = "CHARACTER_SETTING_NAME";
    static final String HAS_CHANGED_THEME_KEY = "KEY_HAS_CHANGED_THEME";
    static final String FIRST_SELECTED_MILLIS_KEY = "KEY_FIRST_SELECTED_THEME_MILLIS";
    /**
     * Filled in with a day count from DURATION_DAYS; 7 gives "KEY_TRACKED_USE_DUARATION_7_DAYS".
     */
    static final String TRACKED_DURATION_KEY = "KEY_TRACKED_USE_DUARATION_%d_DAYS";
    static final String DURATION_KEY = "use_duaration_%d_days";
    /**
     * Milestones checked by recordThemeUsage, shortest first; the loop stops at the first one not
     * yet reached.
     */
    final int[] DURATION_DAYS = new int[] { 1, 3, 5, 7, 10, 14, 21, 31, 45, 60, 90 };

    private ResourceHelper themeHelper;
    View titleView;
    private boolean hasChangedTheme;

    /**
     * Finds the cell layout, name view and background by resource name through ResourceHelper, so
     * each theme's look comes from its AppSettings entry.
     */
    static class ThemeAdapter extends ArrayAdapter<AppSettings> {
        private final LayoutInflater inflater;

        public ThemeAdapter(Context context, List<AppSettings> list) {
            super(context, 0, list);
            this.inflater = LayoutInflater.from(context);
        }

        public static class ViewHolder {
            TextView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ResourceHelper themeHelper = new ResourceHelper(getContext());
            final ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(themeHelper.getIdentifier(
                        "menu_theme_select_cell", "layout"), null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(themeHelper.getIdId("tv_theme_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppSettings item = this.getItem(position);
            holder.nameView.setText(themeHelper.getString(item
                    .getNameKey()));
            convertView.setBackgroundResource(themeHelper.getDrawableId(
                    item.getCellBackgroundName()));
            return convertView;
        }
    }

    /**
     * 同じアイテムに対して複数回クリックが無視されるようにするリスナ。
     */
    static class CheckableClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Every grid child must implement Checkable; clicking an already checked cell does
            // nothing, otherwise all visible cells are unchecked before the clicked one is
            // checked.
            Checkable checkable = ((Checkable) view);
            if (!checkable.isChecked()) {
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((Checkable) parent.getChildAt(i)).setChecked(false);
                }
                checkable.setChecked(true);
            }
        }
    }

    private GridView getGridView() {
        return (GridView) this.findViewById(themeHelper.getIdId("gv_character_setting"));
    }

    private void selectCurrentTheme() {
        // Assumes theme ids start at 1 and follow grid order: id 3 checks child 2. getChildAt
        // counts only cells on screen, so that cell must be laid out and visible.
        int themeId = (int) AppSettings.getCurrent().getId();
        final GridView view = getGridView();
        ((Checkable) view.getChildAt(themeId - 1)).setChecked(true);
    }

    SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected void onThemeSelected(AdapterView<?> parent, View view,
            int position, long id) {
        mSoundManager.playRawResource("forward");

        AppSettings item = (AppSettings) parent
                .getItemAtPosition(position);
        final Context context = parent.getContext();
        AppVersion.update(context);
        // hasChangedTheme is read from preferences in onCreate, so the first-selection time is
        // written once across launches, not once per visit.
        if (!hasChangedTheme) {
            int themeId = (int) item.getId();
            hasChangedTheme = true;
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

            PreferenceStore store = PreferenceStore.open(context, PREFS_NAME);
            // Both values are written by the single commit that follows.
            store.putBoolean(HAS_CHANGED_THEME_KEY, true, false);
            store.putLong(FIRST_SELECTED_MILLIS_KEY, currentTimeMillis, false);
            store.commit();
        }

        titleView.setBackgroundResource(themeHelper.getDrawableId(item
                .getTitleBackgroundName()));
        this.getWindow().setBackgroundDrawableResource(themeHelper.getDrawableId(
                item.getBackgroundName()));

        // 実際にテーマを編集
        item.apply(context);

        ((Application) getApplication()).getAnalyticsTracker().trackTheme(item);
    }

    /**
     * 初めてテーマを選択した日時からの経過期間を確認し、<br>
     * 経過済みでまだ記録していない期間を短い順に記録済みにし、コールバックに通知する。<br>
     * 未経過の期間に達した時点で終了する。<br>
     *
     * @param currentTime
     *            現在時刻
     */
    void recordThemeUsage(Calendar currentTime, ThemeTrackingCallback callback) {
        SharedPreferences prefs = this.getPrefs();

        long firstSelectedMillis = prefs.getLong(FIRST_SELECTED_MILLIS_KEY, 0);

        SharedPreferences.Editor editor = prefs.edit();

        // Example: first pick at day 0 and now at day 4.5. Day 1 and day 3 are marked and reported
        // as "use_duaration_1_days" and "use_duaration_3_days", then day 5 is not yet passed and
        // the loop stops. Milestones already marked are skipped. With no stored time the start
        // defaults to 0, so every milestone counts as passed.
        for (int days : DURATION_DAYS) {
            String key = String.format(TRACKED_DURATION_KEY, days);
            if (prefs.getBoolean(key, false)) {
                continue;
            }

            Calendar aheadOfTarget = Calendar.getInstance();
            aheadOfTarget.setTimeInMillis(firstSelectedMillis);
            aheadOfTarget.add(Calendar.DATE, days);

            // A milestone counts only once the current time is strictly after first pick plus that
            // many days.
            if (!currentTime.after(aheadOfTarget)) {
                break;
            }

            editor.putBoolean(key, true);
            if (callback != null) {
                // The value reported is the name key of the theme current at call time, which may
                // differ from the first one picked.
                callback.onThemeTracked(String.format(DURATION_KEY, days),
                        AppSettings.getCurrent().getNameKey());
            }
        }

        // All new marks are saved in one commit, even when none were added.
        editor.commit();
    }

    interface ThemeTrackingCallback {
        void onThemeTracked(String key, String value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Context context = this.getApplicationContext();
        // themeHelper must be set before getGridView and the other resource lookups below.
        themeHelper = new ResourceHelper(context);
        // 設定中テーマを取得
        setTheme(themeHelper.getStyleId(AppSettings.getCurrent().getStyleName()));
        super.onCreate(savedInstanceState);

        // 画面
        setContentView(themeHelper.getIdentifier("menu_theme_setting", "layout"));
        GridView gridView = getGridView();
        ThemeAdapter adapter = new ThemeAdapter(this, AppSettings.getAll());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ThemeItemClickListener(this));

        titleView = this.findViewById(themeHelper.getIdId("ll_character_setting_title"));
        titleView.setBackgroundResource(themeHelper.getDrawableId(
                AppSettings.getCurrent().getTitleBackgroundName()));

        SharedPreferences prefs = this.getPrefs();
        hasChangedTheme = prefs.getBoolean(HAS_CHANGED_THEME_KEY, false);

        findViewById(
                themeHelper.getIdId(
                        "iv_character_setting_back")).setOnClickListener(
                new HomeClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application) getApplication()).getAnalyticsTracker().trackScreen(AnalyticsScreen.MENU_THEME);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cells exist only after layout, so checking the current theme waits for window focus.
        if (hasFocus) {
            selectCurrentTheme();
        }
    }
}
