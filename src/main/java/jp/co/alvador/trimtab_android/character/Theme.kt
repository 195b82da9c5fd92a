/*
 * Maps a stored numeric theme id to a colour theme, then finds that theme's drawables and dark
 * colour by building resource names from its lowercased constant name.
 */
package jp.co.alvador.trimtab_android.character

import android.content.Context
import java.util.Locale

enum class Theme {

    ORANGE, PINK, BLUE, GRAY;

    companion object {
        private const val ID_ORANGE = 1L
        private const val ID_PINK = 2L
        private const val ID_BLUE = 3L
        private const val ID_GRAY = 4L

        /**
         * Ids 1 to 4 map to the themes in declaration order, and any other id, including 0,
         * returns null instead of throwing.
         */
        fun fromId(id: Long): Theme? {
            return when (id) {
                ID_ORANGE -> ORANGE
                ID_PINK -> PINK
                ID_BLUE -> BLUE
                ID_GRAY -> GRAY
                else -> null
            }
        }
    }

    fun getBackgroundId(context: Context): Int {
        // For ORANGE this looks up the drawable bkg_content_orange, and getIdentifier returns 0
        // when that resource is missing.
        val name = "bkg_content_" + toString().toLowerCase(Locale.ROOT)
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getToolbarBackgroundId(context: Context): Int {
        val name = "bkg_toolbar_" + toString().toLowerCase(Locale.ROOT)
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getMenuBackgroundId(context: Context): Int {
        val name = "bkg_menu_" + toString().toLowerCase(Locale.ROOT)
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getDarkColorId(context: Context): Int {
        // The theme name comes first here, so BLUE resolves to the color resource blue_dark.
        val name = toString().toLowerCase(Locale.ROOT) + "_dark"
        return context.resources.getIdentifier(name, "color", context.packageName)
    }
}
