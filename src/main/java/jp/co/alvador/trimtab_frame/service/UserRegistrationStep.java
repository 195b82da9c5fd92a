package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;

/**
 * The users counterpart of RegistrationCallback: step 4 is done once a user row is stored.
 * Errors are handled as for devices.
 */
class UserRegistrationStep extends RegistrationCallback {

    UserRegistrationStep(RegistrationService service, Context context) {
        super(service, context);
    }

    @Override
    public void onLoadFinished(Cursor cursor, int count) {
        if (count > 0) {
            service.stepStatus.put(RegistrationService.STEP_TERMS, true);
        }
    }
}
