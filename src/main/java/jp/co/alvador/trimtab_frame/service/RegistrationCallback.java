/*
 * Passes the result of a registration load back to the RegistrationService. On success it marks
 * the applications step done in stepStatus, and on failure it reports an error.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.loader.CursorLoader;

class RegistrationCallback extends CursorLoader {

    final RegistrationService service;

    RegistrationCallback(RegistrationService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        service.stepStatus.put(RegistrationService.STEP_APPLICATIONS, true);
    }

    /**
     * コンテンツプロバイダーでエラーが発生した場合に呼び出し、エラーの種類によって処理を変更する
     * @param errorCode エラーコード
     */
    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        // Only code 1 is reported as an ordinary registration error. Every other code, including
        // 0, goes to the critical error path.
        if (errorCode == 1) {
            service.notifyRegistrationError();
        } else {
            service.notifyCriticalRegistrationError();
        }
    }
}
