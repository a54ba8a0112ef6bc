/*
 * Limits work that requires charging, applying only to specs that ask for charging, under id 5.
 */
package app.constraints

import androidx.work.impl.constraints.trackers.BatteryChargingTracker
import androidx.work.impl.model.WorkSpec

internal class BatteryChargingController constructor(
    tracker: BatteryChargingTracker
) : ConstraintController<Boolean>(tracker) {
    override val constraintId: Int = 5

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean = workSpec.constraints.requiresCharging()

    /**
     * True when the tracker reads false, which isConstrained and track treat as holding the work
     * back.
     */
    override fun isConstraintMet(value: Boolean): Boolean = !value
}
