/*
 * Lists notices newest first, marks the unread ones and opens the detail screen for a tapped
 * notice. On creation it clears notice notifications, starts a ContentLoader fetch against the
 * configured server, and loads read statuses into a shared map. It also sets the menu's new badge
 * while unread notices remain. NoticeAdapter binds the rows from a cursor, formatting each UTC
 * timestamp for display and checking the stored unread ids. A tap marks the notice read and clears
 * the badge once none is unread. The progress bar serves as the list's empty view until
 * onLoadFinished hides it and the error text reports an empty list or a network failure.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.provider.NoticesContentProvider;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.content.ContentLoader;
import jp.co.alvador.trimtab_frame.content.CursorQueryHelper;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.widget.Menu;
import jp.co.alvador.trimtab_frame.util.NoticeStorage;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public class NoticeListActivity extends BaseActivity {

    private static final String LOG_TAG = "NoticeListActivity";
    /**
     * Key under which setup stores false in readStatuses before the read statuses are loaded.
     */
    private static final int SETUP_KEY = 0;

    ResourceHelper resourceAccessor;
    NoticeQueryHandler listQueryHandler;
    ListView listView;
    private ContentLoader contentLoader;
    ProgressBar progressBar;
    TextView errorText;
    /**
     * Concurrent map created in setup and handed to the ReadStatusLoader built in
     * loadReadStatuses.
     */
    Map<Integer, Boolean> readStatuses;
    /** The server refused the notices: the stored ones are listed, or the network error when none. */
    boolean fetchFailed;

    /**
     * Binds each row's title, date and unread mark from the cursor columns title, noticed_at and
     * notice_id.
     */
    private static class NoticeAdapter extends ResourceCursorAdapter {
        ResourceHelper resourceAccessor;

        public NoticeAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
            super(context, layout, c, autoRequery);
            this.resourceAccessor = new ResourceHelper(context);
        }

        private void bindTitle(View view, Cursor cursor) {
            TextView title = (TextView) view.findViewById(resourceAccessor.getIdentifier("tv_news_title", "id"));
            title.setText(cursor.getString(cursor
                .getColumnIndex("title")));
        }

        /**
         * 日付を表す部分にデータをバインドする.
         */
        private void bindDate(View view, Cursor cursor, Context context) {
            // The display pattern comes from the noticed_at string resource.
            String dateFormat = context.getResources().getString(resourceAccessor.getIdentifier("noticed_at", "string"));
            String noticedAt = cursor.getString(cursor
                    .getColumnIndex("noticed_at"));
            noticedAt = formatNoticedAt(noticedAt, dateFormat);
            TextView date = (TextView)view.findViewById(resourceAccessor.getIdentifier("tv_news_date", "id"));
            date.setText(noticedAt);
        }

        /**
         * 既読かどうかの表示の制御. 1度アプリ内で確認されたもの以外は「未読」の表示を出す。
         */
        private void bindReadMark(View view, Cursor cursor) {
            View newMark = view.findViewById(resourceAccessor.getIdentifier("iv_news_new", "id"));
            String key = cursor.getString(cursor.getColumnIndex("notice_id"));
            // The unread set is read from NoticeStorage again for every bound row, so a notice
            // marked read in onItemClick loses its mark when the row is bound again.
            if (NoticeStorage.getUnreadNoticeIds(view.getContext()).contains(key)) {
                newMark.setVisibility(View.VISIBLE);
            } else {
                newMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            bindTitle(view, cursor);
            bindDate(view, cursor, context);
            bindReadMark(view, cursor);
        }
    }

    private void setup() {
        Logger.debug(LOG_TAG, "Setup start");

        this.readStatuses = new ConcurrentHashMap<Integer, Boolean>();
        this.readStatuses.put(SETUP_KEY, false);

        loadNoticeList();
    }

    final void onItemClick(ListView parent, View view, int pos, long id) {
        Context context = this.getApplicationContext();

        // Hides the row's mark at once, then moves the adapter's cursor to the tapped position to
        // read that row's notice_id and content_path.
        View newMark = view.findViewById(resourceAccessor.getIdentifier("iv_news_new", "id"));
        newMark.setVisibility(View.GONE);

        Cursor cursor = ((ResourceCursorAdapter) listView.getAdapter()).getCursor();
        cursor.moveToPosition(pos);

        String key = cursor.getString(cursor
                .getColumnIndex("notice_id"));
        NoticeStorage.markNoticeRead(context, key);

        // The badge is cleared only when this was the last unread notice.
        if (!NoticeStorage.hasUnreadNotices(context)) {
            Menu.clearNewBadge(context, R.string.menu_item_notice);
        }

        String path = cursor.getString(cursor
                .getColumnIndex("content_path"));
        Intent intent = NoticeDetailActivity.createIntent(this, path);

        // Play Sound
        mSoundManager.playRawResource("forward");

        this.startActivity(intent);
    }

    private void loadNoticeList() {
        Uri uri = NoticesContentProvider.getContentUri(this.getApplicationContext());

        // The provider takes no path beyond "notices": the server to fetch from is its domain.
        Uri fullUri = new UriBuilder(uri).setDomain(AppConfig.SERVER_HOST).build();

        // The loader is kept in a field so onDestroy can cancel it.
        contentLoader = new NoticeLoader(this, this);
        contentLoader.load(fullUri);
    }

    private void loadReadStatuses() {
        ReadStatusLoader loader = new ReadStatusLoader(this, this.readStatuses);
        loader.execute();
    }

    /**
     * Strips a trailing '.' followed by exactly six digits (or a bare trailing '.'), appends 'Z'
     * and parses the result as UTC. Seconds followed by '.123456' thus end in 'Z'. Three fraction
     * digits are kept instead, the parse then fails and an empty string is returned.
     */
    static String formatNoticedAt(String noticedAt, String dateFormat) {
        noticedAt = noticedAt.replaceAll("\\.([0-9]{6}){0,1}$", "")
                        .replaceAll("$", "Z");

        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = sdf.parse(noticedAt);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Output uses the given pattern in the device's default time zone and locale, but with
        // English short month names, so MMM always prints Jan through Dec.
        DateFormatSymbols symbols = new DateFormatSymbols();
        symbols.setShortMonths(new DateFormatSymbols(Locale.ENGLISH)
                    .getShortMonths());
        sdf = new SimpleDateFormat(dateFormat, symbols);

        return sdf.format(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = this.getApplicationContext();

        this.resourceAccessor = new ResourceHelper(context);

        // The theme must be set before super.onCreate to apply to the views inflated below.
        this.setTheme(resourceAccessor.getThemeId(AppSettings.getInstance().getThemeColor()));

        super.onCreate(savedInstanceState);

        this.setContentView(resourceAccessor.getIdentifier("menu_news_news", "layout"));

        // The android.R.id.empty progress bar is the list's empty view, so it shows until the
        // adapter supplies rows.
        this.progressBar = (ProgressBar) this.findViewById(android.R.id.empty);
        this.errorText = (TextView) this.findViewById(resourceAccessor.getIdentifier("tv_news_error_comment", "id"));

        this.listView = (ListView) findViewById(android.R.id.list);
        this.listView.setEmptyView(this.progressBar);
        this.listView.setOnItemClickListener(new ItemClickListener(this));

        // Clears the notice flag when the launch came from a notification, then cancels the notice
        // notification.
        NotificationManager.clearNoticeFlagIfFromNotification(context, this.getIntent());

        NotificationManager.cancelNoticeNotification(context);

        // setup runs before listQueryHandler exists and starts only the ContentLoader fetch;
        // loadReadStatuses then fills the map that setup created.
        setup();

        this.listQueryHandler = new NoticeQueryHandler(this);
        loadReadStatuses();

        if (NoticeStorage.hasUnreadNotices(context)) {
            Menu.setNewBadge(context, R.string.menu_item_notice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the fetch started in setup and the handler's query.
        this.contentLoader.cancel();
        this.listQueryHandler.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((Application) this.getApplication()).getAnalyticsTracker()
            .sendScreenView(AnalyticsScreen.MENU_NOTICES);
    }

    class NoticeQueryHandler extends CursorQueryHelper {
        private final Context context;

        public NoticeQueryHandler(Context context) {
            super(context.getContentResolver(), false);
            this.context = context;
        }

        /**
         * Unlike loadNoticeList, this uses the accepted-term domain rather than
         * AppConfig.SERVER_HOST, ordered by noticed_at descending.
         */
        void startNoticeQuery() {
            Uri uri = NoticesContentProvider.getContentUri(this.context);
            uri = new UriBuilder(uri).setDomain(TermsHelper.getAcceptedTermDomain(this.context)).build();

            String orderBy = "noticed_at DESC";

            super.startQuery(0, null, uri, null, null, null, orderBy);
        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
            super.onCursorLoaded(cursor);

            // With autoRequery true, the adapter requeries when the cursor's content changes.
            NoticeAdapter adapter = new NoticeAdapter(context, resourceAccessor.getIdentifier("menu_news_new", "layout"), cursor, true);

            listView.setAdapter(adapter);
        }

        @Override
        public void onLoadFinished(Cursor cursor) {
            super.onLoadFinished(cursor);

            progressBar.setVisibility(View.INVISIBLE);

            // An empty list shows the no-notices text. When the fetch also failed, the network
            // text replaces it, so the network message appears only when nothing is stored.
            boolean isEmpty = cursor.getCount() == 0;
            if ((isEmpty)) {
                errorText.setText(resourceAccessor.getIdentifier("menu_news_error_none", "string"));
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.INVISIBLE);
            }
            if (fetchFailed && isEmpty) {
                errorText.setText(resourceAccessor.getIdentifier("menu_news_error_network", "string"));
                errorText.setVisibility(View.VISIBLE);
            }
        }

    }
}
