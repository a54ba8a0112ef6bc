/*
 * Holds one UTF-8 Charset, looked up once when the object initializes.
 */
package app.cloudsync

import java.nio.charset.Charset

object CharsetHolder {
val charset: Charset = Charset.forName("UTF-8")
}
