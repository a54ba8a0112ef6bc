/*
 * Base for one kind of work constraint: subclasses choose which WorkSpecs it governs and judge
 * each tracker value. isConstrained reads the tracker once and skips the read when the spec
 * doesn't match, while track follows later changes. In both paths a true isConstraintMet result
 * means the work is held back.
 */
package app.constraints

import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal abstract class ConstraintController<T : Any?> constructor(
    private val tracker: ConstraintTracker<T>
) {
    abstract val constraintId: Int
    fun isConstrained(workSpec: WorkSpec): Boolean =
        matchesWorkSpec(workSpec) && isConstraintMet(tracker.readSystemState())

    abstract fun matchesWorkSpec(workSpec: WorkSpec): Boolean

    abstract fun isConstraintMet(value: T): Boolean

    // Emits a state on every tracker change; the listener is removed when the flow is closed.
    fun track(): Flow<ConstraintsState> = callbackFlow(block = {
        val listener = object : ConstraintListener<T> {
            override fun onConstraintChanged(data: T) {
                val state = if (isConstraintMet(data))
                    // True becomes ConstraintsNotMet carrying this controller's id.
                    ConstraintsState.ConstraintsNotMet(constraintId)
                else
                    ConstraintsState.ConstraintsMet

                channel.trySend(state)
            }
        }

        tracker.addListener(listener)
        awaitClose { tracker.removeListener(listener) }
    })
}
