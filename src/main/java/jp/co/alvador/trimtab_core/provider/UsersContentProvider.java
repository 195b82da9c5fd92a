/*
 * Content provider for the local user and device records, backed by a SQLite database that the
 * helper creates and migrates. Reads of the users and devices tables are served straight from the
 * database. Insert and update on a user do not write locally: they build a UserItem request from
 * the ContentValues and start an HTTP request, and createResponseHandler supplies a
 * UsersResponseHandler for responses. Cursors are registered on the queried URI, so a change
 * notification on that URI makes them re-query. Delete and getType do nothing.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider;
import jp.co.alvador.trimtab_core.base.rest.ResponseHandler;
import jp.co.alvador.trimtab_core.provider.model.DeviceItem;
import jp.co.alvador.trimtab_core.provider.model.UserItem;
import jp.co.alvador.trimtab_core.util.ContentValuesLists;
import jp.co.alvador.trimtab_core.util.RequestBuilder;
import jp.co.alvador.trimtab_core.util.UriBuilder;

import org.apache.http.client.methods.HttpUriRequest;

public class UsersContentProvider extends TrimtabCoreContentProvider {
    /**
     * Column names of the users table; sex, age and birth_year are added by the version 2
     * migration.
     */
    public static class UsersColumns implements BaseColumns {
        public static final String userIdColumn = "user_id";
        public static final String consumerKeyColumn = "consumer_key";
        public static final String consumerSecretColumn = "consumer_secret";

        public static final String sexColumn = "sex";
        public static final String ageColumn = "age";
        public static final String birthYearColumn = "birth_year";
    }

    /**
     * Column names of the devices table, which pairs a user id with a device id.
     */
    private static class DevicesColumns implements BaseColumns {
        public static final String userIdColumn = "user_id";
        public static final String deviceIdColumn = "device_id";
    }

    public static final String usersTable = "users";
    public static final String devicesTable = "devices";
    /**
     * Public aliases for the keys callers put into the ContentValues passed to insert or update.
     */
    public static final String sexColumn = UsersColumns.sexColumn;
    public static final String ageColumn = UsersColumns.ageColumn;

    /**
     * Match codes for the URIs registered in onCreate.
     */
    private static final int usersUriCode = 1;
    private static final int devicesUriCode = 2;
    private static final int userUriCode = 3;
    private static final String usersPathSegment = "users";
    private static final String usersTableName = usersTable;
    private static final String devicesTableName = devicesTable;
    private static final String databaseFileName = usersTable + ".db";
    private static final String usersPath = usersTable;
    private static final String devicesPath = devicesTable;
    /**
     * Raising this runs onUpgrade, which applies each migrate step above the stored version.
     */
    private static final int databaseVersion = 2;

    private static final int unmatchedCode = 0;
    /**
     * Reused as the first migration version, so onCreate starts migrating at version 1.
     */
    private static final int firstCode = usersUriCode;

    private DatabaseHelper databaseHelper;
    /**
     * Opened once in onCreate; every local query here goes through it.
     */
    SQLiteDatabase database;
    private UriMatcher uriMatcher;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context, String databaseName,
                               SQLiteDatabase.CursorFactory factory) {
            super(context, databaseName, factory, databaseVersion);
        }

        /**
         * Version 1 schema: UNIQUE(user_id) keeps one row per user id, and the devices table
         * allows each device id only once per user.
         */
        private void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + usersTableName + " (" + UsersColumns._ID + " " +
                    "INTEGER PRIMARY KEY AUTOINCREMENT, " + UsersColumns.userIdColumn + " TEXT, " +
                    UsersColumns.consumerKeyColumn + " TEXT, " + UsersColumns.consumerSecretColumn +
                    " TEXT, " + "UNIQUE(" + UsersColumns.userIdColumn + "));");

            db.execSQL("CREATE TABLE " + devicesTableName + " (" + DevicesColumns._ID + " " +
                    "INTEGER PRIMARY KEY AUTOINCREMENT, " + DevicesColumns.userIdColumn + " TEXT, " +
                    DevicesColumns.deviceIdColumn + " TEXT, " + "UNIQUE(" + DevicesColumns
                    .userIdColumn + ", " + DevicesColumns.deviceIdColumn + "));");
        }

        // Applies the schema changes that belong to the given database version.
        private void migrate(SQLiteDatabase db, int currentVersion) {
            // Each case holds only the changes introduced in that version, so running them in
            // order builds the full schema.
            switch (currentVersion) {
                case 1:
                    createTables(db);
                    break;

                case 2:
                    addSexColumn(db);
                    addAgeColumn(db);
                    addBirthYearColumn(db);
                    break;

                default:
                    break;
            }
        }

        private void addSexColumn(SQLiteDatabase db) {
            // Formatted with the users table, the sex column and the values 0 and 1, this gives
            // ALTER TABLE users ADD COLUMN sex INTEGER CHECK (sex = 0 or sex = 1); in SQLite a
            // NULL sex still passes the check.
            String statementFormat = "ALTER TABLE %s ADD COLUMN %s INTEGER CHECK (%s = %d" +
                    " or %s = %d)";
            String statement = String.format(statementFormat, usersTableName, sexColumn,
                    UsersColumns.sexColumn, 0, UsersColumns.sexColumn, 1);
            db.execSQL(statement);
        }

        private void addAgeColumn(SQLiteDatabase db) {
            String statementFormat = "ALTER TABLE %s ADD COLUMN %s INTEGER";
            String statement = String.format(statementFormat, usersTableName, ageColumn);
            db.execSQL(statement);
        }

        private void addBirthYearColumn(SQLiteDatabase db) {
            String statementFormat = "ALTER TABLE %s ADD COLUMN %s INTEGER";
            String statement = String.format(statementFormat, usersTableName, UsersColumns
                    .birthYearColumn);
            db.execSQL(statement);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database runs every step from 1 to databaseVersion, so it ends with the same
            // schema as an upgraded one.
            for (int i = firstCode; i <= databaseVersion; ++i) {
                migrate(db, i);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from 1 to 2 runs only migrate(db, 2), which adds the three columns to the
            // existing users table.
            for (int i = oldVersion + 1; i <= newVersion; ++i) {
                migrate(db, i);
            }
        }
    }

    /**
     * Builds the request body for insert and update. The casts need sex and age to have been put
     * as Integer; another boxed type such as Long throws ClassCastException, and a missing key
     * yields null.
     */
    private UserItem.UserRequest buildUserBody(String userId, ContentValues values) {
        Integer sex;
        if (values.containsKey(sexColumn)) {
            sex = (Integer) values.get(sexColumn);
        } else {
            sex = null;
        }

        Integer age;
        if (values.containsKey(ageColumn)) {
            age = (Integer) values.get(ageColumn);
        } else {
            age = null;
        }

        // Device ids are read under the key devices, and an empty list gives a null devices field
        // rather than an empty list.
        List<String> deviceIds = ContentValuesLists.getStringList(values, devicesTable);

        List<DeviceItem> devices = null;
        if (!deviceIds.isEmpty()) {
            devices = new ArrayList<>();
            for (String deviceId : deviceIds) {
                DeviceItem deviceItem = new DeviceItem(deviceId, null);
                devices.add(deviceItem);
            }
        }

        UserItem userItem = new UserItem(userId, sex, age, devices);
        return new UserItem.UserRequest(userItem);
    }

    public static Uri buildUsersUri(Context context) {
        // The authority is the package-qualified users path, shared by all three URI builders so
        // they match the patterns registered in onCreate.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, usersPath)).path(usersPath).build();
    }

    public static Uri buildDevicesUri(Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, usersPath)).path(devicesPath).build();
    }

    public static Uri buildUserUri(Context context, String userId) {
        Uri usersUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, usersPath)).path(usersPath).build();
        return new UriBuilder(usersUri).appendPathSegment(userId).build();
    }

    /**
     * A null userId drops the where clause and returns every user; only the id and the two
     * consumer columns are selected.
     */
    private Cursor queryUserById(String userId) {
        String where = null;
        String[] whereArgs = null;
        if (userId != null) {
            where = UsersColumns.userIdColumn + "=?";
            whereArgs = new String[]{userId};
        }
        String[] columns = {UsersColumns.userIdColumn, UsersColumns.consumerKeyColumn,
                UsersColumns.consumerSecretColumn};
        return database.query(usersTableName, columns, where, whereArgs, null, null, null);
    }

    @Override
    protected ResponseHandler createResponseHandler(String segment) {
        // The segment is ignored; every response gets a new UsersResponseHandler bound to this
        // provider.
        return new UsersResponseHandler(this);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion is not supported: nothing is removed and 0 is returned for any URI.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any existing user row blocks registration, whatever the URI; the cursor is closed in
        // finally even when the exception is thrown.
        Cursor user = queryUserById(null);
        try {
            if (user.getCount() != 0) {
                throw new IllegalStateException("the user is already registered.");
            }
        } finally {
            user.close();
        }

        // No user id is sent on creation, and nothing is written locally here.
        UserItem.UserRequest body = buildUserBody(null, values);
        HttpUriRequest request = createRequestWithBody("/v1/users.json", uri, body);
        startRequest(request.getURI().toString(), uri, request);
        // The given URI is returned unchanged, since no local row has been inserted at this point.
        return uri;
    }

    @Override
    public boolean onCreate() {
        String authority = qualifyWithPackage(getContext(), usersPath);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, usersPath, usersUriCode);
        uriMatcher.addURI(authority, usersPath + "/*", userUriCode);
        uriMatcher.addURI(authority, devicesPath, devicesUriCode);
        databaseHelper = new DatabaseHelper(getContext(), databaseFileName, null);
        // Opening a writable database is what triggers the helper's onCreate or onUpgrade.
        database = databaseHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case usersUriCode:
                cursor = database.query(usersTableName, projection, selection, selectionArgs, null,
                        null, sortOrder);
                // Registering the URI lets a later change notification on it prompt this cursor's
                // observers to re-query.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            case devicesUriCode:
                cursor = database.query(devicesTableName, projection, selection, selectionArgs,
                        null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            default:
                // A single-user URI cannot be queried; only the users and devices URIs can.
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case userUriCode:
                // The last path segment is the user id that buildUserUri appended.
                String userId = uri.getLastPathSegment();
                UserItem.UserRequest body = buildUserBody(userId, values);
                // Sent as PUT to the user's own path; for example, user id u1 gives
                // /v1/users/u1.json.
                HttpUriRequest request = createRequestWithBodyAndType(String.format("/v1/users/%s.json", userId),
                        uri, RequestBuilder.HttpMethod.PUT, body);
                startRequest(request.getURI().toString(), uri, request);
                break;

            default:
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        // Always 0, since the change is only requested from the server and no local row is updated
        // here.
        return 0;
    }

}
