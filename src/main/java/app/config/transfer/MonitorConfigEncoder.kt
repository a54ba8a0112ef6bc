/*
 * Builds the stored form of a MonitorConfig for one device: the converter's JSON text becomes
 * bytes, is encrypted, and is wrapped with metadata.
 */
package app.config.transfer

import app.cloudsync.CharsetHolder
import app.crypto.KeystoreCipher
import app.sync.model.SecureMonitorConfig
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import mapping.ListProvider
import java.util.Date

class MonitorConfigEncoder(
    private val jsonConverter: MonitorConfigJsonConverter,
    private val cryptoRepository: KeystoreCipher
) : ListProvider<String, MonitorConfig, SecureMonitorConfig> {
    override fun apply(deviceId: String, config: MonitorConfig): SecureMonitorConfig {
        val json = jsonConverter.toJson(config).toString().toByteArray(charset = CharsetHolder.charset)
        // dateUpdated is the encoding time, securityVersion is always 1 and isCompressed is false,
        // so the decoder reads these payloads without gunzipping.
        return SecureMonitorConfig(
            deviceId = deviceId,
            appVersion = config.appVersion,
            securityVersion = 1L,
            dateUpdated = Date(),
            config = cryptoRepository.encrypt(json).payload,
            isCompressed = false
        )
    }
}
