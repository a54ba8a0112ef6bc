/*
 * Emits START the first time the subscriber count goes above zero, then nothing more. Each
 * collection of the command flow gets its own fresh BooleanRef flag.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class LazilyStarted : SharingStarted {
    override fun command(subscriptionCount: StateValue<Int>): Flow<SharingCommand> = flow {
        val started = Ref.BooleanRef()
        subscriptionCount.collect(StartCollector(started, this))
    }

    override fun toString(): String =
        "SharingStarted.Lazily"
}
