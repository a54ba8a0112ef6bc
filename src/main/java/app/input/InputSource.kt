/*
 * Wraps an input-origin code in an inline value class, with constants for touch and keyboard.
 */
package app.input

import kotlin.jvm.JvmInline

@JvmInline
value class InputSource(val value: Int) {
    /**
     * Codes other than 0x1 and 0x2 print as Error.
     */
    override fun toString(): String =
        if (this == touch) "Touch" else if (this == keyboard) "Keyboard" else "Error"

    companion object {
        val touch = InputSource(0x1)
        val keyboard = InputSource(0x2)
    }
}
