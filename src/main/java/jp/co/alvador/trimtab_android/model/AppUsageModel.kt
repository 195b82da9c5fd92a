/*
 * Collects foreground app sessions from the system usage event log, stores them in an SQLite
 * table, and reports launch counts per package from that table. appendLatestAppUsages drives the
 * flow. It reads events from the last appended timestamp up to now and moves the cursor past a
 * marked foreground event kept in AppUsageStore. It then turns consecutive foreground events into
 * sessions, drops short, system and own-app sessions, and inserts the rest in one transaction. The
 * mark is written during reading, so a failed insert restores it.
 */
package jp.co.alvador.trimtab_android.model

import android.annotation.TargetApi
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import jp.co.alvador.trimtab_android.database.AppUsageDbHelper
import jp.co.alvador.trimtab_android.entity.AppUsage
import jp.co.alvador.trimtab_android.prefs.AppUsageStore
import jp.co.alvador.trimtab_android.util.ApplicationUtil
import jp.co.alvador.trimtab_android.util.Logger
import java.util.concurrent.TimeUnit

class AppUsageModel {

    companion object {
        val sInstance = AppUsageModel()

        @JvmStatic
        fun getInstance(): AppUsageModel = sInstance

        /**
         * Three days in milliseconds, 259,200,000, used as the age cutoff in deleteOldRecords.
         */
        private val RECORD_EXPIRES_IN = TimeUnit.DAYS.toMillis(3)
        private const val COLUMN_LAUNCH_COUNT = "launch_count"
        /**
         * 起動からこの秒数未満で別のアプリに切り替わった場合は記録しない．
         */
        private const val THRESHOLD_LAUNCH_SECONDS = 3L
    }

    /**
     * Only timestamp and package_name go into the row; the first AppUsage constructor value is not
     * written.
     */
    private fun convertAppUsageToContentValues(appUsage: AppUsage): ContentValues {
        return ContentValues().apply {
            put("timestamp", appUsage.timeStamp)
            put("package_name", appUsage.packageName)
        }
    }

    @TargetApi(21)
    private fun loadLatestAppUsagesFromUsageStatsManager(context: Context, begin: Long, end: Long): List<AppUsage> {
        val appUsages = ArrayList<AppUsage>()

        var prevTimeStamp: Long = 0
        val usageEvents = queryEventsAndSkipToMark(context, begin, end)
        var tmpEvent: UsageEvents.Event? = null
        var tmpAppUsage: AppUsage? = null
        while (usageEvents.hasNextEvent()) {
            if (tmpEvent == null) tmpEvent = UsageEvents.Event()
            usageEvents.getNextEvent(tmpEvent)
            if (tmpEvent.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                val timeStamp = tmpEvent.timeStamp
                val packageName = tmpEvent.packageName
                if (tmpAppUsage == null) {
                    // 最初の計測
                    tmpAppUsage = AppUsage(0L, timeStamp, packageName)
                } else if (packageName != tmpAppUsage.packageName) {
                    // アプリが切り替わるタイミング
                    val diff = timeStamp - tmpAppUsage.timeStamp
                    // The duration counts from the session's first foreground event, not from a
                    // repeat event of the same package.
                    val isShortTime = diff < TimeUnit.SECONDS.toMillis(THRESHOLD_LAUNCH_SECONDS)
                    val targetPackage = tmpAppUsage.packageName
                    val isSystemApp = ApplicationUtil.isSystemApp(context, targetPackage)
                    val isOwnApp = ApplicationUtil.isOwnApp(targetPackage)
                    if (!isShortTime && !isSystemApp && !isOwnApp) {
                        appUsages.add(tmpAppUsage)
                    }
                    // The mark is the foreground event just before the switch, so the next run
                    // resumes reading at the switch event and rebuilds the still-open session from
                    // it.
                    AppUsageStore.getInstance(context).markedTimeStamp = prevTimeStamp
                    tmpAppUsage = AppUsage(0L, timeStamp, packageName)
                }
                prevTimeStamp = tmpEvent.timeStamp
            }
        }

        return appUsages
    }

