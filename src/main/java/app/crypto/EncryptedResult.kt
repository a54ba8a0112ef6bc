/*
 * Joins an IV and ciphertext into one payload with the IV first, the layout that
 * KeystoreCipher.decrypt reads back.
 */
package app.crypto

class EncryptedResult(
    data: ByteArray,
    iv: ByteArray
) {
    val payload: ByteArray

    init {
        // For example, a 16-byte IV and 20 ciphertext bytes give a 36-byte payload, with the
        // ciphertext starting at index 16.
        payload = ByteArray(iv.size + data.size)
        System.arraycopy(iv, 0, payload, 0, iv.size)
        System.arraycopy(data, 0, payload, iv.size, data.size)
    }
}
