/*
 * Serializes an upload request to JSON, logs it, and gzips the UTF-8 bytes into a byte array.
 */
package app.upload

import app.core.AppLog
import request.LogRequest as UploadRequest
import mapping.Converter
import app.util.JsonUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.util.zip.GZIPOutputStream

object RequestEncoder : Converter<UploadRequest, ByteArray> {
    @Throws(IOException::class)
    override fun apply(request: UploadRequest): ByteArray {
        val jsonPayload = JsonUtils.toJsonString(request)
        AppLog.logPayload("Payload json: $jsonPayload")
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        val gzipOutputStream: OutputStream = GZIPOutputStream(objectOutputStream)
        // UTF-8 is named explicitly so the encoded bytes do not depend on the platform default
        // charset.
        gzipOutputStream.write(jsonPayload.toByteArray(Charsets.UTF_8))
        gzipOutputStream.close() // finishes the gzip data and closes the wrapped streams
        // The bytes are read only after close, which writes the gzip trailer; reading earlier
        // would return incomplete data.
        val gzipBytes = byteArrayOutputStream.toByteArray()
        byteArrayOutputStream.close()
        return gzipBytes
    }
}
