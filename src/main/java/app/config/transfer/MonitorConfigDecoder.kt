/*
 * Turns a stored SecureMonitorConfig back into a MonitorConfig. It decrypts the config bytes,
 * gunzips them if isCompressed is set, parses the JSON with Gson and hands the object to the
 * converter.
 */
package app.config.transfer

import app.cloudsync.CharsetHolder
import app.compression.Compression
import app.crypto.KeystoreCipher
import app.sync.model.SecureMonitorConfig
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import com.google.gson.Gson
import com.google.gson.JsonObject
import mapping.Converter

class MonitorConfigDecoder(
    private val jsonConverter: MonitorConfigJsonConverter,
    private val cryptoRepository: KeystoreCipher
) : Converter<SecureMonitorConfig, MonitorConfig> {
    override fun apply(data: SecureMonitorConfig): MonitorConfig {
        val raw = cryptoRepository.decrypt(data.config).data
        // Records written by MonitorConfigEncoder have isCompressed set to false, so they take the
        // plain charset branch.
        val json = if (data.isCompressed) Compression.decompress(raw) else String(raw, CharsetHolder.charset)
        return jsonConverter.fromJson(Gson().fromJson(json, JsonObject::class.java))
    }
}
