/*
 * Inflates the gzip bytes, reads them as UTF-8 JSON and hands the top-level object to the shared
 * JSON converter.
 */
package monitor.config.codec

import com.belverel.galsalia.config.MonitorConfig
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import com.google.gson.JsonParser
import mapping.Converter
import java.util.zip.GZIPInputStream

/** Reads a monitor config written by [MonitorConfigGzipEncoder]. */
object MonitorConfigGzipDecoder : Converter<ByteArray, MonitorConfig> {
    override fun apply(bytes: ByteArray): MonitorConfig {
        // Bytes that are not gzip make GZIPInputStream throw, and use closes the stream either
        // way.
        val json = GZIPInputStream(bytes.inputStream()).use { it.readBytes().toString(Charsets.UTF_8) }
        // asJsonObject throws if the JSON is not an object.
        return MonitorConfigJsonConverter.fromJson(JsonParser.parseString(json).asJsonObject)
    }
}
