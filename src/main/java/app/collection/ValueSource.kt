package app.collection

import kotlin.sequences.Sequence
import kotlin.sequences.count

/**
 * A source of values.
 */
interface ValueSource<T> {
    /** The values of this source. */
    val values: Sequence<T>

    /** The number of values. */
    val count
        get() = values.count()
}
