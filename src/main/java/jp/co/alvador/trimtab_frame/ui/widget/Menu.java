/*
 * Adds a sliding drawer menu on top of an activity, with a grid that shows function items, then
 * app items, taken from string arrays. create() appends an invisible full-screen view and the
 * inflated drawer to the activity's content, then setUp stores the activity and wires the drawer
 * and overlay listeners, and loadGrid fills the grid; loadGrid needs the activity that setUp
 * stores. "New" badges are booleans in a preference store, keyed by each item's resource string;
 * setUp seeds them, the static setters change them, and the adapter reads them each time a cell is
 * bound. onMenuItemSelected maps an item string to a dialog or an activity.
 */
package jp.co.alvador.trimtab_frame.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.activity.HowToUseActivity;
import jp.co.alvador.trimtab_frame.ui.activity.LineRecommendationActivity;
import jp.co.alvador.trimtab_frame.ui.activity.NoticeListActivity;
import jp.co.alvador.trimtab_frame.ui.activity.SimpleWebViewActivity;
import jp.co.alvador.trimtab_frame.ui.activity.ThemeSettingActivity;
import jp.co.alvador.trimtab_frame.util.RecommendUtils;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * メニューです
 * 
 */
public class Menu extends MultiDirectionSlidingDrawer {

	public static final int ITEM_SETTING = R.string.menu_item_setting;
	public static final int ITEM_CHARACTER_SETTING = R.string.menu_item_character_setting;
	public static final int ITEM_TERM = R.string.menu_item_term;
	public static final int ITEM_HELP = R.string.menu_item_help;
	public static final int ITEM_QUESTION = R.string.menu_item_question;
	public static final int ITEM_NOTICE = R.string.menu_item_notice;
	public static final int ITEM_RECOMMEND = R.string.menu_item_recommend;

	/**
	 * Passed to activity.showDialog, so the host activity's onCreateDialog must handle these ids.
	 */
	public static final int DIALOG_SETTINGS = 65535;
	public static final int DIALOG_TERM = 65534;

	private static final int GRID_COLUMNS = 3;

	private static final int ANIMATION_DURATION = 300;

	/**
	 * Name of the preference store that holds the per-item badge flags.
	 */
	private static final String NEW_BADGE_PREF = "menu_new";

	private static final String LOG_TAG = "Menu";

	/**
	 * Null until setUp runs, and every method that starts a dialog, tracks a screen or loads the
	 * grid depends on it.
	 */
	private Activity activity;

	SoundManager soundManager;

	ResourceHelper resources;

	static class MenuItemViewHolder {
		ImageView icon;
		private ImageView newBadge;
		private TextView label;

		private MenuItemViewHolder() {
		}
	}

	/**
	 * Lays out function items first, then blank padding cells, then app items, so the app items
	 * always begin on a new grid row.
	 */
	static class MenuAdapter extends BaseAdapter {

		private final String EMPTY_LABEL = "";
		private String[] functionItems;
		private String[] appItems;
		private Context context;
		private int padCount;

		private MenuAdapter(Context context, String[] functionItems, String[] appItems) {
			this.context = context;
			this.functionItems = functionItems;
			this.appItems = appItems;
			// With 7 function items, padCount is 3 - 1 = 2, so positions 0-6 are functions, 7-8
			// are blank and apps start at 9; with 6 items padCount is 3, which inserts a whole
			// blank row.
			padCount = GRID_COLUMNS - (functionItems.length % GRID_COLUMNS);
		}

		final boolean isFunctionPosition(int position) {
			return position < functionItems.length;
		}

		final boolean isAppPosition(int position) {
			// True for every position at or after functionItems.length + padCount, the first app
			// cell.
			return position > functionItems.length + padCount - 1;
		}

		@Override
		public int getCount() {
			return functionItems.length + appItems.length + padCount;
		}

