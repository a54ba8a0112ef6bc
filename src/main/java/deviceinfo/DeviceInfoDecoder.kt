/*
 * Turns a stored SecureDeviceInfo back into a RemoteDevice by reversing DeviceInfoEncoder. It
 * decrypts the payload with the keystore cipher and decompresses it only when isCompressed says
 * so. It then parses the result into a Gson JsonObject and lets the JSON converter build the
 * device.
 */
package deviceinfo

import app.compression.Compression
import mapping.Converter
import app.crypto.KeystoreCipher
import app.device.RemoteDevice
import app.ext.lastFourChars
import app.logging.DebugLog
import app.sync.model.SecureDeviceInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import strange.watch.longevity.ion.database.json.CloudDeviceInfoJsonConverter

// Converts SecureDeviceInfo to RemoteDevice
// Handles decompression and decryption
class DeviceInfoDecoder(
    private val jsonConverter: CloudDeviceInfoJsonConverter,
    private val cryptoRepository: KeystoreCipher
) : Converter<SecureDeviceInfo, RemoteDevice> {
    /**
     * One Gson instance is reused for every apply call, and its default configuration parses the
     * text into a plain JSON tree.
     */
    private val gson = Gson()

    override fun apply(data: SecureDeviceInfo): RemoteDevice {
        // Decrypt the device info
        val decrypted = cryptoRepository.decrypt(data.deviceInfo)

        val deviceInfo: JsonObject
        // The flag must describe how the encoder produced the bytes; taking the wrong branch would
        // hand Gson input that is not the JSON text.
        if (data.isCompressed) {
            // Decompress
            DebugLog.log("Device info from ${data.deviceId.lastFourChars()} is compressed")
            val decompressed = Compression.decompress(decrypted.data)
            deviceInfo = gson.fromJson(decompressed, JsonObject::class.java)
        } else {
            DebugLog.log("Device info from ${data.deviceId.lastFourChars()} is not compressed")
            // Uncompressed payloads are decoded as UTF-8 before parsing.
            val raw = String(decrypted.data, Charsets.UTF_8)
            deviceInfo = gson.fromJson(raw, JsonObject::class.java)
        }
        
        // Parse JSON to RemoteDevice
        return jsonConverter.parseDeviceInfo(deviceInfo)
    }
}
