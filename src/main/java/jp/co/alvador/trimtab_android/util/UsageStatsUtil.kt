/*
 * Reports whether this app may read usage statistics, asking the app-ops service first and the
 * permission system only as a fallback.
 */
package jp.co.alvador.trimtab_android.util

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process

object UsageStatsUtil {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun isUsageStatsAllowed(context: Context): Boolean {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val myUid = Process.myUid()
        val mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, myUid, context.packageName)
        // MODE_DEFAULT leaves the decision to whether PACKAGE_USAGE_STATS is granted, while any
        // other mode decides directly.
        return if (mode == AppOpsManager.MODE_DEFAULT) {
            context.checkPermission(android.Manifest.permission.PACKAGE_USAGE_STATS, Process.myPid(), myUid) == PackageManager.PERMISSION_GRANTED
        } else {
            mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
