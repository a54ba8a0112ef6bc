/*
 * Reads an HTTP header block line by line until the first empty line and builds okhttp Headers
 * from it.
 */
package http.headers

import okhttp3.Headers
import okio.BufferedSource
import java.io.IOException

class HeaderReader(private val source: BufferedSource) {
    // Byte budget shared by all header lines read from the source
    private var remainingHeaderByteCount = 262144L

    @Throws(IOException::class)
    fun readHeaders(): Headers {
        val builder = Headers.Builder()
        while (true) {
            val line = readLine()
            if (line.length == 0) break
            builder.add(line)
        }
        return builder.build()
    }

    @Throws(IOException::class)
    fun readLine(): String {
        // The strict read fails if no line ends within the remaining budget, and each line's
        // character count is then subtracted from that budget.
        val read = source.readUtf8LineStrict(this.remainingHeaderByteCount)
        val str = read
        this.remainingHeaderByteCount -= str.length
        return str
    }
}
