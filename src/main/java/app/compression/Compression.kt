/*
 * Gzips byte arrays and unpacks them back into text decoded with CharsetHolder.charset.
 */
package app.compression

import app.cloudsync.CharsetHolder
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Gzip for the payloads sent to the cloud. */
object Compression {

    fun compress(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the gzip stream, which writes the trailer. Reading out before closing would
        // give incomplete data.
        GZIPOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }

    /** Unzips the payload and reads it as text. */
    fun decompress(data: ByteArray): String =
        GZIPInputStream(data.inputStream()).use { String(it.readBytes(), CharsetHolder.charset) }
}
