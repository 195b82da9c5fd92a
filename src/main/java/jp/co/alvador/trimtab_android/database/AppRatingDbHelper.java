package jp.co.alvador.trimtab_android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0005\u0018\0 \u000f2\u00020\u0001:\u0003\u000e\u000f\u0010B\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0002J\u0010\u0010\t\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0016J \u0010\n\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\fH\u0016\u00a8\u0006\u0011", d2 = {"Ljp/co/alvador/trimtab_android/db/AppRatingDbHelper;", "Landroid/database/sqlite/SQLiteOpenHelper;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "createTable", "", "db", "Landroid/database/sqlite/SQLiteDatabase;", "onCreate", "onUpgrade", "oldVersion", "", "newVersion", "Columns", "Companion", "Tables", "app_release"})
public final class AppRatingDbHelper extends SQLiteOpenHelper {
    private static final String dbName = "app_rating.db";
    private static final int version = 1;
    private static AppRatingDbHelper instance;
    public static final Companion companion = new Companion(null);

    private AppRatingDbHelper(Context context) {
        super(context, "app_rating.db", null, 1);
    }

    public AppRatingDbHelper(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final AppRatingDbHelper getInstance() {
        return instance;
    }

    @JvmStatic
    @NotNull
    public static final synchronized AppRatingDbHelper getInstance(@NotNull Context context) {
        return companion.getInstance(context);
    }

    private final void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_rating (  _id              INTEGER PRIMARY KEY AUTOINCREMENT,   package_name     TEXT    NOT NULL UNIQUE,  battery_rate    REAL    NOT NULL,  storage_rate    REAL    NOT NULL,  usage_rate      REAL    NOT NULL,  popularity_rate REAL    NOT NULL,  timestamp        INTEGER NOT NULL)");
    }

    public static final void setInstance(AppRatingDbHelper instance) {
        AppRatingDbHelper.instance = instance;
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", d2 = {"Ljp/co/alvador/trimtab_android/db/AppRatingDbHelper$Tables;", "", "()V", "APP_RATING", "", "app_release"})
    public static final class Tables {

        @NotNull
        public static final String tableName = "app_rating";
        public static final Tables instance = new Tables();

        private Tables() {
        }
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Ljp/co/alvador/trimtab_android/db/AppRatingDbHelper$Columns;", "Landroid/provider/BaseColumns;", "()V", "Companion", "app_release"})
    public static final class Columns implements BaseColumns {

        @NotNull
        public static final String idColumn = "_id";

        @NotNull
        public static final String packageNameColumn = "package_name";

        @NotNull
        public static final String batteryRateColumn = "battery_rate";

        @NotNull
        public static final String storageRateColumn = "storage_rate";

        @NotNull
        public static final String usageRateColumn = "usage_rate";

        @NotNull
        public static final String popularityRateColumn = "popularity_rate";

        @NotNull
        public static final String timestampColumn = "timestamp";
        public static final Companion companion = new Companion(null);

        @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0007\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Ljp/co/alvador/trimtab_android/db/AppRatingDbHelper$Columns$Companion;", "", "()V", "BATTERY_RATE", "", "ID", "PACKAGE_NAME", "POPULARITY_RATE", "STORAGE_RATE", "TIMESTAMP", "USAGE_RATE", "app_release"})
        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    @Metadata(k = 1, mv = {1, 1, 15}, bv = {1, 0, 3}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\t\u001a\u00020\b2\u0006\u0010\n\u001a\u00020\u000bH\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082T\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\f", d2 = {"Ljp/co/alvador/trimtab_android/db/AppRatingDbHelper$Companion;", "", "()V", "DB_NAME", "", "DB_VERSION", "", "sInstance", "Ljp/co/alvador/trimtab_android/db/AppRatingDbHelper;", "getsInstance", "context", "Landroid/content/Context;", "app_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Lazily creates the shared helper on first use.
        @JvmStatic
        @NotNull
        public final synchronized AppRatingDbHelper getInstance(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (AppRatingDbHelper.getInstance() == null) {
                AppRatingDbHelper.setInstance(new AppRatingDbHelper(context, null));
            }
            AppRatingDbHelper instance = AppRatingDbHelper.getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(@NotNull SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        createTable(db);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }
}
