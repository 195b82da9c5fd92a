package jp.co.alvador.trimtab_frame.service;

import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

class AgreementCallback implements QueryCallback {

    final AgreementSenderService.AgreementQueryHandler sender;

    AgreementCallback(AgreementSenderService.AgreementQueryHandler sender) {
        this.sender = sender;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        // Cancels the asyncWorker watch with token 1, but only while this cursor is still open.
        if(!cursor.isClosed()) {
            sender.service.asyncWorker.cancel(1, true);
        }
    }
}
