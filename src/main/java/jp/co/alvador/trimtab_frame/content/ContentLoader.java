package jp.co.alvador.trimtab_frame.content;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.loader.CursorLoader;

/**
 * Loads a REST-backed content URI and follows it: onChange gets the cursor each time the
 * provider has stored the server's answer, onError the status code the provider recorded for a
 * failed request (0 when the server was not reached). cancel and stop end the watch.
 */
public class ContentLoader extends CursorLoader {

    public ContentLoader(Context context) {
        super(context);
    }

    public void cancel() {
        stop();
    }

    @Override
    public final void onLoadFinished(Cursor cursor) {
        onChange(cursor);
    }

    @Override
    public final void onLoadFailed(Cursor cursor, int errorCode) {
        onError(cursor, errorCode);
    }

    public void onChange(Cursor cursor) {
    }

    public void onError(Cursor cursor, int errorCode) {
    }
}
