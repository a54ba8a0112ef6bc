package app.constraints

import L1.a_2
import L1.b_2
import N1.h_2
import O1.u_2
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal abstract class ConstraintController<T : Any?> constructor(
    private val tracker: h_2<T>
) {
    abstract val constraintId: Int
    /**
     * The tracker is read only after the work spec matches, because && short-circuits.
     */
    fun isConstrained(workSpec: u_2): Boolean =
        matchesWorkSpec(workSpec) && isConstraintMet(tracker.e())

    abstract fun matchesWorkSpec(workSpec: u_2): Boolean

    abstract fun isConstraintMet(value: T): Boolean

    // Emits a state on every tracker change; the listener is removed when the flow is closed.
    fun track(): Flow<b_2> = callbackFlow(block = {
        val listener = object : a_2<T> {
            override fun a(data: T) {
                val state = if (isConstraintMet(data))
                    b_2.b_3(constraintId)
                else
                    b_2.a_2

                // trySend never suspends inside the callback; if the channel cannot accept the
                // state, that state is dropped.
                channel.trySend(state)
            }
        }

        tracker.c(listener)
        awaitClose { tracker.f(listener) }
    })
}