		@Override
		public Object getItem(int position) {
			if (isFunctionPosition(position)) {
				return functionItems[position];
			} else if (isAppPosition(position)) {
				return appItems[position - (functionItems.length + padCount)];
			} else {
				// Padding cells return the empty label, which getView turns into a hidden row.
				return EMPTY_LABEL;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ResourceHelper helper = new ResourceHelper(context);

			View row = convertView;
			MenuItemViewHolder holder;

			// A newly inflated row caches its three child views in a holder stored as the row's
			// tag, so a recycled row skips the findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(helper.getLayoutId("menu_item"), null);

				int iconId = helper.getIdId("iv_menu_item_icon");
				int newId = helper.getIdId("iv_menu_item_new");
				int labelId = helper.getIdId("ftv_menu_item_label");

				holder = new MenuItemViewHolder();
				holder.icon = (ImageView) row.findViewById(iconId);
				holder.newBadge = (ImageView) row.findViewById(newId);
				holder.label = (TextView) row.findViewById(labelId);

				row.setTag(holder);
			} else {
				holder = (MenuItemViewHolder) row.getTag();
			}

			String name = getItem(position).toString();

			// Every branch sets the row's visibility, because a recycled row may still be GONE
			// from a blank or hidden cell it showed before.
			if (name.equals(EMPTY_LABEL)) {
				row.setVisibility(View.GONE);
			} else if (name.equals(context.getString(R.string.menu_item_recommend))
					&& !RecommendUtils.isAvailable(context)) {
				row.setVisibility(View.GONE);
			} else {
				helper.getDrawable("btn_menu_" + name);
				helper.getString("menu_label_" + name);
				// Icon and label are looked up by the item name, so an item named x needs a
				// drawable btn_menu_x and a string menu_label_x.
				Drawable drawable = helper.getDrawable("btn_menu_" + name);
				String label = helper.getString("menu_label_" + name);
				holder.icon.setImageDrawable(drawable);
				// The item name is kept on the icon as its tag, the same kind of string
				// onMenuItemSelected compares with the menu_item resources.
				holder.icon.setTag(name);
				holder.label.setText(label);

				// A missing key reads as false, so items that were never flagged show no badge.
				boolean hasNewIcon = PreferenceStore.open(context, NEW_BADGE_PREF).getBoolean(name, false);
				if (hasNewIcon) {
					holder.newBadge.setVisibility(View.VISIBLE);
				} else {
					holder.newBadge.setVisibility(View.GONE);
				}
				row.setVisibility(View.VISIBLE);
			}
			return row;
		}
	}

