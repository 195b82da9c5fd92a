/*
 * Capitalises the first character and lowercases the rest, so "hELLO" becomes "Hello".
 */
package jp.co.alvador.trimtab_android.util

object StringUtil {

    fun toUpperCamel(str: String): String {
        if (str.isEmpty()) {
            return ""
        }
        return StringBuilder().apply {
            append(str.substring(0, 1).toUpperCase())
            append(str.substring(1).toLowerCase())
        }.toString()
    }
}
