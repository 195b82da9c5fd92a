/*
 * Keeps a simple message log in a SQLite table named log inside log.db, reached through the nested
 * LogOpenHelper, and returns rows as immutable LogEntry values. Each read or write opens a fresh
 * helper and database and closes both before returning, so no connection is held between calls.
 * saveLog stamps the current time in milliseconds, while saveLogAt takes a caller's time; both go
 * through insertLog. getLogs is getLogsByMessage with no filter.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogStorage {

    public static List<LogEntry> getLogs(Context context) {
        return getLogsByMessage(context, null);
    }

    public static List<LogEntry> getLogsByMessage(Context context, String message) {
        LogOpenHelper dbHelper = new LogOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {LogColumns._ID, LogColumns.COLUMN_MESSAGE, LogColumns.COLUMN_LOGGED_AT};
        List<LogEntry> logs = new ArrayList<LogEntry>();
        // A null message leaves out the WHERE clause and returns every row. Otherwise the match is
        // exact, with the text bound through ? so it is never parsed as SQL.
        String where = message == null ? null : String.format(" %s = ? ", LogColumns.COLUMN_MESSAGE);
        String[] whereArgs = message == null ? null : new String[]{message};
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        Cursor c = db.query(LogTable.TABLE_NAME, columns, where, whereArgs, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String logMessage = c.getString(c.getColumnIndex(LogColumns.COLUMN_MESSAGE));
            long id = c.getLong(c.getColumnIndex(LogColumns._ID));
            long loggedAt = c.getLong(c.getColumnIndex(LogColumns.COLUMN_LOGGED_AT));
            logs.add(new LogEntry(id, logMessage, loggedAt));
            c.moveToNext();
        }
        c.close();
        db.close();
        dbHelper.close();
        return logs;
    }

    public static void saveLogAt(String message, long loggedAt, Context context) {
        insertLog(message, loggedAt, context);
    }

    public static void saveLog(String message, Context context) {
        saveLogAt(message, System.currentTimeMillis(), context);
    }

    static void insertLog(String message, long loggedAt, Context context) {
        LogOpenHelper dbHelper = new LogOpenHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LogColumns.COLUMN_MESSAGE, message);
        values.put(LogColumns.COLUMN_LOGGED_AT, loggedAt);
        // The table declares both columns NOT NULL, so a null message cannot be stored as a row.
        db.insert(LogTable.TABLE_NAME, null, values);
        db.close();
        dbHelper.close();
    }

    /**
     * BaseColumns supplies _ID, the column name "_id".
     */
    static class LogColumns implements BaseColumns {
        static final String COLUMN_MESSAGE = "message";
        static final String COLUMN_LOGGED_AT = "logged_at";
    }

    public static class LogTable {
        public static final String TABLE_NAME = "log";
    }

    public static class LogEntry {
        private final long id;

        private final String message;

        private final long loggedAt;

        public LogEntry(long id, String message, long loggedAt) {
            this.id = id;
            this.message = message;
            this.loggedAt = loggedAt;
        }

        public long getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public long getLoggedAt() {
            return loggedAt;
        }

        @Override
        public boolean equals(Object o) {
            boolean result;
            if (this == o) {
                result = true;
            } else if (o == null) {
                result = false;
            } else if (getClass() != o.getClass()) {
                result = false;
            } else {
                LogEntry that = (LogEntry) o;
                // The message comparison handles null, so two entries with null messages count as
                // equal here.
                if (this.message == null ? that.message != null : !this.message.equals(that.message)) {
                    result = false;
                } else if (this.id != that.id) {
                    result = false;
                } else {
                    result = this.loggedAt == that.loggedAt;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal entries hash alike. Each
            // long is folded to an int by XOR of its high and low halves; for example, id 1
            // contributes 1.
            int result = 31 + (message == null ? 0 : message.hashCode());

            result = 31 * result + (int) (id ^ (id >>> 32));
            result = 31 * result + (int) (loggedAt ^ (loggedAt >>> 32));
            return result;
        }

        @Override
        public String toString() {
            // Date.toString renders the millisecond timestamp in the device's default time zone.
            String date = new Date(loggedAt).toString();
            return String.format("%d %s at %s", id, message, date);
        }
    }

    public static class LogOpenHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "log.db";

        /**
         * At version 1, onCreate builds the table the first time log.db is opened.
         */
        static final int DATABASE_VERSION = 1;

        private static final String CREATE_TABLE_SQL = "CREATE TABLE " + LogTable.TABLE_NAME + " (" + LogColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LogColumns.COLUMN_MESSAGE + " TEXT NOT NULL, " + LogColumns.COLUMN_LOGGED_AT + " INTEGER NOT NULL)";

        public LogOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
