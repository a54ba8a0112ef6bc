/*
 * Serializes a RemoteDevice to JSON, compresses it when remote config allows, and encrypts it with
 * the keystore cipher. The payload is packed into a SecureDeviceInfo together with an isCompressed
 * flag, which DeviceInfoDecoder reads to choose its decoding path.
 */
package deviceinfo

import app.cloudsync.CharsetHolder
import app.compression.Compression
import mapping.Converter
import app.crypto.EncryptedResult
import app.crypto.KeystoreCipher
import app.device.RemoteDevice
import app.logging.DebugLog
import app.remoteconfig.RemoteConfigManager
import app.sync.model.SecureDeviceInfo
import app.time.Clock
import strange.watch.longevity.ion.database.json.CloudDeviceInfoJsonConverter

// Converts RemoteDevice to SecureDeviceInfo
// Handles compression and encryption
class DeviceInfoEncoder(
    private val jsonConverter: CloudDeviceInfoJsonConverter,
    private val cryptoRepository: KeystoreCipher,
    private val remoteConfig: RemoteConfigManager
    ) : Converter<RemoteDevice, SecureDeviceInfo> {

    override fun apply(data: RemoteDevice): SecureDeviceInfo {
        // Generate JSON
        val jsonObject = jsonConverter.toJsonObject(data)
        val jsonData = jsonObject.toString()
        
        // Every branch assigns both variables before use, so the flag always describes the bytes
        // that were actually encrypted.
        var isCompressed: Boolean
        var encrypted: EncryptedResult
        if (remoteConfig.isCloudCompressionEnabled) {
            DebugLog.log("Compressing device info")
            // The catch covers both compression and the first encrypt call. On any exception the
            // JSON is encrypted again without compression and flagged false, so a compression
            // failure still yields an uncompressed record.
            try {
                // Compress JSON data
                val compressedData = Compression.compress(jsonData.toByteArray(CharsetHolder.charset))
                encrypted = cryptoRepository.encrypt(compressedData)
                isCompressed = true
            } catch (e: Exception) {
                DebugLog.log("Compression failed (device info)")
                encrypted = cryptoRepository.encrypt(jsonData.toByteArray(CharsetHolder.charset))
                isCompressed = false
            }
        } else {
            DebugLog.log("Compression disabled by RC")
            encrypted = cryptoRepository.encrypt(jsonData.toByteArray(CharsetHolder.charset))
            isCompressed = false
        }

        // Arguments are positional in SecureDeviceInfo's constructor order. The device id and
        // dateUpdated are copied from the input, and the timestamp comes from Clock.currentDate()
        // at encoding time.
        return SecureDeviceInfo(
            data.deviceId,
            440L,
            1L,
            Clock.currentDate(),
            data.dateUpdated,
            encrypted.payload,
            isCompressed
        )
    }
}
