package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.DeviceItem;
import jp.co.alvador.trimtab_core.provider.model.UserItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Stores the first user of the users API response, with its credentials and devices, in the
 * users and devices tables, then notifies both URIs.
 */
class UsersResponseHandler extends BaseResponseHandler {
    final UsersContentProvider usersProvider;

    UsersResponseHandler(UsersContentProvider usersContentProvider) {
        this.usersProvider = usersContentProvider;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        }
        catch (TrimtabCodedException e) {
            usersProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        UserItem.UserList userList;
        try {
            userList = parseJson(body, UserItem.UserList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            usersProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        if (userList == null || userList.getUsers() == null || userList.getUsers().isEmpty()) {
            Logger.error("TrimtabCore.Provider", "UserArray is NULL");
            usersProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        UserItem userItem = userList.getUsers().get(0);
        Context context = usersProvider.getContext();

        usersProvider.database.beginTransaction();
        try {
            ContentValues user = new ContentValues();
            user.put(UsersContentProvider.UsersColumns.userIdColumn, userItem.getUserId());
            user.put(UsersContentProvider.UsersColumns.consumerKeyColumn, userItem.getConsumerKey());
            user.put(UsersContentProvider.UsersColumns.consumerSecretColumn, userItem.getConsumerSecret());
            usersProvider.database.replace(UsersContentProvider.usersTable, null, user);

            if (userItem.getDevices() != null) {
                for (DeviceItem deviceItem : userItem.getDevices()) {
                    ContentValues device = new ContentValues();
                    device.put("user_id", userItem.getUserId());
                    device.put("device_id", deviceItem.getDeviceId());
                    usersProvider.database.replace(UsersContentProvider.devicesTable, null, device);
                }
            }
            usersProvider.database.setTransactionSuccessful();
        } finally {
            usersProvider.database.endTransaction();
        }

        usersProvider.notifyUriChanged(UsersContentProvider.buildUsersUri(context));
        usersProvider.notifyUriChanged(UsersContentProvider.buildDevicesUri(context));
    }
}
