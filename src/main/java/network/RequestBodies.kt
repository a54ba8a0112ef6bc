/*
 * Builds OkHttp request bodies typed text/plain, either the text as it is or its UTF-8 bytes
 * gzip-compressed.
 */
package network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object RequestBodies {
    private val textPlain = "text/plain".toMediaType()

    fun plain(text: String): RequestBody = text.toRequestBody(textPlain)

    fun gzip(text: String): RequestBody {
        val bytes = ByteArrayOutputStream()
        // Closing through use writes the gzip trailer before the bytes are read; the media type
        // stays text/plain and no encoding header is set here.
        GZIPOutputStream(bytes).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return bytes.toByteArray().toRequestBody(textPlain)
    }
}
