/*
 * Converts a stored integer code to a sex and gives its lowercase name.
 */
package jp.co.alvador.trimtab_android.character

enum class Sex(val code: Int) {

    MALE(0), FEMALE(1);

    companion object {
        fun fromCode(code: Int): Sex {
            // Only 0 and 1 are valid, and any other code throws IllegalArgumentException.
            return when (code) {
                0 -> MALE
                1 -> FEMALE
                else -> throw IllegalArgumentException()
            }
        }
    }

    fun toLowerString(): String {
        return toString().toLowerCase()
    }
}
