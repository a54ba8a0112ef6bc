package app.billing.serialization

import mapping.Converter
import app.billing3.ActiveSubscription
import com.belverel.sw.ion.billing.data.PurchaseDataJsonConverter
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * A mapper that serializes a [ActiveSubscription] into a sequence of gzip
 * compressed bytes.
 */
object PurchaseDataGzipMapper : Converter<ActiveSubscription, ByteArray> {

    override fun apply(data: ActiveSubscription): ByteArray {
        // Serialize to json byte array.
        val jsonBytes = PurchaseDataJsonConverter.serializeSubscription(data).toString().toByteArray()
        val byteStream = ByteArrayOutputStream()
        val gzipStream = GZIPOutputStream(byteStream)

        gzipStream.write(jsonBytes)
        // Close before toByteArray(). Only close flushes the deflater and appends the gzip
        // trailer, so reading earlier gives an incomplete stream.
        gzipStream.close()
        return byteStream.toByteArray().also { byteStream.close() }
    }
}
