/*
 * Receives finished asynchronous content queries and passes each cursor to the service's
 * asyncWorker together with a DeviceIdCallback, which then stores and registers the device ID.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

class RegistrationQueryHandler extends AsyncQueryHandler {
    final RegistrationService service;
    final Context context;

    RegistrationQueryHandler(RegistrationService service, ContentResolver resolver, Context context) {
        super(resolver);
        this.service = service;
        this.context = context;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);

        QueryCallback query = new DeviceIdCallback(this);
        // The cursor is handed to the service's asyncWorker with token 1. DeviceIdCallback runs
        // when it is ready.
        service.asyncWorker.process(1, cursor, query, true);
        // The devices step is marked in stepStatus after the cursor has been handed to process,
        // and this happens for every completed query, whatever its token or cookie.
        service.stepStatus.put(RegistrationService.STEP_DEVICES, true);
    }
}
