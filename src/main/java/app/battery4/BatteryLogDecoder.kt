/*
 * Turns stored bytes back into a BatteryLog: they are read through an object stream, gunzipped,
 * read as UTF-8 JSON text and parsed, and the compression ratio is logged along the way.
 */
package app.battery4

import battery.BatteryLog
import mapping.Converter
import app.core.AppLog
import app.util.parseJsonObject
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import java.io.ObjectInputStream
import java.util.zip.GZIPInputStream

object BatteryLogDecoder : Converter<ByteArray, BatteryLog> {

    override fun apply(bytes: ByteArray): BatteryLog {

        val byteStream = bytes.inputStream()
        // The ObjectInputStream constructor reads and checks a serialization stream header first,
        // so input without one fails here before any gzip data is read.
        val inputStream = ObjectInputStream(byteStream)
        val gzipInputStream = GZIPInputStream(inputStream)
        val decompressedBytes = gzipInputStream.readBytes()


        // Logs the decompressed size against the stored size
        val decompressedData = decompressedBytes.toString(Charsets.UTF_8)
        val decompressedDataSize = decompressedData.toByteArray().size
        // The saving is 100 minus the stored size as a percent of the decompressed size: 250
        // stored bytes from 1000 decompressed logs as -75%.
        AppLog.log("Battery log compression ${decompressedDataSize} down to ${bytes.size} (-${100f - ((bytes.size.toFloat() / decompressedData.toByteArray().size.toFloat()) * 100f)}%)")

        gzipInputStream.close()
        byteStream.close()

        return BatteryDataJsonConverter.parseLogData(decompressedData.parseJsonObject())
    }

}
