/*
 * Applies to work that requires battery not low; a false reading from the Boolean tracker makes
 * isConstraintMet true, which holds the work back under id 6.
 */
package app.constraints

import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec

internal class BatteryNotLowController constructor(
    tracker: ConstraintTracker<Boolean>
) : ConstraintController<Boolean>(tracker) {
    override val constraintId: Int = 6

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean = workSpec.constraints.requiresBatteryNotLow()

    override fun isConstraintMet(value: Boolean): Boolean = !value
}
