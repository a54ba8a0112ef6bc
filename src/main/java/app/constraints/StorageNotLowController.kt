/*
 * Applies to work that requires storage not low; a false reading from the Boolean tracker makes
 * isConstraintMet true, which holds the work back under id 9.
 */
package app.constraints

import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec

internal class StorageNotLowController constructor(
    tracker: ConstraintTracker<Boolean>
) : ConstraintController<Boolean>(tracker) {
    override val constraintId: Int = 9

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean = workSpec.constraints.requiresStorageNotLow()

    override fun isConstraintMet(value: Boolean): Boolean = !value
}
