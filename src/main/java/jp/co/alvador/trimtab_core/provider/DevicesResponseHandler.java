/*
 * Handles a device-list response for the devices provider by storing the first device and
 * notifying observers. After the body is read and parsed into DeviceItem.DeviceList, the
 * provider's URI matcher picks the action: code 1 calls applyCachedDeviceId and code 2 calls
 * insertCachedDevice. Unlike the other handlers, success and failure are signalled on URIs rebuilt
 * from the context rather than on the request URI. Code 1 signals on both the users URI and the
 * devices URI.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.Context;
import android.net.Uri;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.DeviceItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class DevicesResponseHandler extends BaseResponseHandler {
    /**
     * Provider supplying the matcher, the context and the two save methods used below.
     */
    final DevicesContentProvider devicesProvider;

    DevicesResponseHandler(DevicesContentProvider devicesContentProvider) {
        this.devicesProvider = devicesContentProvider;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        }
        catch (TrimtabCodedException e) {
            devicesProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        DeviceItem.DeviceList deviceList;
        try {
            deviceList = parseJson(body, DeviceItem.DeviceList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            devicesProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        if (deviceList == null || deviceList.getDevices() == null || deviceList.getDevices().isEmpty()) {
            Logger.error("TrimtabCore.Provider", "DeviceArray is NULL");
            devicesProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // Only the first device in the response is used.
        DeviceItem deviceItem = deviceList.getDevices().get(0);
        Context context = devicesProvider.getContext();

        // The request URI picks the branch; any other code falls to default, which neither
        // notifies nor reports a failure, so observers hear nothing.
        switch (devicesProvider.uriMatcher.match(uri)) {
            case 1:
                boolean applySucceed = devicesProvider.applyCachedDeviceId(deviceItem);
                if (applySucceed) {
                    // Both the users URI and the devices URI are notified, so cursors registered
                    // on either re-query.
                    devicesProvider.notifyUriChanged(UsersContentProvider.buildUsersUri(context));
                    devicesProvider.notifyUriChanged(DevicesContentProvider.getDevicesUri(context));
                } else {
                    Logger.error("TrimtabCore.Provider", "Devices db constraint failed.");
                    // Failure is reported on the same two URIs that success would notify.
                    devicesProvider.reportFailure(UsersContentProvider.buildUsersUri(context), HttpStatus.SC_OK, body);
                    devicesProvider.reportFailure(DevicesContentProvider.getDevicesUri(context), HttpStatus.SC_OK, body);
                }
                break;

            case 2:
                boolean insertSucceed = devicesProvider.insertCachedDevice(deviceItem);
                if (insertSucceed) {
                    devicesProvider.notifyUriChanged(DevicesContentProvider.getDevicesUri(context));
                } else {
                    Logger.error("TrimtabCore.Provider", "Devices db constraint failed.");
                    devicesProvider.reportFailure(DevicesContentProvider.getDevicesUri(context), HttpStatus.SC_OK, body);
                }
                break;

            default:
                break;
        }
    }
}
