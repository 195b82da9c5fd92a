/*
 * Lets the user pick a Theme from a grid and applies it at once to the title and window
 * background. The theme name is saved to the preference that getCurrentTheme reads. The adapter
 * lists every Theme constant in declaration order, so a cell's position equals its theme's
 * ordinal; onWindowFocusChanged relies on this to re-check the current cell. The first selection
 * sends a first_selected event and records its time in a private SharedPreferences file. Each
 * later selection sends one event for every usage milestone that has passed and was not yet
 * reported. ScoreTracker also offers a static score calculation over a cursor's point column.
 */
package jp.co.alvador.trimtab_android.ui.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.Theme;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.keyevent.AnalyticsKeyEventCallback;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;

/**
 * キャラクター設定画面の Activity。
 *
 */
public class CharacterSettingActivity extends BaseActivity {
	/**
	 * Loaded from the private preferences in onCreate; it becomes true after the first selection
	 * and is saved there.
	 */
	private boolean mHasChangedTheme;

    /** 利用継続日数をトラッキングするための日数の配列 */
	private int[] mTrackedUseDays = new int[] { 1, 3, 5, 7, 10, 14, 21, 31, 45, 60, 90 };

    /** タイトル部分のビュー。 */
	private View mTitleView;

	private GridView getGridView() {
		return (GridView) findViewById(R.id.gv_character_setting);
	}

	/**
	 * スコア計算とイベント送信を行うクラス
	 */
	public static class ScoreTracker {

		ScoreTracker(CharacterSettingActivity a) {
		}

		/**
		 * Maps the average point to the range 50 to 150. A null or empty cursor gives 50, and rows
		 * whose point is null are skipped. Null rows still count in perfectValue, so they are
		 * effectively filled with the average. For example, with 4 rows of points 12000, 14000,
		 * null and null, the average is 13000 and perfectValue is 4, giving (52000 - 10000) / 800
		 * + 50 = 102.5.
		 */
		public static float computeScore(Cursor cursor) {
			if (cursor == null || cursor.getCount() == 0) {
				return 50f;
			} else {
				List<Integer> list = new ArrayList<Integer>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int column = cursor.getColumnIndex("point");
					if (!cursor.isNull(column)) {
						list.add(cursor.getInt(column));
					}
					cursor.moveToNext();
				}
				// 全体の点数
				int sum = 0;
				int size = list.size();
				// 点数の全体数が0なら除算ができないので
				if (size == 0) {
					// Thrown when every row has a null point, which would otherwise divide by
					// zero.
					throw new IllegalArgumentException("all charts have invalid point.");
				}
				// 点数の全体数が0より大きい前提でsumを求める
				for (int i : list) {
					sum += i;
				}
				int perfectValue = cursor.getCount();
				double adjuster =  (double)sum / size;
				if (!(size <= 0 || perfectValue <= 0 || size > perfectValue)) {
					// Example: with 4 rows averaging 12000, (48000 - 10000) / 800 + 50 gives 97.5.
					// The int cast truncates the product before the subtraction.
					float score = ((int) (perfectValue * adjuster) - 10000f) / 800f + 50f;
					// 50点から150点の範囲に収める
					if (score < 50f) {
						score = 50f;
					} else if (150f < score) {
						score = 150f;
					}
					return score;
				} else {
					throw new IllegalArgumentException();
				}
			}
		}

