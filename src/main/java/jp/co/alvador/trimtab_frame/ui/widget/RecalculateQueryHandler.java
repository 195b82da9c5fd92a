package jp.co.alvador.trimtab_frame.ui.widget;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Runs NotificationView's recalculation query off the UI thread. Querying the chart URI makes its
 * provider fetch the chart again; the screens' loaders pick up the stored result, so the cursor
 * here is only closed.
 */
class RecalculateQueryHandler extends AsyncQueryHandler {
    RecalculateQueryHandler(NotificationView.RecalculateClickListener listener,
                            ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
