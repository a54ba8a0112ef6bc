/*
 * Keeps one AES key in SharedPreferences, encrypted with an RSA key pair held in the Android
 * Keystore under alias "em_cloud_v1", and uses it for AES/GCM. Every key read or write first makes
 * sure the RSA pair exists, then wraps or unwraps through "RSA/ECB/PKCS1Padding" and the "key_v1"
 * entry. encrypt creates and stores a key on its first use, and decrypt only reads the stored key.
 * encryptWithKey instead uses a key the caller supplies and stores nothing.
 */
package app.crypto

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.ext.decodeBase64
import app.ext.encodeBase64
import app.logging.DebugLog
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeystoreCipher(context: Context) {

    private val keyStore: KeyStore
    /**
     * The lazy value means the preferences file is opened only when a key is first read or
     * written.
     */
    private val preferencesLazy = lazy { context.getSharedPreferences("em_v1", Context.MODE_PRIVATE) }

    init {
        keyStore = KeyStore.getInstance("AndroidKeyStore")
        // A Keystore instance must be loaded before its aliases, certificates or keys can be
        // queried.
        keyStore.load(null)
    }

    fun storeKey(key: ByteArray) {
        // The wrapped key replaces any key already stored under "key_v1".
        wrapKeyWithRsa(key)
    }

    fun rotateKey(): ByteArray {
        val newKey = generateKeyBytes()
        wrapKeyWithRsa(newKey)
        // The key is read back by unwrapping the stored entry; apply has already updated the
        // in-memory preferences, so the entry is non-empty here.
        return getStoredKeyBytes()!!
    }

    fun getStoredKeyBytes(): ByteArray? {
        val aesKey = loadAesKey()
        // Returns null when no wrapped key has been stored yet.
        return aesKey?.encoded
    }

    /**
     * The first encryption creates the key when none is stored yet.
     */
    @Synchronized
    fun encrypt(data: ByteArray): EncryptedResult {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val iv = generateIv()
        DebugLog.log("IV: ${Arrays.toString(iv)}")
        // The GCM tag is 128 bits, so the ciphertext is 16 bytes longer than the input.
        cipher.init(Cipher.ENCRYPT_MODE, loadAesKey() ?: SecretKeySpec(rotateKey(), "AES"), GCMParameterSpec(128, iv))
        val result = cipher.doFinal(data)
        return EncryptedResult(result, iv)
    }

    fun decrypt(data: ByteArray): DecryptedResult {
        // Input layout: 16-byte IV followed by the ciphertext
        val byteBuffer = ByteBuffer.wrap(data)
        val iv = ByteArray(16)
        // A 60-byte input splits into a 16-byte IV and 44 ciphertext bytes, which decrypt to 28
        // bytes; input shorter than 16 bytes throws here.
        val encrypted = ByteArray(data.size - 16)
        byteBuffer.get(iv, 0, iv.size)
        byteBuffer.get(encrypted, 0, encrypted.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Unlike encrypt, this never creates a key.
        cipher.init(Cipher.DECRYPT_MODE, loadAesKey(), GCMParameterSpec(128, iv))
        // doFinal checks the GCM tag and throws AEADBadTagException when the key or data do not
        // match.
        val result = cipher.doFinal(encrypted)
        return DecryptedResult(result)
    }

    fun encryptWithKey(data: ByteArray, secretKey: ByteArray): DisposableEncryptedResult {
        val key = SecretKeySpec(secretKey, "AES")
        val iv = generateIv()
        DebugLog.log("IV: ${Arrays.toString(iv)}")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The key must be 16, 24 or 32 bytes for AES, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        val result = cipher.doFinal(data)
        val disposableEncryptedResult = DisposableEncryptedResult(data = result, key = secretKey, iv = iv)
        return disposableEncryptedResult
    }

    private fun generateRsaKeyPair(): KeyPair {
        val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        val cal = Calendar.getInstance()
        // These fields move the validity start to an earlier point in the current day, with the
        // end one hundred years ahead.
        cal.set(Calendar.HOUR, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val end = Calendar.getInstance()
        end.add(Calendar.YEAR, 100)
        val spec = KeyGenParameterSpec.Builder(
            "em_cloud_v1",
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setKeyValidityStart(cal.time)
            .setKeyValidityEnd(end.time)
            .setRandomizedEncryptionRequired(false)
            .build()
        keyPairGenerator.initialize(spec)
        // Generating the pair stores it in the Keystore under the alias, which is how the other
        // methods reach it.
        return keyPairGenerator.generateKeyPair()
    }

    private fun wrapKeyWithRsa(key: ByteArray) {
        if (!hasRsaKey()) {
            generateRsaKeyPair()
        }
        // The Keystore issues a certificate with the pair, and its public key does the wrapping.
        val encodedPublicKey = keyStore.getCertificate("em_cloud_v1").publicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, encodedPublicKey)
        val encryptedBytes = cipher.doFinal(key)
        val encodedBytes = encryptedBytes.encodeBase64()
        storeValue(getPreferences(), "key_v1", encodedBytes)
        DebugLog.log("Encrypted cloud key: $encodedBytes")
    }

    private fun loadAesKey(): SecretKeySpec? {
        if (!hasRsaKey()) {
            generateRsaKeyPair()
        }
        // A missing entry reads as an empty string, which is taken to mean no key is stored.
        val encryptedBytes = getPreferences().getString("key_v1", "").orEmpty()
        DebugLog.log("Encrypted key: $encryptedBytes")
        if (encryptedBytes.isEmpty()) {
            return null
        }
        // The private key is fetched with a null password.
        val rsaPrivateKey = keyStore.getKey("em_cloud_v1", null)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey)
        val result = cipher.doFinal(encryptedBytes.decodeBase64())
        return SecretKeySpec(result, "AES")
    }

    private fun generateIv(): ByteArray {
        // decrypt assumes exactly these 16 bytes at the start of its input.
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        return iv
    }

    private fun generateKeyBytes(): ByteArray {
        if (!hasRsaKey()) {
            generateRsaKeyPair()
        }
        // 32 random bytes give an AES-256 key.
        val key = ByteArray(32)
        SecureRandom().nextBytes(key)
        return key
    }

    private fun hasRsaKey() =
        Collections.list(keyStore.aliases()).contains("em_cloud_v1")

    private fun getPreferences(): SharedPreferences {
        return preferencesLazy.value
    }

    private fun storeValue(preferences: SharedPreferences, name: String, value: String) {
        preferences.edit()
            .putString(name, value)
            .apply()
    }

    companion object {
        private val charset = Charsets.UTF_8
    }
}
