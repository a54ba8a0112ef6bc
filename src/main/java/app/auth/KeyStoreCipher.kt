/*
 * Encrypts and decrypts strings with a 16-byte AES key, which is kept in preferences only in
 * wrapped form, encrypted by an RSA key pair held in the Android Keystore under the given alias.
 * Both encrypt and decrypt obtain the key through getOrCreateSecretKey. That method creates the
 * RSA pair if the alias is missing, then either unwraps the stored AES key with the private key or
 * generates a new one, wraps it with the public key and saves it. Ciphertexts and the wrapped key
 * are Base64 text without line breaks. After regenerateKey, values encrypted earlier no longer
 * decrypt with the key this class returns.
 */
package app.auth

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.prefs.SharedPrefs as PreferenceStore
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class KeyStoreCipher(
    private val context: Context,
    private val preferences: PreferenceStore,
    private val alias: String
) {
    companion object {
        private val CHARSET = Charsets.UTF_8
    }

    private fun encodeBase64(data: ByteArray): String {
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    private fun decodeBase64(data: String): ByteArray {
        return Base64.decode(data, Base64.NO_WRAP)
    }

    private fun generateRsaKeyPair(): KeyPair {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")

        // HOUR is the 12-hour field, so a call at 15:30 gives a start of 12:00:00.000 that same
        // day, and a morning call gives midnight.
        val validityStart = Calendar.getInstance().apply {
            set(Calendar.HOUR, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.HOUR, 0)
        }.time

        generator.initialize(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN
            ).apply {
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                setKeyValidityStart(validityStart)

                setKeyValidityEnd(
                    Calendar.getInstance().apply {
                        // The key stops being valid 90 years after the moment it is generated.
                        add(Calendar.YEAR, 90)
                    }.time
                )

                setRandomizedEncryptionRequired(false)
            }.build()
        )

        return generator.genKeyPair()
    }

    private fun loadKeyStore() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * A new AES key is made when forceNew is true or when no wrapped key is stored. In that case
     * the preference entry is overwritten, so whatever was encrypted under the previous key cannot
     * be read back.
     */
    private fun getOrCreateSecretKey(forceNew: Boolean): SecretKey {
        if (!hasAlias()) {
            generateRsaKeyPair()
        }

        val encodedEncryptionKey = preferences.getString("c11211", "")
        return if (!forceNew && encodedEncryptionKey.isNotEmpty()) {
            val store = loadKeyStore()
            store.load(null)
            val privateKey = store.getKey(alias, null)

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)

            val decodedKey = decodeBase64(encodedEncryptionKey)
            val encryptionKey = cipher.doFinal(decodedKey)

            SecretKeySpec(encryptionKey, "AES")
        } else {
            val random = SecureRandom()
            // 16 random bytes make a 128-bit AES key.
            val bytes = ByteArray(16).apply { random.nextBytes(this) }
            val encryptionKey = SecretKeySpec(bytes, "AES")

            val store = loadKeyStore()
            store.load(null)
            val certificate = store.getCertificate(alias)
            val publicKey = certificate.publicKey

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            val encodedKey = cipher.doFinal(bytes)
            val encodedEncryptionKeyStr = encodeBase64(encodedKey)
            // Only the RSA-wrapped form is persisted; the raw key bytes stay in memory.
            preferences.putString2("c11211", encodedEncryptionKeyStr)

            encryptionKey
        }
    }

    private fun hasAlias(): Boolean {
        val store = loadKeyStore()
        return store.aliases().toList().contains(alias)
    }

    /**
     * Expects Base64 text produced by encrypt with the same stored key, decoded back to UTF-8.
     */
    fun decrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            getOrCreateSecretKey(false)
        )

        val decodedValue = decodeBase64(value)
        val decryptedData = cipher.doFinal(decodedValue)

        return String(decryptedData, CHARSET)
    }

    fun encrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            getOrCreateSecretKey(false)
        )

        val data = value.toByteArray(CHARSET)
        val encryptedValue = cipher.doFinal(data)

        return encodeBase64(encryptedValue)
    }

    /**
     * Replaces the keystore pair before forcing a new AES key, so the new key is wrapped with the
     * new public key.
     */
    fun regenerateKey() {
        generateRsaKeyPair()
        getOrCreateSecretKey(true)
    }
}
