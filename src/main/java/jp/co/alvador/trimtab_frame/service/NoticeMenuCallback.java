/*
 * When a notice query returns at least one row, marks the notice menu as open in the default
 * shared preferences, adds every row's notice_id to the unread list, and stores the first row's ID
 * as the latest. It then shows a notification built from the first title and the row count, and
 * puts a new badge on the notice menu item. The service is stopped afterwards in every case, also
 * when no rows came back. Each helper that reads rows moves to the first row itself, so the
 * helpers do not depend on where an earlier helper left the cursor.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;
import jp.co.alvador.trimtab_frame.ui.widget.Menu;
import jp.co.alvador.trimtab_frame.util.NoticeStorage;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

class NoticeMenuCallback implements QueryCallback {
    final Context context;
    final NoticeNotificationService service;

    NoticeMenuCallback(NoticeNotificationService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        final int cnt = cursor.getCount();
        if (cnt > 0) {
            // お知らせメニューを表示状態にする
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            new PreferenceStore(pref).putBooleanAndCommit("PREFKEY_FLAG_MENU_OPEN",true);

            // お知らせが1つ以上あれば、最新を保存
            saveNoticeIds(cursor);

            // 最新を保存
            saveFirstNoticeId(cursor);

            // お知らせ通知
            showNotification(cursor);

            // お知らせメニュー表示
            Menu.setNewBadge(context, R.string.menu_item_notice);
        }

        // 必要なお知らせは取得できたので終了
        service.stopSelf();
    }

    /**
     * 取得した全てのお知らせのお知らせIDを保存する
     * @param cursor お知らせ情報カーソル
     */
    private void saveNoticeIds(Cursor cursor) {
        List<String> newNoticeIds = new ArrayList<>();
        cursor.moveToFirst();

        // Walks from the first row until it is past the last row, collecting one ID per row. For
        // example, three rows give a list of three IDs in cursor order, and the list is handed to
        // NoticeStorage in a single call.
        while (!cursor.isAfterLast()) {
            int noticeIdIdx = cursor.getColumnIndex("notice_id");
            String newNoticeId = cursor.getString(noticeIdIdx);
            newNoticeIds.add(newNoticeId);
            cursor.moveToNext();
        }
        NoticeStorage.addUnreadNoticeIds(context, newNoticeIds);
    }

    /**
     * 最新お知らせにお知らせIDを保存する
     * @param cursor お知らせのカーソル
     */
    private void saveFirstNoticeId(Cursor cursor) {
        cursor.moveToFirst();

        int noticeIdIdx = cursor.getColumnIndex("notice_id");
        String newNoticeId = cursor.getString(noticeIdIdx);
        NoticeStorage.setLatestNoticeId(context, newNoticeId);
    }

    /**
     * 通知を表示する
     * @param cursor お知らせ情報カーソル
     */
    private void showNotification(Cursor cursor) {
        String firstTitle = buildFirstTitle(cursor);
        String newsTitle = buildNewsTitle(cursor);
        NotificationManager.showNoticeNotification(context, newsTitle, firstTitle);
    }

    /**
     * 通知の新着タイトルの生成
     * @return お知らせ件数を埋め込んだタイトル
     */
    private String buildNewsTitle(Cursor cursor) {
        int count = cursor.getCount();
        // An empty cursor is rejected here. onCursorReady only calls this method when the count is
        // above zero, so this throw is not reached from there.
        if (count <= 0) {
            throw new IllegalArgumentException();
        }
        Context context = service.getApplicationContext();
        int titleId = new ResourceHelper(context).getIdentifier("notification_news_title", "string");
        // The resource string gets the total row count as its format argument. With 3 rows it is
        // formatted with 3.
        return String.format(service.getString(titleId), count);
    }

    /**
     * 通知の最新お知らせタイトルの生成
     * @return 最新のお知らせタイトル（複数件ある場合は残りのお知らせ件数を付加）
     */
    private String buildFirstTitle(Cursor cursor) {
        int count = cursor.getCount();
        if (count <= 0) {
            throw new IllegalArgumentException();
        }

        cursor.moveToFirst();
        StringBuilder sb = new StringBuilder();
        int titleIdx = cursor.getColumnIndex("title");
        sb.append(cursor.getString(titleIdx));

        // With several notices, the first title gets a suffix that counts the other notices. For 4
        // rows the suffix is formatted with 3, and a single row gives the title alone.
        if (count > 1) {
            Context context = service.getApplicationContext();
            int titleId = new ResourceHelper(context).getIdentifier("notification_news_title_others", "string");
            String secondNote = service.getString(titleId);
            sb.append(String.format(secondNote, count - 1));
        }
        return sb.toString();
    }

}
