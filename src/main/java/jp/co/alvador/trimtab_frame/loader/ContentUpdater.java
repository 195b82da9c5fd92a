package jp.co.alvador.trimtab_frame.loader;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.util.ChartQueryHelper;

/**
 * Keeps a screen's chart current: each time the server's chart is stored, the chart rows, ordered
 * by point (highest first, unmeasured last; lowest first when reverse), go to onCursorLoaded.
 */
public abstract class ContentUpdater extends CursorLoader {
    private final Context context;
    private final boolean reverse;

    public ContentUpdater(Context context, boolean reverse) {
        super(context);
        this.context = context.getApplicationContext();
        this.reverse = reverse;
    }

    public void start() {
        load(ChartQueryHelper.buildChartUri(context), ChartQueryHelper.getColumns(),
                "point" + (reverse ? " ASC" : " DESC"));
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        onCursorLoaded(cursor);
    }

    public abstract void onCursorLoaded(Cursor cursor);
}
