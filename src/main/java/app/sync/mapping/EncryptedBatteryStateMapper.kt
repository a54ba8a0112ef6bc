/*
 * Reverses the battery state encoding. The payload is decrypted, decompressed when the record's
 * isCompressed flag is set, parsed by Gson into a JsonObject, and handed to the JSON converter to
 * rebuild a BatteryState.
 */
package app.sync.mapping

import battery.BatteryState
import app.compression.Compression
import mapping.Converter
import app.crypto.KeystoreCipher
import app.ext.lastFourChars
import app.logging.DebugLog
import app.sync.model.SecureBatteryState
import com.google.gson.Gson
import com.google.gson.JsonObject
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class EncryptedBatteryStateMapper(
    private val jsonConverter: BatteryDataJsonConverter,
    private val cryptoRepository: KeystoreCipher
) : Converter<SecureBatteryState, BatteryState> {

    private val gson = Gson()

    override fun apply(data: SecureBatteryState): BatteryState {
        val raw = cryptoRepository.decrypt(data.deviceState)
        val batteryState: JsonObject?
        if (data.isCompressed) {
            DebugLog.log(
                "Battery state from ${data.deviceId.lastFourChars()} is compressed"
            )
            val decompressedState = Compression.decompress(raw.data)
            batteryState = gson.fromJson(decompressedState, JsonObject::class.java)
        } else {
            DebugLog.log(
                "Battery state from ${data.deviceId.lastFourChars()} is not compressed"
            )
            batteryState = gson.fromJson(String(raw.data), JsonObject::class.java)
        }

        // The non-null assertion throws if Gson yields null for the decoded text.
        return jsonConverter.parseLogEntry(batteryState!!)
    }
}
