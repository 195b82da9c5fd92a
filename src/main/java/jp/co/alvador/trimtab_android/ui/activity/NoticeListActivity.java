/*
 * Lists notices from a content provider and opens the detail screen for a tapped row. onCreate
 * starts a NoticeQuery load and a NoticeFetchTask that shares the noticeStates map, and creates
 * the query handler. The handler's queryNotices queries by the stored terms domain in descending
 * noticed_at order, and its callbacks install the cursor adapter and toggle the progress bar and
 * empty text. Read state comes from AppUtil: a click marks the notice read, and bindView shows the
 * "new" badge only for ids that are not in the read set.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.query.BaseQueryHandler;
import jp.co.alvador.trimtab_android.query.QueryHelper;
import jp.co.alvador.trimtab_android.ui.base.BaseListActivity;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventCallback;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.provider.NoticesContentProvider;
import jp.co.alvador.trimtab_core.uri.UriBuilder;

/**
 * お知らせ表示画面クラスです。
 *
 */
public class NoticeListActivity extends BaseListActivity {
    private QueryHelper noticeLoader;

    NoticeListActivity.NoticeQueryHandler queryHandler;

    Map<Integer, Boolean> noticeStates;
    ProgressBar emptyProgressBar;
    TextView errorCommentView;

    /**
     * お知らせの日時文字列を指定パターンでフォーマットします。
     * @param record お知らせの日時
     * @param pattern SimpleDateFormatのパターン文字列
     * @return フォーマットされた日付
     */
    static String formatNoticedAt(final String record, final String pattern) {
        String date = record;
        // Strips a trailing dot with an optional six-digit fraction, then appends Z; for example
        // "...T10:20:30.123456" becomes "...T10:20:30Z". Any other fraction length is left in
        // place, the parse fails and an empty string is returned.
        date = date.replaceAll("\\.([0-9]{6}){0,1}$", "");
        date = date.replaceAll("$", "Z");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The stored value is read as UTC, while the second formatter uses the default time zone,
        // so the output is shown in the device's local time.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date basePubDate;
        try {
            basePubDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // 月の短縮形を英語表記にする。
        DateFormatSymbols symbols = new DateFormatSymbols();
        DateFormatSymbols defaultSymbols =  new DateFormatSymbols(Locale.ENGLISH);
        // Only the short month names are replaced with English ones; the other symbols keep the
        // default locale.
        symbols.setShortMonths(defaultSymbols.getShortMonths());

        formatter = new SimpleDateFormat(pattern, symbols);

        return formatter.format(basePubDate);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTheme(getCurrentTheme().getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_news_news);
        emptyProgressBar = (ProgressBar) findViewById(android.R.id.empty);
        errorCommentView = (TextView) findViewById(R.id.tv_news_error_comment);

        AppUtil.logIntent(getIntent());
        AppUtil.setUp();
        AppUtil.logDebug("TrimtabAndroid", "Setup start");

        // 非同期タスクと共有するためConcurrentHashMap
        noticeStates = new ConcurrentHashMap<Integer, Boolean>();
        // Key 0 starts as false before the map is handed to the fetch task; ConcurrentHashMap
        // allows the background task and the UI thread to update it together.
        noticeStates.put(0, false);

        Uri uri = NoticesContentProvider.getContentUri(getApplicationContext());
        // This initial load uses a fixed domain, whereas queryNotices filters by the domain of the
        // latest accepted terms.
        Uri queryUri = new UriBuilder(uri).setDomain("backend.example").build();

        noticeLoader = new NoticeQuery(this, this);
        noticeLoader.load(queryUri);
        queryHandler = new NoticeQueryHandler(NoticeListActivity.this);

        new NoticeFetchTask(this, noticeStates).execute();

        setKeyEventCallBack(new KeyEventCallback("MenuNotice"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both loaders are cancelled so that no callback reaches this activity after it is
        // destroyed.
        noticeLoader.cancel();
        queryHandler.cancel();
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view,
            final int position, final long id) {
        super.onListItemClick(listView, view, position, id);
        // The badge is hidden on the tapped row at once; markNoticeRead below keeps it hidden when
        // the row is bound again.
        view.findViewById(R.id.iv_news_new).setVisibility(View.GONE);

        final ResourceCursorAdapter cursorAdapter =
                (ResourceCursorAdapter) getListAdapter();
        // The event label counts from the bottom: with 10 rows, position 0 is sent as "10" and
        // position 9 as "1".
        AnalyticsTracker.trackEvent(
                "MenuNotice", String.valueOf(cursorAdapter.getCount() - position));
        final Cursor cursor = cursorAdapter.getCursor();

        // The adapter's cursor is moved to the clicked position before the notice id and content
        // path are read from it.
        cursor.moveToPosition(position);
        final String noticeId = cursor.getString(
                cursor.getColumnIndex("notice_id"));

        AppUtil.markNoticeRead(noticeId);

        String detailPath = cursor.getString(
                cursor.getColumnIndex("content_path"));
        Intent intent = NoticeDetailActivity.createIntent(this, detailPath);
        mSoundManager.play(R.raw.forward);
        startActivity(intent);
    }

    /**
     * お知らせ表示の非同期処理を行うクラスです。
     *
     */
    final class NoticeQueryHandler extends BaseQueryHandler {
        private final Context context;

        private NoticeListActivity activity;

        public NoticeQueryHandler(final Context context) {
            super(context.getContentResolver(), false);
            activity = NoticeListActivity.this;
            this.context = context;
        }

        final void queryNotices() {
            Context appContext = context;

            final String pref_key = "PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM";
            final String termDomain = Preferences.getString(pref_key, null);

            Uri uri = NoticesContentProvider.getContentUri(appContext);
            uri = new UriBuilder(uri).setDomain(termDomain).build();
            // Token 0 with no projection or selection, sorted newest first; results come back
            // through onLoaded and onLoadFinished.
            super.startQuery(0, null,
                    uri, null, null, null, "noticed_at DESC");
        }

        @Override
        public final void onLoaded(final Cursor cursor) {
            super.onLoaded(cursor);
            // The new adapter is given the loaded cursor and replaces any adapter set earlier.
            activity.setListAdapter(new NoticeCursorAdapter(
                            context, R.layout.menu_news_new, cursor, true));
        }

        @Override
        public final void onLoadFinished(final Cursor cursor) {
            super.onLoadFinished(cursor);
            // The progress bar is hidden once loading finishes; the error text is then shown only
            // when the cursor has no rows, using the "none" message.
            activity.emptyProgressBar.setVisibility(View.INVISIBLE);
            boolean isEmptyRecord = cursor.getCount() == 0;
            if (isEmptyRecord) {
                activity.errorCommentView.setText(R.string.menu_news_error_none);
                activity.errorCommentView.setVisibility(View.VISIBLE);
            } else {
                activity.errorCommentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * お知らせを表示するCursorAdapterクラス。
     *
     */
    static final class NoticeCursorAdapter extends ResourceCursorAdapter {
        public NoticeCursorAdapter(final Context context,
                final int layout, final Cursor c, final boolean autoRequery) {
            super(context, R.layout.menu_news_new, c, true);
        }

        @Override
        public final void bindView(final View view, final Context context, final Cursor cursor) {
            final TextView titleView = (TextView) view.findViewById(R.id.tv_news_title);
            final String title = cursor.getString(cursor.getColumnIndex("title"));
            titleView.setText(title);

            final String dateTime = cursor.getString(cursor.getColumnIndex("noticed_at"));
            final Resources res = context.getResources();
            // The display pattern comes from a string resource; an unparseable timestamp shows as
            // an empty date.
            final String date = NoticeListActivity.formatNoticedAt(dateTime, res.getString(R.string.noticed_at));
            final TextView dateView = (TextView) view.findViewById(R.id.tv_news_date);
            dateView.setText(date);

            final View imageNew = view.findViewById(R.id.iv_news_new);
            final String notceId = cursor.getString(cursor.getColumnIndex("notice_id"));
            // The read set is fetched again for each bound row, so a notice marked read on click
            // shows no badge on the next bind.
            if (!AppUtil.getReadNoticeIds().contains(notceId)) {
                imageNew.setVisibility(View.VISIBLE);
            } else {
                imageNew.setVisibility(View.GONE);
            }
        }
    }
}
