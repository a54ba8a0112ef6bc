/*
 * Turns a BatteryLog into an encrypted SecureBatteryLog ready for sync, together with the one-off
 * key it was encrypted with. The log is serialized to JSON, compressed when remote config allows,
 * then encrypted with a fresh random key made on each call. The caller must keep the returned key
 * to read the payload back. A non-empty parent id both tags the JSON and prefixes the stored
 * device id.
 */
package battery.log

import app.cloudsync.CharsetHolder
import app.compression.Compression
import app.crypto.HashedKey
import app.crypto.KeystoreCipher
import app.crypto.RandomString
import app.logging.DebugLog
import io.reactivex.rxjava3.functions.Function3 as Mapper
import app.remoteconfig.RemoteConfigManager
import app.sync.model.SecureBatteryLog
import battery.BatteryLog
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Date
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class BatteryLogMapper(
    private val jsonConverter: BatteryDataJsonConverter,
    private val cryptoRepository: KeystoreCipher,
    private val remoteConfig: RemoteConfigManager,
) : Mapper<BatteryLog, String, String, BatteryLogMapper.MappedData> {
 
     /**
      * Pairs the encrypted record with its per-call key. The key is not part of the record itself.
      */
     data class MappedData(
         val secureData: SecureBatteryLog,
         val disposableKey: HashedKey,
     )
 
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    override fun apply(
        data: BatteryLog,
        deviceId: String,
        parentId: String,
    ): MappedData {
        /**
         * An empty parentId means there is no parent: the JSON gets a null node id and the device
         * id stays unprefixed.
         */
        val pid = if (parentId.isNotEmpty()) {
            parentId
        } else {
            null
        }
        val json = jsonConverter.toJsonObject(
            data = data,
            nodeId = pid
        ).let {
            it.toString()
        }
        /**
         * A new random 16-character string is made on every call, so every record gets its own
         * key.
         */
        val disposableKey = HashedKey.fromKey(
            (RandomString.generate(16))
        )

        var wasCompressed: Boolean
        val encryptedData = if (remoteConfig.isCloudCompressionEnabled) {
            DebugLog.d("Compressing battery log")
            // Compression and the encrypt call share this try, so a failure in either one falls
            // back to encrypting the uncompressed JSON with the same key and marks the record as
            // uncompressed.
            try {
                val compressedData = Compression.compress(json.toByteArray(CharsetHolder.charset))
                wasCompressed = true
                cryptoRepository.encryptWithKey(
                    data = compressedData,
                    secretKey = disposableKey.bytes
                )
            } catch (e: Exception) {
                DebugLog.d("Compression failed (battery log)")
                wasCompressed = false
                cryptoRepository.encryptWithKey(
                    data = json.toByteArray(CharsetHolder.charset),
                    secretKey = disposableKey.bytes,
                )
            }
        } else {
            DebugLog.d("Compression disabled by RC")
            wasCompressed = false
            cryptoRepository.encryptWithKey(
                data = json.toByteArray(CharsetHolder.charset),
                secretKey = disposableKey.bytes,
            )
        }
        /**
         * Example: parentId "p1" and deviceId "d7" give "p1:d7", while an empty parentId gives
         * "d7".
         */
        val finalDeviceId = if (pid == null) {
            deviceId
        } else {
            val suffixedParent = "$pid:$deviceId"
            suffixedParent
        }
            /**
             * isCompressed tells the reader whether to decompress after decrypting. dateUpdated
             * comes from the log's own timestamp, not the current time.
             */
            val secureData = SecureBatteryLog(
                deviceId = finalDeviceId,
                jsonVersion = 440L,
                securityVersion = 1L,
                dateUpdated = Date(data.timestampMillis()),
                log = encryptedData.payload,
                isCompressed = wasCompressed
            )
        return MappedData(
            secureData = secureData,
            disposableKey = disposableKey
        )
    }
}
