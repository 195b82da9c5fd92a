/*
 * Obscures strings by XORing their UTF-8 bytes with a repeating key and Base64-encoding the
 * result, and decode runs the same steps in reverse with the same key.
 */
package jp.co.alvador.trimtab_android.util

import android.util.Base64

object StringConverter {

    private fun base64Encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    private fun base64Decode(string: String): ByteArray {
        return Base64.decode(string.toByteArray(), Base64.NO_WRAP)
    }

    private fun xorWithKey(bytes: ByteArray, key: ByteArray): ByteArray {
        val buffer = ByteArray(bytes.size)
        for (i in buffer.indices) {
            // The key repeats, so 5 bytes with a 2-byte key use key bytes 0, 1, 0, 1, 0, and an
            // empty key makes the modulo throw for non-empty input.
            buffer[i] = (bytes[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return buffer
    }

    // キーとXORしてからBase64エンコード
    fun encode(content: String, key: ByteArray): String {
        val bytes = content.toByteArray()
        return base64Encode(xorWithKey(bytes, key))
    }

    // Base64デコードしてからキーとXORして復元
    fun decode(encoded: String, key: ByteArray): String {
        return String(xorWithKey(base64Decode(encoded), key))
    }
}
