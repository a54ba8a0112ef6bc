/*
 * Serializes a combined billing payload to JSON, encodes the text as UTF-8 and gzip-compresses it
 * into an in-memory byte array.
 */
package app.billing.serialization

import mapping.Converter
import com.belverel.sw.ion.billing.data.CombinedBillingPayload
import com.belverel.sw.ion.billing.data.PurchaseDataJsonConverter
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * A mapper that serializes the combined purchase data into a gzip compressed
 * byte array.
 */
object CombinedPayloadGzipMapper: Converter<CombinedBillingPayload, ByteArray> {

    override fun apply(data: CombinedBillingPayload): ByteArray {
        val jsonBytes = PurchaseDataJsonConverter.serializePayload(data).toString().toByteArray()
        val byteStream = ByteArrayOutputStream()
        val gzipStream = GZIPOutputStream(byteStream)

        gzipStream.write(jsonBytes)
        // Closing finishes the gzip data and its trailer, so the buffer must be read only after
        // this.
        gzipStream.close()
        return byteStream.toByteArray().also { byteStream.close() }
    }
}
