/*
 * Turns a BatteryState into a SecureBatteryState for cloud sync. The state is serialized to JSON,
 * turned into bytes with the shared charset, optionally compressed, and then encrypted. Remote
 * config decides whether compression is tried, and the isCompressed flag records what actually
 * happened, so the reading side knows whether to decompress.
 */
package app.sync.mapping

import battery.BatteryState
import app.cloudsync.CharsetHolder
import app.compression.Compression
import mapping.ListProvider
import app.crypto.EncryptedResult
import app.crypto.KeystoreCipher
import app.logging.DebugLog
import app.remoteconfig.RemoteConfigManager
import app.sync.model.SecureBatteryState
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.util.Date

class BatteryStateEncoder(
    private val jsonConverter: BatteryDataJsonConverter,
    private val cryptoRepository: KeystoreCipher,
    private val remoteConfig: RemoteConfigManager,
) :
    ListProvider<BatteryState, String, SecureBatteryState> {
    override fun apply(state: BatteryState, remoteDeviceId: String): SecureBatteryState {
        val jsonString = jsonConverter.stateToJsonObject(state).toString()
        var encResult: EncryptedResult
        val compressionEnabled = remoteConfig.isCloudCompressionEnabled
        var isBatteryStateCompressed: Boolean
        if (compressionEnabled) {
            DebugLog.log("Compressing device state")
            // If compression throws, the plain JSON bytes are encrypted instead and the flag stays
            // false, so a failed compression still produces a record.
            try {
                val compressedState = Compression.compress(jsonString.toByteArray(charset = CharsetHolder.charset))
                encResult = cryptoRepository.encrypt(compressedState)
                isBatteryStateCompressed = true
            } catch (e: Exception) {
                DebugLog.log("Compression device state")
                encResult = cryptoRepository.encrypt(jsonString.toByteArray(charset = CharsetHolder.charset))
                isBatteryStateCompressed = false
            }
        } else {
            DebugLog.log("Compression disabled by RC")
            encResult = cryptoRepository.encrypt(jsonString.toByteArray(charset = CharsetHolder.charset))
            isBatteryStateCompressed = false
        }

        // Only the encrypted payload is stored, and the record's date comes from the state's own
        // timestamp rather than the time of encoding.
        return SecureBatteryState(
            deviceId = remoteDeviceId,
            jsonVersion = 440L,
            securityVersion = 1L,
            dateUpdated = Date(state.timestamp),
            deviceState = encResult.payload,
            isCompressed = isBatteryStateCompressed
        )
    }
}
