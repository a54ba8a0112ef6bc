/*
 * Turns UTF-8 text into hash digests: MD5 and SHA-1 come back as lowercase hex strings, while
 * SHA-256 comes back as raw bytes.
 */
package hashing

import java.math.BigInteger
import java.security.MessageDigest

object Hasher {

    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(input.toByteArray(Charsets.UTF_8))
        var hash = BigInteger(1, digest).toString(16)
        // BigInteger drops leading zero bytes, so the hex is left-padded with zeros to the full 32
        // characters.
        while (hash.length < 32) {
            hash = "0$hash"
        }
        return hash
    }


    fun sha1(input: String): String {
        val md = MessageDigest.getInstance("SHA-1")
        val digest = md.digest(input.toByteArray(Charsets.UTF_8))
        var hash = BigInteger(1, digest).toString(16)
        // Padding to SHA-1's full 40 hex characters works the same way.
        while (hash.length < 40) {
            hash = "0$hash"
        }
        return hash
    }


    /**
     * No hex conversion is done here; callers get the 32 digest bytes as they are.
     */
    fun sha256Bytes(input: String): ByteArray {
       return MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
    }
}
