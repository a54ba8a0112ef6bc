/*
 * Turns a BatteryState into JSON text and logs it. It then gzips the text inside an object stream
 * and returns the bytes for StateDecoder to read back.
 */
package battery.codec

import app.core.AppLog
import mapping.Converter
import battery.BatteryState
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.zip.GZIPOutputStream

object StateEncoder : Converter<BatteryState, ByteArray> {
    override fun apply(state: BatteryState): ByteArray {
        val payloadString = BatteryDataJsonConverter.stateToJsonObject(state).toString()
        AppLog.logPayload("Payload json: $payloadString")
        val byteStream = ByteArrayOutputStream()
        // The gzip data is written inside an object stream, which StateDecoder unwraps the same way
        val objectOut = ObjectOutputStream(byteStream)
        val gzipOut = GZIPOutputStream(objectOut)
        gzipOut.write(payloadString.toByteArray())
        // Closing writes the gzip trailer and flushes it through the object stream. The bytes are
        // only complete after this, so it must come before toByteArray.
        gzipOut.close()
        val bytes = byteStream.toByteArray()
        byteStream.close()
        return bytes
    }
}
