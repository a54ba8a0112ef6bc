/*
 * Holds decrypted bytes and bases equality, hashing and printing on their content, so two results
 * with equal bytes compare equal.
 */
package app.crypto

import java.util.Arrays

class DecryptedResult(
    val data: ByteArray
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class is checked, so a subclass instance never equals this one.
        if (other?.javaClass != DecryptedResult::class.java) return false

        other as DecryptedResult

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    override fun toString(): String {
        return "SecurityV1DecryptedResult(data=${Arrays.toString(data)})"
    }


}
