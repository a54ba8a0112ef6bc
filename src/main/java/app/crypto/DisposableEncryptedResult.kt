/*
 * Joins an IV and ciphertext into one payload with the IV first, and also keeps the AES key that
 * produced it.
 */
package app.crypto

class DisposableEncryptedResult(
    data: ByteArray,
    private val key: ByteArray,
    iv: ByteArray
) {
    val payload: ByteArray

    init {
        payload = ByteArray(iv.size + data.size)
        System.arraycopy(iv, 0, payload, 0, iv.size)
        System.arraycopy(data, 0, payload, iv.size, data.size)
    }
}
