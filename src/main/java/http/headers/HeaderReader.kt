package http.headers

import K7.u_2
import Y7.f_2
import java.io.IOException

class HeaderReader(private val source: f_2) {
    // Byte budget shared by all header lines read from the source
    private var remainingHeaderByteCount = 262144L

    @Throws(IOException::class)
    fun readHeaders(): u_2 {
        val builder = u_2.a_2()
        while (true) {
            val line = readLine()
            // An empty line ends the header block and is not added.
            if (line.length == 0) break
            builder.c(line)
        }
        return builder.e()
    }

    @Throws(IOException::class)
    fun readLine(): String {
        val read = source.C(this.remainingHeaderByteCount)
        val str = read
        this.remainingHeaderByteCount -= str.length
        return str
    }
}
