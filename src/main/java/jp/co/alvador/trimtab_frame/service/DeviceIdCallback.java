/*
 * When a registration query's cursor is ready, reads device_id from its first row and saves it
 * through UserStore, then reads the saved ID back and passes it to the service's registerDevice
 * and to the shared HTTP client as its user agent. Storing must come first, because the later
 * steps read the ID from UserStore, not from the cursor.
 */
package jp.co.alvador.trimtab_frame.service;

import android.database.Cursor;

import jp.co.alvador.trimtab_core.http.HttpClientProvider;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

class DeviceIdCallback implements QueryCallback {
    final RegistrationQueryHandler handler;

    DeviceIdCallback(RegistrationQueryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        storeDeviceId(cursor);

        String deviceId = UserStore.getDeviceId(handler.context);

        // デバイス情報を登録する
        handler.service.registerDevice(handler.context, deviceId);
        trackRegistration(deviceId);
    }

    private void trackRegistration(String deviceId) {
        HttpClientProvider.getInstance().setUserAgent(deviceId);
    }
    /**
     * デバイスIDを保存する
     * @param cursor デバイス情報カーソル
     */
    private void storeDeviceId(Cursor cursor) {
        // Only the first row is read, and any further rows are ignored.
        cursor.moveToFirst();

        // デバイス登録したデバイスIDをcursorから取得する
        int idx = cursor.getColumnIndex("device_id");
        String deviceId = cursor.getString(idx);
        UserStore.saveDeviceId(handler.context, deviceId);
    }
}