    /**
     * The inserts commit together, and a usage already stored (same time and package) is skipped.
     * On SQLiteException the transaction is rolled back and the exception is printed and rethrown.
     */
    private fun insertToDb(context: Context, appUsages: List<AppUsage>) {
        Logger.instance.debug("AppUsageModel#insertToDb, insert new data - count: ${appUsages.size}")
        val db = AppUsageDbHelper.getInstance(context).writableDatabase
        db.beginTransaction()
        try {
            for (appUsage in appUsages) {
                db.insertWithOnConflict("app_usage", null, convertAppUsageToContentValues(appUsage), SQLiteDatabase.CONFLICT_IGNORE)
            }
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            e.printStackTrace()
            throw e
        } finally {
            db.endTransaction()
        }
    }

    @TargetApi(21)
    private fun queryEventsAndSkipToMark(context: Context, begin: Long, end: Long): UsageEvents {
        val mgr = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val usageEvents = mgr.queryEvents(begin, end)
        val store = AppUsageStore.getInstance(context)

        if (!store.hasMarkedTimeStamp()) return usageEvents

        val timeStamp = store.markedTimeStamp
        var tmpEvent: UsageEvents.Event? = null
        while (usageEvents.hasNextEvent()) {
            if (tmpEvent == null)
                tmpEvent = UsageEvents.Event()
            usageEvents.getNextEvent(tmpEvent)
            if (tmpEvent.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (tmpEvent.timeStamp == timeStamp) {
                    // マークの直後から読める状態で返す
                    return usageEvents
                }
            }
        }

        // カーソルを戻す
        return mgr.queryEvents(begin, end)
    }

    private fun loadLatestAppUsages(context: Context): List<AppUsage> {
        // begin is the start time of the last stored session, so that session's events are queried
        // again and the mark skip moves past them.
        val begin = AppUsageStore.getInstance(context).lastAppendedTimeStamp
        val end = System.currentTimeMillis()
        Logger.instance.debug("AppUsageModel#loadLatestAppUsages, begin: $begin")
        Logger.instance.debug("AppUsageModel#loadLatestAppUsages, end: $end")

        return loadLatestAppUsagesFromUsageStatsManager(context, begin, end)
    }

    fun appendLatestAppUsages(context: Context) {
        val store = AppUsageStore.getInstance(context)
        // Loading overwrites the mark, so the old value is kept to put back if the insert fails.
        val prevMark = store.markedTimeStamp
        val appUsages = loadLatestAppUsages(context)
        val size = appUsages.size
        // When nothing passes the filters, the mark keeps any advance made during loading while
        // lastAppendedTimeStamp stays unchanged.
        if (size == 0) {
            Logger.instance.debug("AppUsageModel#appendLatestAppUsages, no new data - abort")
            return
        }

        try {
            insertToDb(context, appUsages)
        } catch (e: SQLiteException) {
            store.markedTimeStamp = prevMark
            return
        }

        // Sessions are added in the order their events were read, so the last element gives the
        // next begin time.
        val lastTimeStamp = appUsages[size - 1].timeStamp
        AppUsageStore.getInstance(context).lastAppendedTimeStamp = lastTimeStamp
    }

    /**
     * 指定日数より前の起動記録を消す
     */
    fun deleteOldRecords(context: Context) {
        val db = AppUsageDbHelper.getInstance(context).writableDatabase
        db.beginTransaction()
        try {
            // Rows with timestamp below now minus three days are removed; a SQLiteException is
            // printed and swallowed, and the transaction ends without commit.
            db.delete(
                "app_usage",
               "timestamp < ?",
               arrayOf((System.currentTimeMillis() - RECORD_EXPIRES_IN).toString()))
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun queryLaunchCountByPackageName(context: Context): Map<String, Int> {
        val db = AppUsageDbHelper.getInstance(context).readableDatabase
        // Groups rows by package and sorts by the count column ascending, so the LinkedHashMap
        // keeps packages from fewest to most launches.
        val cursor = db.query(
            "app_usage",
            arrayOf("package_name", "COUNT(*) AS $COLUMN_LAUNCH_COUNT"),
            null,
            null,
            "package_name",
            null,
            COLUMN_LAUNCH_COUNT)
        if (cursor.count == 0) {
            cursor.close()
            return LinkedHashMap()
        }
        val packageLaunchCountMap = LinkedHashMap<String, Int>()
        while (cursor.moveToNext()) {
            val packageName = cursor.getString(0)
            val count = cursor.getInt(1)
            packageLaunchCountMap[packageName] = count
        }
        cursor.close()
        return packageLaunchCountMap
    }

}
