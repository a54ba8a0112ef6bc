package app.collection

import app.sequence.ValueSequence
import app.sequence.ValueSequences

/**
 * A source of values.
 */
interface ValueSource<T> {
    /** The values of this source. */
    val values: ValueSequence<T>

    /** The number of values. */
    val count
        get() = ValueSequences.count(values)
}
