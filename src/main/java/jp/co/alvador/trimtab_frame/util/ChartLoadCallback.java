/*
 * Bridges a finished cursor load to a CharacterManager: when ContentUpdater delivers the cursor,
 * it first passes it to applyFirstCalculation and only then calls the listener, so the listener
 * sees the data already applied.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.loader.ContentUpdater;

class ChartLoadCallback extends ContentUpdater {
    final CharacterManager target;

    final CharacterManager.Listener listener;

    ChartLoadCallback(CharacterManager target, Context context,
                      boolean reverse, CharacterManager.Listener listener) {
        super(context, reverse);
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        target.applyFirstCalculation(cursor);
        listener.onUpdated();
    }
}
