/*
 * Serializes a BatteryLog into an encrypted SecureBatteryLog for cloud sync. The log becomes a
 * JSON string, is compressed when the remote config allows it, and is then encrypted. Its key is
 * the device id, prefixed with the parent id when one is given. The stored isCompressed flag
 * reflects what actually happened, so the decoder takes the matching path.
 */
package battery.logs

import battery.BatteryLog
import app.cloudsync.CharsetHolder
import app.compression.Compression
import app.crypto.KeystoreCipher
import app.logging.DebugLog
import io.reactivex.rxjava3.functions.Function3 as Encoder
import app.remoteconfig.RemoteConfigManager
import app.sync.model.SecureBatteryLog
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.util.Date

class BatteryLogEncoder(
    private val converter: BatteryDataJsonConverter,
    private val cryptoRepository: KeystoreCipher,
    private val remoteConfig: RemoteConfigManager
) : Encoder<BatteryLog, String, String, SecureBatteryLog> {

    override fun apply(data: BatteryLog, deviceId: String, parentId: String): SecureBatteryLog {
        // An empty parent id is passed to the converter as null, meaning no parent.
        val parentDeviceId = parentId.ifEmpty { null }
        val jsonObject = converter.toJsonObject(data, parentDeviceId)
        val plaintext = jsonObject.toString()
        
        // This is a var because the catch branch below may clear it after a failed compression.
        var doCompression = remoteConfig.isCloudCompressionEnabled
        val secured = if (doCompression) {
            DebugLog.log("Compressing battery log")
            try {
                val jsonBytes = plaintext.toByteArray(CharsetHolder.charset)
                val compressed = Compression.compress(jsonBytes)
                cryptoRepository.encrypt(compressed)
            } catch (e: Exception) {
                DebugLog.log("Compression failed (battery log)")
                // Falls back to an uncompressed payload, so the log must not be flagged as compressed
                doCompression = false
                cryptoRepository.encrypt(plaintext.toByteArray(CharsetHolder.charset))
            }
        } else {
            DebugLog.log("Compression disabled by RC")
            cryptoRepository.encrypt(plaintext.toByteArray(CharsetHolder.charset))
        }
        
        // For example, parentId "A" and deviceId "B" give "A:B", while an empty parentId gives
        // just "B".
        val keyId = if (parentId.isNullOrEmpty()) deviceId else "$parentId:$deviceId"
        
        return SecureBatteryLog(
            deviceId = keyId,
            jsonVersion = 440L,
            securityVersion = 1L,
            dateUpdated = Date(data.states.last().timestamp),
            log = secured.payload,
            isCompressed = doCompression
        )
    }
}
