/*
 * Serialises the config to JSON text, encodes it as UTF-8 and gzips it in memory, giving the bytes
 * the decoder reads back.
 */
package monitor.config.codec

import com.belverel.galsalia.config.MonitorConfig
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import mapping.Converter
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** A monitor config as gzip-compressed JSON, the form sent between phone and watch. */
object MonitorConfigGzipEncoder : Converter<MonitorConfig, ByteArray> {
    override fun apply(config: MonitorConfig): ByteArray {
        val byteStream = ByteArrayOutputStream()
        // Closing the gzip stream through use writes its trailer, so the buffer is read only after
        // that; read earlier, the bytes would be incomplete.
        GZIPOutputStream(byteStream).use { it.write(MonitorConfigJsonConverter.toJson(config).toString().toByteArray()) }
        return byteStream.toByteArray()
    }
}
