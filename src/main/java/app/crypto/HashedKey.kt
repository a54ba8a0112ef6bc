/*
 * Builds a key only through fromKey, holding the bytes Hasher.sha256Bytes returns for the string.
 */
package app.crypto

import hashing.Hasher

class HashedKey private constructor(val bytes: ByteArray) {
    companion object {
        fun fromKey(key: String): HashedKey {
            return HashedKey(Hasher.sha256Bytes(key))
        }
    }
}
