package jp.co.alvador.trimtab_frame.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

/**
 * The users counterpart of RegistrationQueryHandler: once the server registered the user, its
 * row's credentials are saved in UserStore.
 */
class UserQueryHandler extends AsyncQueryHandler {
    final RegistrationService service;
    final Context context;

    UserQueryHandler(RegistrationService service, ContentResolver resolver, Context context) {
        super(resolver);
        this.service = service;
        this.context = context;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);

        QueryCallback query = new QueryCallback() {
            @Override
            public void onCursorReady(Cursor cursor) {
                // The users URI also changes when only the device was registered; then there is
                // no row yet.
                if (cursor.moveToFirst()) {
                    UserStore.saveUserCredentials(context,
                            cursor.getString(cursor.getColumnIndex("user_id")),
                            cursor.getString(cursor.getColumnIndex("consumer_key")),
                            cursor.getString(cursor.getColumnIndex("consumer_secret")));
                }
            }
        };
        service.asyncWorker.process(2, cursor, query, true);
        service.stepStatus.put(RegistrationService.STEP_USERS, true);
    }
}
