/*
 * A SharedFlow that also exposes its current value, used for subscriber counts.
 */
package app.flow

import kotlinx.coroutines.flow.SharedFlow

interface StateValue<T> : SharedFlow<T> {
    val value: T
}
