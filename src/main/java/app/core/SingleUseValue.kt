/*
 * Wraps a value that can be handed out only once; later consume calls get null and skip the block.
 */
package app.core

import java.util.concurrent.atomic.AtomicBoolean

class SingleUseValue<T>(private val value: T) {
    private val used = AtomicBoolean(false)

    private fun takeValue(): T? {
        // compareAndSet lets exactly one caller win, even across threads.
        return if (used.compareAndSet(false, true)) value else null
    }

    fun consume(block: (T) -> Unit): T? {
        val internalValue = takeValue()
        // A null value still marks the wrapper as used, but the block never runs.
        if (internalValue != null) {
            block(internalValue)
        }
        return internalValue
    }
}
