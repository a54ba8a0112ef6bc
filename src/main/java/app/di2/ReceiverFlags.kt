/*
 * Shared byte payload helpers; each call returns a new array, so a caller may change it without
 * affecting others.
 */
package app.di2

import java.nio.charset.Charset

object ReceiverFlags {
    fun charset(): Charset = Charsets.UTF_8

    fun empty(): ByteArray = ByteArray(0)

    fun defaultPayload(): ByteArray = empty()

    /** The payload a watch sends back on the config path once it has applied a config. */
    fun acknowledgement(): ByteArray = byteArrayOf(1)
}