		public void trackEvent(String category, String action) {
			AnalyticsTracker.trackEvent(category, action);
		}

	}

	protected final void selectTheme(AdapterView<?> parent, int position) {
		mSoundManager.play(R.raw.forward);
		ScoreTracker scoreTracker;
		Theme selectedTheme = (Theme) parent.getItemAtPosition(position);

		String previousTheme = AppUtil.getTrackingLabel(Application.getInstance());
		if (mHasChangedTheme) {
			scoreTracker = new ScoreTracker(this);
			Calendar current = Calendar.getInstance();

            // TODO: トラッキングのステップ毎にトラッキングしたかどうかチェックする。
			SharedPreferences prefs = this.getSharedPreferences("CHARACTER_SETTING_NAME", MODE_PRIVATE);
			// 0 is the fallback when no first-selection time was stored.
			long time = prefs.getLong("KEY_FIRST_SELECTED_THEME_MILLIS", 0);
			// 初めてテーマを変更したcalendarと現在のcalendarの差を比較する
			SharedPreferences.Editor editor = prefs.edit();
			// Milestones that have already been reported are skipped. Each unreported milestone
			// whose date has passed is flagged and tracked, and the first one not yet reached ends
			// the loop. For example, if the first selection was 10.5 days ago, days 1, 3, 5, 7 and
			// 10 are handled and 14 stops the loop.
			for(int duaration : mTrackedUseDays) {
				String key = String.format("KEY_TRACKED_USE_DUARATION_%d_DAYS", duaration);
				if (prefs.getBoolean(key, false) == false) {
					Calendar firstSelected = Calendar.getInstance();
					firstSelected.setTimeInMillis(time);
					firstSelected.add(Calendar.DATE, duaration);
					// Uses after, not on-or-after, so the milestone fires only once the full
					// number of days has elapsed since the first selection.
					if (current.after(firstSelected)) { // 日数を超えたらtrue
						editor.putBoolean(key, true);
						scoreTracker.trackEvent("MenuCharacterSetting",  String.format("use_duaration_%d_days", duaration));
					} else {
						break;
					}
				}
			}
			// All the flags set in the loop are written together here.
			editor.commit();
		} else {
			// テーマ未設定であるため、初回選択状態とする
			AnalyticsTracker.trackEvent("MenuCharacterSetting", "first_selected", previousTheme, selectedTheme.ordinal());
			// Persisted with the time below, so every later selection, even after a restart, takes
			// the milestone branch.
			mHasChangedTheme = true;
			Calendar cal = Calendar.getInstance();
			long time = cal.getTimeInMillis();
			SharedPreferences prefs = this.getSharedPreferences("CHARACTER_SETTING_NAME", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("KEY_HAS_CHANGED_THEME", mHasChangedTheme);
			editor.putLong("KEY_FIRST_SELECTED_THEME_MILLIS", time);
			editor.commit();
		}

		// This event is sent on every selection, whichever branch ran above.
		AnalyticsTracker.trackEvent("MenuCharacterSetting", "select_theme");

		mTitleView.setBackgroundResource(selectedTheme.getTitleImageId());
		getWindow().setBackgroundDrawableResource(selectedTheme.getBackgroundResourceId());
		// The saved name is what getCurrentTheme returns from now on.
		Preferences.putString("PREFKEY_VALUE_THEME_NAME", selectedTheme.name());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The style must be applied before super.onCreate and setContentView so that the window
		// and views are created with it.
		setTheme(getCurrentTheme().getStyleId());
		super.onCreate(savedInstanceState);
		// アナリティクスの画面別送信処理
		AppUtil.trackScreen(getClass().getSimpleName(), this);

		setContentView(R.layout.menu_character_setting);

		GridView gridView = getGridView();
		gridView.setAdapter(new ThemeAdapter(this, Theme.values()));
		gridView.setOnItemClickListener(new ThemeClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The superclass updates the check marks first, then the theme is applied.
				super.onItemClick(parent, view, position, id);
				selectTheme(parent, position);
			}
		});

		setKeyEventCallBack(new AnalyticsKeyEventCallback("MenuCharacterSetting"));

		mTitleView = findViewById(R.id.ll_character_setting_title);
		mTitleView.setBackgroundResource(getCurrentTheme().getTitleImageId());
		final SharedPreferences prefs = getSharedPreferences("CHARACTER_SETTING_NAME", MODE_PRIVATE);
		mHasChangedTheme = prefs.getBoolean("KEY_HAS_CHANGED_THEME", false);
		findViewById(R.id.iv_character_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Theme theme = getCurrentTheme();
			int index = theme.ordinal();
			// getChildAt indexes the grid's visible children, so the ordinal matches the child
			// index only while the first cell is on screen.
			Checkable checkable = (Checkable)getGridView().getChildAt(index);
			checkable.setChecked(true);
		}
	}

	/**
	 * テーマを選択できるアダプタ
	 */
	static final class ThemeAdapter extends ArrayAdapter<Theme> {

		private final LayoutInflater mInflater;

		public ThemeAdapter(Context context, Theme[] themes) {
			super(context, 0, themes);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ThemeViewHolder holder;
			if (convertView == null) {
				// Inflates a new cell only when there is no recycled view; a recycled view reuses
				// the holder stored in its tag.
				convertView = mInflater.inflate(R.layout.menu_theme_select_cell, null);
				holder = new ThemeViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_theme_name);
				convertView.setTag(holder);
			} else {
				holder = (ThemeViewHolder) convertView.getTag();
			}
			Theme theme = getItem(position);
			holder.nameView.setText(theme.getThemeNameId());
			// The cell background shows the theme's sample image, and the text above shows its
			// name.
			convertView.setBackgroundResource(theme.getSampleImageId());
			return convertView;
		}

        /**
         * テーマのセルのビューホルダー
         */
		public static final class ThemeViewHolder {
			TextView nameView;
		}

	}

    /**
     * テーマを選択する際にグリッドがタップされたときの挙動。
     */
    static class ThemeClickListener implements AdapterView.OnItemClickListener {
        /**
         * タップ後に呼ばれる。
         * 選択されていたグリッドをすべて未選択状態とし、選ばれたものの選択フラグを ON にする。
         */
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Checkable checkable = (Checkable)view;
			// Tapping a cell that is already checked changes nothing. Otherwise every visible cell
			// is unchecked before the tapped one is checked, leaving exactly one cell checked.
			if (checkable.isChecked() == false) {
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					((Checkable)parent.getChildAt(i)).setChecked(false);
				}
				checkable.setChecked(true);
			}
		}

    }
}
