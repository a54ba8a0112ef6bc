/*
 * Registers a provider named AndroidKeyStore on the JVM so KeystoreCipher can create and find RSA
 * key pairs in tests. The provider maps the AndroidKeyStore key store and the RSA key pair
 * generator to the nested Store and Generator classes, which the security framework creates by
 * class name. Both read and write one static map from alias to key pair. Generating with a
 * KeyGenParameterSpec files the new pair under its alias. The store serves the pair's private key,
 * a certificate wrapping its public key, and deletion.
 */
package app.sync2

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date

/** The JVM has no AndroidKeyStore: this one keeps RSA pairs in memory, as KeystoreCipher uses them. */
class TestAndroidKeyStore : Provider("AndroidKeyStore", "1", "in-memory AndroidKeyStore for tests") {
    init {
        // Values are class names, so Store and Generator need public no-argument constructors and
        // must be nested rather than inner classes.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.RSA", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineAliases() = Collections.enumeration(pairs.keys.toList())
        /**
         * Only the private key is returned as a key; the public half is reached through the
         * certificate.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        override fun engineGetCertificate(alias: String): Certificate? = pairs[alias]?.let { pair ->
            object : Certificate("X.509") {
                override fun getPublicKey() = pair.public
                override fun getEncoded() = pair.public.encoded
                override fun verify(key: PublicKey) {}
                override fun verify(key: PublicKey, sigProvider: String) {}
                override fun toString() = "test certificate"
            }
        }
        override fun engineContainsAlias(alias: String) = alias in pairs
        override fun engineSize() = pairs.size
        override fun engineIsKeyEntry(alias: String) = alias in pairs
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * The chain is the single certificate, or null when the alias is unknown.
         */
        override fun engineGetCertificateChain(alias: String) = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineDeleteEntry(alias: String) { pairs.remove(alias) }
        /**
         * Imports are ignored, so entries appear only through Generator.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = Unit
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = Unit
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias = ""
        override fun initialize(keysize: Int, random: SecureRandom?) {}
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // KeyGenParameterSpec carries the alias the caller asked for; the keysize-only
            // initialize leaves alias unchanged.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * getInstance without a provider takes the highest-priority RSA generator. install adds
         * this provider last, so another provider's generator is chosen, not this class again. A
         * second generation for the same alias replaces the first pair.
         */
        override fun generateKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").genKeyPair().also { pairs[alias] = it }
    }

    companion object {
        /**
         * Static so that Store and Generator instances, which the framework creates separately,
         * share one set of pairs.
         */
        private val pairs = HashMap<String, KeyPair>()

        fun install() {
            // Removing first leaves exactly one provider under this name after repeated installs.
            // addProvider places it last in priority order.
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(TestAndroidKeyStore())
        }
    }
}
