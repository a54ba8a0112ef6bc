package app.crypto

import java.security.SecureRandom

/**
 * Builds random strings from printable ASCII characters, drawing each one with SecureRandom.
 */
object RandomString {
    fun generate(length: Int): String {
        val KEYLEN = length
        val rand1 = SecureRandom()
        val dest = StringBuilder()
        for (i in 0 until KEYLEN) {
            // The table has 94 characters, so nextInt(94) picks any of them with equal chance; a
            // length of zero or less returns an empty string.
            val key = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!\"#\$%&'()*+,-./:;<=>?@[\\]^_`{|}~".get(
                (rand1.nextInt(94))
            )
            dest.append(key)
        }
        return dest.toString()
    }
}
