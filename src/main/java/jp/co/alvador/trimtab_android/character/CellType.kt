/*
 * Maps an optional app rating to one of four display tiers, then turns a tier into a drawable
 * resource id by building the resource name from its lowercased constant name.
 */
package jp.co.alvador.trimtab_android.character

import android.content.Context
import java.util.Locale
import jp.co.alvador.trimtab_android.entity.AppRating

enum class CellType {

    HIGH, MIDDLE, LOW, MEASURING;

    companion object {

        private const val THRESHOLD_POINT_HIGH = 750
        private const val THRESHOLD_POINT_MIDDLE = 500

        private fun fromPoint(point: Int): CellType {
            return when {
                // The comparisons are strict, so 751 gives HIGH, 750 gives MIDDLE and 500 gives
                // LOW.
                point > THRESHOLD_POINT_HIGH -> HIGH
                point > THRESHOLD_POINT_MIDDLE -> MIDDLE
                else -> LOW
            }
        }

        fun fromRating(appRating: AppRating?): CellType {
            // A missing rating means there is no score yet, so the tier is MEASURING.
            return if (appRating == null) MEASURING else fromPoint(appRating.point)
        }
    }

    fun getCellBackgroundResourceId(context: Context): Int {
        // Locale.ROOT keeps names like "high" the same on every device locale, and getIdentifier
        // returns 0 when no such drawable exists.
        val name = "bkg_uninstall_cell_" + toString().toLowerCase(Locale.ROOT)
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getDetailBackgroundResourceId(context: Context): Int {
        val name = "bkg_uninstall_detail_cell_" + toString().toLowerCase(Locale.ROOT)
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