	public Menu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resources = new ResourceHelper(context);
	}

	public Menu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 引数のactivityに対してメニューを設定します。
	 */
	public static Menu create(Activity activity) {

		// イベントフックするためだけのからのViewを足す
		Context context = activity.getApplicationContext();
		View contentOverview = new View(context);
		// Added to the content before the menu, so it sits under the drawer; setUp gives it a
		// click listener and hands it to the drawer's open and close listeners.
		contentOverview.setVisibility(View.GONE);
		int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
		activity.addContentView(contentOverview, new ViewGroup.LayoutParams(matchParent, matchParent));

		ResourceHelper helper = new ResourceHelper(context);
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with no parent; the layout params passed to addContentView on the next line set
		// the full width and wrapped height.
		Menu menu = (Menu) inflater.inflate(helper.getLayoutId("menu"), null);
		activity.addContentView(menu, new ViewGroup.LayoutParams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT));

		// setUp must come before loadGrid, since loadGrid finds the grid through the activity that
		// setUp stores.
		menu.setUp(activity, contentOverview);

		menu.loadGrid();

		return menu;
	}

	private void setUp(Activity activity, View overview) {

		this.activity = activity;

		Context context = activity.getApplicationContext();

		// The badge is seeded only when its key is absent, so after clearNewBadge has stored false
		// the badge is not turned back on by a later create().
		if (!hasNewBadge(context, R.string.menu_item_recommend)) {
			setNewBadge(context, R.string.menu_item_recommend);
		}
		
		if (!hasNewBadge(context, R.string.menu_item_character_setting)) {
			setNewBadge(context, R.string.menu_item_character_setting);
		}

		// The arrow views are found through the activity, since the drawer is already part of its
		// content.
		final int drawerDownId = resources.getIdentifier("iv_menu_arrow_down", "id");
		final int drawerUpId = resources.getIdentifier("iv_menu_arrow_up", "id");

		ImageView drawerDownView = (ImageView) this.activity.findViewById(drawerDownId);
		ImageView drawerUpView = (ImageView) this.activity.findViewById(drawerUpId);

		// The open and close listeners receive the two arrow views in opposite order.
		setOnDrawerOpenListener(new MenuDrawerOpenListener(this, overview, drawerDownView, drawerUpView));
		setOnDrawerCloseListener(new MenuDrawerCloseListener(this, overview, drawerUpView, drawerDownView));
		overview.setOnClickListener(new MenuClickListener(this));
	}

	private void showSettingsDialog(Context c) {
		activity.showDialog(DIALOG_SETTINGS);
	}

	public static void setNewBadge(Context c, int id) {
		String key = c.getResources().getString(id);
		PreferenceStore.open(c, NEW_BADGE_PREF).putBooleanAndCommit(key, true);
	}

	/**
	 * Each branch compares the tag with a string resource for the current locale; a tag that
	 * matches none does nothing.
	 */
	void onMenuItemSelected(Context c, String tag) {
		if (tag.equals(c.getString(R.string.menu_item_setting))) {
			// setting
			showSettingsDialog(c);
		} else if (tag.equals(c.getString(R.string.menu_item_character_setting))) {
			// theme setting
			openThemeSettings(c);
		} else if (tag.equals(c.getString(R.string.menu_item_term))) {
			// term
			showTermDialog(c);
		} else if (tag.equals(c.getString(R.string.menu_item_help))) {
			// how to use the app
			openHowToUse(c);
		} else if (tag.equals(c.getString(R.string.menu_item_question))) {
			// questions and answer
			openQuestion(c);
		} else if (tag.equals(c.getString(R.string.menu_item_notice))) {
			// information
			openNotice(c);
		} else if (tag.equals(c.getString(R.string.menu_item_recommend))) {
			openRecommendation(c);
		}
	}

	private void openHowToUse(Context c) {
		Intent intent = HowToUseActivity.newMenuIntent(c);
		c.startActivity(intent);
	}

	/**
	 * Stores false instead of removing the key, so hasNewBadge still reports the item as seen.
	 */
	public static void clearNewBadge(Context c, int id) {
		String key = c.getResources().getString(id);
		PreferenceStore.open(c, NEW_BADGE_PREF).putBooleanAndCommit(key, false);
	}

	/**
	 * appName is formatted into a store details URL and opened with ACTION_VIEW; the start fails
	 * if no installed app handles that URL.
	 */
	void openAppPage(Context c, String appName) {
		String fmt = "https://play.google.com/store/apps/details?id=jp.co.alvador.%s_android&referrer=trimtab_menu";
		String uriStr = String.format(fmt, appName);
		Uri uri = Uri.parse(uriStr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		c.startActivity(intent);
	}

	private void showTermDialog(Context c) {
		activity.showDialog(DIALOG_TERM);
	}

	/**
	 * Checks only whether the key exists, not its value, so a badge that was cleared still counts
	 * as present.
	 */
	private boolean hasNewBadge(Context c, int id) {
		String key = c.getResources().getString(id);
		return PreferenceStore.open(c, NEW_BADGE_PREF).contains(key);
	}

	private void openQuestion(Context c) {
		// The help intent is built from the stored activity, not from the context argument.
		c.startActivity(SimpleWebViewActivity.createHelpIntent(activity));
	}

	private void openNotice(Context c) {
		Intent intent = new Intent(c, NoticeListActivity.class);
		c.startActivity(intent);
	}

	private void openRecommendation(Context c) {
		Intent intent = LineRecommendationActivity.newIntent(c);
		c.startActivity(intent);
	}

	private void openThemeSettings(Context c) {
		Intent intent = new Intent(c, ThemeSettingActivity.class);
		c.startActivity(intent);
	}

	final void trackMenuScreen() {
		// The cast requires that the activity's application object is this app's Application
		// class.
		Application application = (Application) activity.getApplication();
		application.getAnalyticsTracker().sendScreen(AnalyticsScreen.MENU);
	}

	final void trackHomeScreen() {
		Application application = (Application) activity.getApplication();
		application.getAnalyticsTracker().sendScreen(AnalyticsScreen.HOME);
	}

	/**
	 * Creates a new adapter each call, so badge flags and the recommend item's availability are
	 * read again when cells are bound.
	 */
	public void loadGrid() {
		String[] functionItems = resources.getStringArray("menu_functions");
		String[] appItems = resources.getStringArray("menu_apps");
		MenuAdapter adapter = new MenuAdapter(getContext(), functionItems, appItems);
		final int gridId = resources.getIdId("gv_menu");
		GridView gridView = (GridView) activity.findViewById(gridId);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new MenuItemClickListener(this));
	}

	/**
	 * Rebuilds the grid, so badges and the recommend item follow the stored state.
	 */
	public void refresh() {
		loadGrid();
	}

	public void setSoundManager(SoundManager manager) {
		soundManager = manager;
	}

	/**
	 * Both backgrounds come from drawable names held in the settings and are found inside the
	 * drawer itself, not through the activity.
	 */
	public void setTheme(AppSettings settings) {
		findViewById(resources.getIdId("menu_content")).setBackgroundResource(
				resources.getDrawableId(settings.getMenuBackground()));

		findViewById(resources.getIdId("menu_title")).setBackgroundResource(
				resources.getDrawableId(settings.getMenuTitleBackground()));
	}
}
