/*
 * Turns a stored SecureBatteryLog back into a BatteryLog by reversing the encoder's steps. It
 * decrypts the payload through the keystore cipher, decompresses it when the isCompressed flag is
 * set, and parses the result as a JSON object with Gson. It then hands that object, with the
 * stored device id, to the JSON converter.
 */
package battery.logs

import battery.BatteryLog
import app.compression.Compression
import app.crypto.KeystoreCipher
import app.ext.lastFourChars
import app.logging.DebugLog
import mapping.Converter
import app.sync.model.SecureBatteryLog
import com.google.gson.Gson
import com.google.gson.JsonObject
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class BatteryLogDecoder(
    private val converter: BatteryDataJsonConverter,
    private val cryptoRepository: KeystoreCipher
) : Converter<SecureBatteryLog, BatteryLog> {

    private val gson = Gson()

    override fun apply(log: SecureBatteryLog): BatteryLog {
        val decryptedBytes = cryptoRepository.decrypt(log.log).data
        
        // Decryption must come first because the encoder compresses before it encrypts, so only
        // the decrypted bytes are compressed data.
        val jsonObject = if (log.isCompressed) {
            DebugLog.log("Battery log from ${log.deviceId.lastFourChars()} is compressed")
            val decompressed = Compression.decompress(decryptedBytes)
            gson.fromJson(decompressed, JsonObject::class.java)
        } else {
            DebugLog.log("Battery log from ${log.deviceId.lastFourChars()} is not compressed")
            gson.fromJson(String(decryptedBytes, Charsets.UTF_8), JsonObject::class.java)
        }
        
        // log.deviceId is passed as stored, which may be the combined "parent:device" key built by
        // the encoder.
        return converter.parseLogData(jsonObject, log.deviceId)
    }
}
