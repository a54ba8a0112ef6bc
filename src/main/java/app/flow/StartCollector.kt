/*
 * Turns subscriber counts into at most one START. The first positive count sets the shared flag
 * and emits; zero and any later counts, such as 1, 2, 1, emit nothing.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class StartCollector(
    private val started: Ref.BooleanRef,
    private val collector: FlowCollector<SharingCommand>
) : FlowCollector<Int> {
    override suspend fun emit(count: Int) {
        if (count > 0 /* has subscribers */) {
            if (started.element) return
            started.element = true
            collector.emit(SharingCommand.START)
        }
    }
}
