/*
 * Reverses the battery state encoding and logs the space saved. The bytes are read through an
 * object stream, gunzipped, decoded as UTF-8 JSON and parsed into a BatteryState.
 */
package battery.codec

import app.core.AppLog
import mapping.Converter
import app.util.JsonUtils
import battery.BatteryState
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.zip.GZIPInputStream

object StateDecoder : Converter<ByteArray, BatteryState> {

    override fun apply(bytes: ByteArray): BatteryState {
        val byteStream = ByteArrayInputStream(bytes)
        // Mirrors StateEncoder: object stream framing around the gzip data
        val objectStream = ObjectInputStream(byteStream)
        // Building the object stream reads its header at once, so input not written by an object
        // output stream fails here, before any gzip data is read.
        val gzipInputStream = GZIPInputStream(objectStream)

        val payloadJsonString = gzipInputStream.readBytes().toString(Charsets.UTF_8)
        // For 1000 bytes of JSON read from 250 input bytes, this logs "1000 down to 250 (-75.0%)".
        AppLog.logPayload("Battery state compression ${payloadJsonString.toByteArray().size} down to ${bytes.size} (-${(100 - 100 * (bytes.size.toFloat() / payloadJsonString.toByteArray().size))}%)")

        gzipInputStream.close()
        byteStream.close()

        val payloadJson = JsonUtils.parseJsonObject(payloadJsonString)

        return BatteryDataJsonConverter.parseLogEntry(payloadJson)
    }
}
