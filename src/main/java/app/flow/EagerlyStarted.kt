/*
 * Ignores the subscriber count and emits a single START immediately; no STOP ever follows.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class EagerlyStarted : SharingStarted {
    override fun command(subscriptionCount: StateValue<Int>): Flow<SharingCommand> =
        flowOf(SharingCommand.START)

    override fun toString(): String =
        "SharingStarted.Eagerly"
}
