/*
 * When the query returns at least one row, stores the first row's notice_id as the latest notice
 * ID. The notification service is then stopped whether or not any rows came back.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;
import jp.co.alvador.trimtab_frame.util.NoticeStorage;

class NoticeCallback implements QueryCallback {
    final Context context;
    final NoticeNotificationService service;

    NoticeCallback(NoticeNotificationService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        // With a count of zero nothing is written, so the latest ID stored earlier stays as it
        // was.
        final int cnt = cursor.getCount();
        if (cnt > 0) {
            // お知らせが1つ以上あれば、最新を保存
            cursor.moveToFirst();
            int noticeIdIdx = cursor.getColumnIndex("notice_id");
            String newNoticeId = cursor.getString(noticeIdIdx);
            NoticeStorage.setLatestNoticeId(context, newNoticeId);

        }
        // 必要なお知らせは取得できたので終了
        service.stopSelf();
    }
}
