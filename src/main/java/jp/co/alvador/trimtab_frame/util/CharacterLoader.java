/*
 * Turns the row count of a finished chart load into a listener call: fewer than two rows calls
 * onFewCharacters, two or more calls onManyCharacters.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.loader.CursorLoader;

class CharacterLoader extends CursorLoader {
    final CharacterManager owner;
    final CharacterManager.Listener listener;

    CharacterLoader(CharacterManager owner, Context context, CharacterManager.Listener listener) {
        super(context);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onLoadFinished(Cursor cursor, int cnt) {
        // A count of 0 or 1 counts as few; 2 and above counts as many.
        if(cnt < 2){
            listener.onFewCharacters();
        }else{
            listener.onManyCharacters();
        }
    }

    /**
     * A refused chart request decides on the stored rows as they are.
     */
    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        onLoadFinished(cursor, cursor.getCount());
    }

}
