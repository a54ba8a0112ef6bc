package app.di2

import java.nio.charset.Charset

object ReceiverFlags {
    fun charset(): Charset = Charsets.UTF_8

    fun empty(): ByteArray = ByteArray(0)

    fun defaultPayload(): ByteArray = empty()
}
